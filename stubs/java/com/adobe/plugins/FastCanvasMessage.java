package com.adobe.plugins;

import unnamed.CallbackContext;

/** Stand-in for FastCanvas's queued renderer command: its kind and the values set for it. */
public class FastCanvasMessage
{
	public enum Type { SET_BACKGROUND, LOAD, UNLOAD, RENDER, SET_ORTHO, CAPTURE }

	public final Type type;
	public String drawCommands, url;
	public int textureID, x, y, width, height;
	public CallbackContext callbackContext;

	public FastCanvasMessage(Type type)
	{
		this.type = type;
	}
}
