package com.lanrino.ioioscript;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.websocket.WebSocket;
import org.eclipse.jetty.websocket.WebSocketHandler;

/**
 * WebServIF's web-socket endpoint, wrapping its other handlers. Keeps the connected clients by id
 * (address:port) and calls the script's m_onOpen(id), m_onReceive(text, id) and m_onClose(id)
 * through WebServIF.s_event.
 */
public class ChatWebSocketHandler extends WebSocketHandler
{
	public String m_onOpen;
	public String m_onReceive;
	public String m_onClose;
	public String m_options = "";
	public final Map<String, WebSocket.Connection> m_clients = new ConcurrentHashMap<String, WebSocket.Connection>();

	/** Keeps the server's options (lower case); none of them changes the sockets yet. */
	public void SetOptions(String options) { m_options = options; }

	@Override public WebSocket doWebSocketConnect(HttpServletRequest request, String protocol)
	{
		final String id = request.getRemoteAddr() + ":" + request.getRemotePort();
		return new WebSocket.OnTextMessage()
		{
			@Override public void onOpen(Connection connection)
			{
				m_clients.put(id, connection);
				Fire(m_onOpen, "\\\"" + id + "\\\"");
			}

			@Override public void onMessage(String data)
			{
				String text = Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
				Fire(m_onReceive, "atob2(\\\"" + text + "\\\"),\\\"" + id + "\\\"");
			}

			@Override public void onClose(int code, String message)
			{
				m_clients.remove(id);
				Fire(m_onClose, "\\\"" + id + "\\\"");
			}
		};
	}

	private void Fire(String func, String params)
	{
		if( func != null ) WebServIF.s_event.OnEvent(func + "(" + params + ")");
	}

	/** The connected clients' ids, comma separated. */
	public String GetWebSockClients()
	{
		return TextUtils.join(",", m_clients.keySet());
	}

	/** Sends text to client id, or to all when id is null, after delay ms when delay is above 0. */
	public void SendMessage(final String id, final String text, final int delay)
	{
		if( delay > 0 )
		{
			new Thread() { @Override public void run() {
				try { Thread.sleep(delay); } catch( InterruptedException e ) { return; }
				SendMessage(id, text, 0);
			} }.start();
			return;
		}
		for( Map.Entry<String, WebSocket.Connection> e : m_clients.entrySet() )
		{
			if( id != null && !id.equals(e.getKey()) ) continue;
			try { e.getValue().sendMessage(text); }
			catch( IOException ex ) { Log.e("Nxt", "Web socket send failed: " + e.getKey(), ex); }
		}
	}

	/** Closes client id's socket with code. */
	public void Disconnect(String id, int code)
	{
		WebSocket.Connection c = m_clients.get(id);
		if( c != null ) c.close(code, null);
	}
}
