/*
 * Plain data record for one key: its characters, display text, key code and which gesture handlers
 * are set.
 */
package com.daltedex.smartinput.driver;

public class KeyInfo
{
	public Character altChar;
	public Character mainChar;
	public String displayMainChar;
	public int keyCode;
	
	public boolean isSetSlideUpHandler = false;
	public boolean isSetSlideDownHandler = false;
	public boolean isSetLongPressHandler = false;
	
}
