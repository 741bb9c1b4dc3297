/*
 * Contract for a key face: text setters for four positions, drawing onto a Canvas, and switching
 * the case.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.Canvas;

public interface IDrawStyle
{
	public void setMainText(String mainText);
	public void setLeftText(String left);
	public void setRightText(String right);
	public void setAltText(String altText);
	
	public void draw(Canvas canvas);
	
	public void toUpperCase();
	public void toLowerCase();
}
