/*
 * Main handler for an input key. A click passes the key code, main character, shift, multitap,
 * direct-input flag and multitap interval to the engine, then leaves the current surface if set
 * to. It also builds the key's preview text, which it caches unshifted and uppercases on each call
 * when the engine reports shift.
 */
package com.daltedex.smartinput.driver;

import android.util.Log;
import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.ui.control.Button;

public class InputHandler implements Button.PreviewActionListener {

	int mCode;
	boolean mShift;
	Engine mEngine;
	char mMainChar;
	boolean mSurfaceBack = false;
	String mPreviewString;
	boolean mmultitap;
	int mMultitapInterval;
	boolean mDirectInput = false;

	/**
	 * The multitap interval stays 0 with this constructor.
	 */
	public InputHandler(Engine engine, int code, boolean shift, char mainChar, boolean multitap) {
		mEngine = engine;
		mCode = code;
		mShift = shift;
		mmultitap = multitap;
		mMainChar = mainChar;
	}	
	
	public InputHandler(Engine engine, int code, boolean shift, char mainChar, boolean multitap, int multitapInterval) {
		mEngine = engine;
		mCode = code;
		mShift = shift;
		mmultitap = multitap;
		mMainChar = mainChar;
		mMultitapInterval = multitapInterval;
	}
	
	public void setSurfaceBack() {
		mSurfaceBack = true;
	}

	public void setDirectInput() {
		mDirectInput = true;
	}

	/**
	 * Builds the preview once and stores it in mPreviewString. The rules in order are: direct
	 * input shows the main character; a code below 0x10000 that is not a PUA code shows itself, so
	 * code 0x61 gives "a"; layout setting 1 shows the main character. Otherwise an expandable code
	 * shows only the ASCII characters of its expansion, a positive main character shows that
	 * character, and anything else gives an empty string.
	 */
	@Override
	public String getPreviewText() {
		if (mPreviewString == null) {
			String preview = "";
			if (mDirectInput) {
				preview += mMainChar;
			} else if (mCode < 0x10000 && !Keycode.isDalteDexPUA(mCode)) {
				preview += (char) mCode;
			} else {
				if (Engine.getInst().getSettingsKeyboardLayout() == 1) {
					preview += mMainChar;
				} else {
					if (mEngine.getInputContext().isKeyCodeExpendable(mCode)) {
						String temp = mEngine.getInputContext()
								.getKeyCodeExpendResult(mCode);
						// keep only ASCII characters in the preview
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < temp.length(); i++) {
							if (temp.charAt(i) < 0x80) {
								sb.append(temp.charAt(i));
							}
						}
						preview = sb.toString();
					} else if (mMainChar > 0) {
						preview += mMainChar;
					} else {
						preview = "";
					}
				}
			}
			mPreviewString = preview;
		}
		// Shift is applied after the cache, so a shift change needs no cache reset.
		if (mEngine.processShift(mShift, true))
			return Keycode.toUpperCase(mPreviewString, mEngine.getLanguage());
		else
			return mPreviewString;
	}

	@Override
	public void onClick(View v) {
		try {
			mEngine.input(new InputKey(mCode, mMainChar, mShift, mmultitap, mDirectInput, mMultitapInterval));
			if (mSurfaceBack) {
				mEngine.trySurfaceBack(false);
			}
		} catch (Exception err) {
			Log.e("TouchPal", err.getMessage(), err);
		}
	}

	/**
	 * A text set here replaces the computed preview and stops it from being built.
	 */
	public void setPreviewText(String previewString) {
		this.mPreviewString = previewString;
	}
}
