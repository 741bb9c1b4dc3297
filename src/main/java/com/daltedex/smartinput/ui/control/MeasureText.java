/*
 * Measures text width in pixels: per-character widths are summed for most text, while text
 * starting with a Chinese character uses one cached character width times the character count.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.Paint;

import com.daltedex.smartinput.engine.Keycode;

public class MeasureText {
	/**
	 * Shared scratch buffer that grows to the longest range measured so far.
	 */
	private static float[] textWidth = new float[40];
	private static float chsTextUnit = 0f;
	
	public static int getTextWidth(Paint paint, CharSequence text){
		return getTextWidth(paint, 0, text.length(), text);
	}
	
	public static int getTextWidth(Paint paint, int start, int end, CharSequence text){
		float width = 0;
		if(textWidth.length < end - start)
			textWidth = new float[end - start];

		// The test looks at the first character of the whole text, not the character at start.
		if(!Keycode.isChsCharacter(text.charAt(0))){
			paint.getTextWidths(text, start, end, textWidth);
			for(int i = 0; i < end - start; i++)
				width += textWidth[i];
			return (int)width;
		}
		
//      for chinese character, we use simple method to calculate width of text
		if(chsTextUnit == 0){
			paint.getTextWidths(text, start, end, textWidth);
			chsTextUnit = textWidth[0];
		}
		
		width = (int)(chsTextUnit * (end - start));
		return (int)width;
	}
}
