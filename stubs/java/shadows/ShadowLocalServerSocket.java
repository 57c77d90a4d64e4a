// Stand-in for the host's local server sockets under Robolectric, where android.net.LocalServerSocket
// cannot bind: a Robolectric shadow of what LocalSockServ calls, over Java's Unix-domain
// ServerSocketChannel, its name a socket file's path as ShadowLocalSocket takes it. Register it with
// @Config(shadows = { ShadowLocalServerSocket.class, ShadowLocalSocket.class }).
package shadows;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.IOException;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(LocalServerSocket.class)
public class ShadowLocalServerSocket
{
	private ServerSocketChannel m_ch;

	@Implementation
	protected void __constructor__(String name) throws IOException
	{
		// A device's name goes with the process that bound it; a file left by an earlier run goes here
		Path file = ShadowLocalSocket.file(name);
		Files.deleteIfExists(file);
		m_ch = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		m_ch.bind(UnixDomainSocketAddress.of(file));
	}

	@Implementation
	protected LocalSocket accept() throws IOException
	{
		LocalSocket client = new LocalSocket();
		((ShadowLocalSocket) Shadow.extract(client)).attach(m_ch.accept());
		return client;
	}
}
