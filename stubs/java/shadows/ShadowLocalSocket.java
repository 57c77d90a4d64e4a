// Stand-in for the host's local sockets under Robolectric, where android.net.LocalSocket does not
// connect: a Robolectric shadow of LocalSocket's client side over Java's Unix-domain SocketChannel
// (a name is a socket file's path, a relative one in the temp folder). Register it with @Config(shadows = ShadowLocalSocket.class).
package shadows;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalSocket.class)
public class ShadowLocalSocket
{
	private SocketChannel m_ch;
	private Selector m_sel;
	private int m_timeout;
	private final ByteBuffer m_in = ByteBuffer.allocate(16384).flip();

	@Implementation
	protected void connect(LocalSocketAddress address) throws IOException
	{
		attach(SocketChannel.open(UnixDomainSocketAddress.of(file(address.getName()))));
	}

	/** The socket file of name. */
	static Path file(String name)
	{
		return Path.of(System.getProperty("java.io.tmpdir")).resolve(name);
	}

	/** Takes a connected channel: its own, or one that ShadowLocalServerSocket accepted. */
	void attach(SocketChannel ch) throws IOException
	{
		m_ch = ch;
		// Non-blocking, so that available() can tell what is there to read
		m_ch.configureBlocking(false);
		m_sel = Selector.open();
		m_ch.register(m_sel, SelectionKey.OP_READ);
	}

	// As on the device, a socket that has connected says so until the end, even once closed
	@Implementation
	protected boolean isConnected()
	{
		return m_ch != null;
	}

	@Implementation
	protected void setSoTimeout(int ms)
	{
		m_timeout = ms;
	}

	@Implementation
	protected void close() throws IOException
	{
		if( m_ch != null ) { m_ch.close(); m_sel.close(); }
	}

	private int fill() throws IOException
	{
		m_in.clear();
		int n = m_ch.read(m_in);
		m_in.flip();
		return n;
	}

	@Implementation
	protected InputStream getInputStream()
	{
		return new InputStream()
		{
			@Override public int available() throws IOException
			{
				if( !m_in.hasRemaining() ) fill();
				return m_in.remaining();
			}

			@Override public int read(byte[] b, int off, int len) throws IOException
			{
				if( available() == 0 )
				{
					// Wait for data as long as the socket's timeout says (0: for ever)
					m_sel.select(m_timeout);
					m_sel.selectedKeys().clear();
					int n = fill();
					if( n < 0 ) return -1;
					if( n == 0 ) throw new SocketTimeoutException();
				}
				int n = Math.min(len, m_in.remaining());
				m_in.get(b, off, n);
				return n;
			}

			@Override public int read() throws IOException
			{
				byte[] b = new byte[1];
				return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
			}
		};
	}

	@Implementation
	protected OutputStream getOutputStream()
	{
		return new OutputStream()
		{
			@Override public void write(byte[] b, int off, int len) throws IOException
			{
				for( ByteBuffer buf = ByteBuffer.wrap(b, off, len); buf.hasRemaining(); ) m_ch.write(buf);
			}

			@Override public void write(int b) throws IOException
			{
				write(new byte[] { (byte)b }, 0, 1);
			}

			// As on the device, closing a socket's stream closes the socket
			@Override public void close() throws IOException
			{
				ShadowLocalSocket.this.close();
			}
		};
	}
}
