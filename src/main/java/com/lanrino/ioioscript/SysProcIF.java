package com.lanrino.ioioscript;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * A script's system process: a shell command. Its read thread (TaskRunner type 28) hands what the
 * process writes to the script's onStdout and onStderr.
 */
public class SysProcIF
{
	public final IEvent m_event;
	public final Process m_proc;
	public final BufferedReader stdout, stderr;
	public String onStdout, onStderr;
	/** Set while the read thread runs; clearing it ends the thread. */
	public volatile boolean reading = true;

	public SysProcIF(IEvent events, String cmd) throws IOException
	{
		m_event = events;
		m_proc = new ProcessBuilder("sh", "-c", cmd).start();
		stdout = new BufferedReader(new InputStreamReader(m_proc.getInputStream()));
		stderr = new BufferedReader(new InputStreamReader(m_proc.getErrorStream()));
	}

	/** Up to maxLines lines (0: any number) of the process's output; with "NoWait" only those ready now. */
	public String In(int maxLines, String options) throws IOException
	{
		return Read(stdout, maxLines, options);
	}

	/** The same for the process's error output. */
	public String Err(int maxLines, String options) throws IOException
	{
		return Read(stderr, maxLines, options);
	}

	static String Read(BufferedReader in, int maxLines, String options) throws IOException
	{
		boolean noWait = options.toLowerCase(Locale.ROOT).contains("nowait");
		StringBuilder sb = new StringBuilder();
		for( int n = 0; maxLines <= 0 || n < maxLines; n++ )
		{
			if( noWait && !in.ready() ) break;
			String line = in.readLine();
			if( line == null ) break;
			sb.append(line).append('\n');
		}
		return sb.toString();
	}
}
