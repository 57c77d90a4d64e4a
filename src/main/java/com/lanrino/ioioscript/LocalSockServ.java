package com.lanrino.ioioscript;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * A local (Unix domain) socket server on its own thread: each line a client sends is handed to
 * listener.OnLocalSockMsg, on that thread.
 */
public class LocalSockServ implements Runnable
{
	/** The receiver of the messages. */
	public interface ILocalSockServ
	{
		void OnLocalSockMsg(String msg);
	}

	/** The socket's name, in the abstract namespace. */
	private static final String NAME = "com.lanrino.ioioscript.LocalSockServ";

	public boolean daemon;
	public ILocalSockServ listener;

	/** Starts serving; a daemon server does not keep the process alive. */
	public void Start()
	{
		Thread t = new Thread(this);
		t.setDaemon(daemon);
		t.start();
	}

	@Override public void run()
	{
		try
		{
			LocalServerSocket server = new LocalServerSocket(NAME);
			while( true )
			{
				LocalSocket client = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				for( String line; (line = in.readLine()) != null; )
					listener.OnLocalSockMsg(line);
				client.close();
			}
		}
		catch( Exception e ) { Log.e("Nxt", "LocalSockServ failed", e); }
	}
}
