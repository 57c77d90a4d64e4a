package com.lanrino.ioioscript;

/** One script event waiting in ChromeClient.s_eventQueue. */
public class EventInf
{
	public final String js;

	public EventInf(String js)
	{
		this.js = js;
	}
}
