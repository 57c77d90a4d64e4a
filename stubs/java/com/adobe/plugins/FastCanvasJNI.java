package com.adobe.plugins;

/** Stand-in for FastCanvas's native bridge: with no native renderer there is nothing to free. */
public class FastCanvasJNI
{
	public static void release()
	{
	}
}
