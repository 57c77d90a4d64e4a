package com.lanrino.ioioscript;

/** A script-facing object: the script bridge gives each one its id. */
public interface IBase
{
	void SetId(String id);
}
