/*
 * Sets up the shared Engine with its handler, widget and UI factories, opens the option store, and
 * turns hardware key events into the engine's InputKey codes. setupEnv and initSettingsManager are
 * setup calls that take the service or a context. keyConvert runs for each key press and reads
 * engine state (shown candidates, alt lock, current surface, language) to decide what a key means.
 * For Shift plus an arrow it acts on the input connection itself and returns null instead of a
 * key.
 */
package com.daltedex.smartinput.customization;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.driver.HandlerFactory;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.UiFactory;
import com.daltedex.smartinput.ui.WidgetManager;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.ISurface;

public class Customization {

	public static void setupEnv(TouchPalIME touchPalIME) {
		// Logs the build label held in the version-summary string resource.
		Log.i("TouchPalIME", String.format("Build %s", touchPalIME.getResources().getString(R.string.optpage_version_summary)));

		// Each factory is installed on the Engine singleton, so later callers of Engine.getInst()
		// reach these instances.
		Engine.getInst().setHandlerFactory(new HandlerFactory());
		Engine.getInst().setWidgetManager(new WidgetManager(touchPalIME.getLayoutInflater()));
		Engine.getInst().setUiFactory(new UiFactory());
	}

	public static void initSettingsManager(Context touchPalIME) {
		// Options live in a named preferences file opened with MODE_PRIVATE, so only this app's
		// uid can read or write it.
		SettingsManager.initialize(touchPalIME.getSharedPreferences("TouchPalOptions", Context.MODE_PRIVATE), touchPalIME);
	}

	static boolean enableShift = true;
	static boolean enableAlt = true;

	/**
	 * Always returns false, so no key is handled before conversion.
	 */
	public static boolean directOnKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	// Maps a hardware key event to the engine's internal key code; returns null when the event was handled here.
	public static InputKey keyConvert(int keyCode, KeyEvent event) {
		// mainChar stays 0 except in the final branch; multiTap and directInput are never set to
		// true here.
		int key;
		char mainChar = 0;
		boolean shift = false;
		boolean multiTap = false;
		boolean directInput = false;
		// Auto-repeats of a held Alt or Shift key map to NOT_PROCESS, so only the first press of a
		// hold produces the modifier code.
		if ((keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) && event.getRepeatCount() != 0) {
			key = Keycode.KEYCODE_NOT_PROCESS;
		} else if ((keyCode == KeyEvent.KEYCODE_ALT_LEFT || keyCode == KeyEvent.KEYCODE_ALT_RIGHT) && event.getRepeatCount() == 0) {
			key = Keycode.KEYCODE_ALT;
		}else if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) && event.getRepeatCount() != 0) {
			key = Keycode.KEYCODE_NOT_PROCESS;
		} else if ((keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) && event.getRepeatCount() == 0) {
			key = Keycode.KEYCODE_SHIFT;
		}else if (event.isShiftPressed() && keyCode == KeyEvent.KEYCODE_SPACE) {
			key = Keycode.KEYCODE_SWITCH_IME;
		} else if (event.isAltPressed() && keyCode == KeyEvent.KEYCODE_SPACE) {
			key = Keycode.KEYCODE_SYMBOL;
		} else if (Engine.getInst().hasCandidate() && event.getUnicodeChar(Engine.getInst().isAltOn() || event.isAltPressed() ? KeyEvent.META_ALT_ON : 0) >= '0' && event.getUnicodeChar(Engine.getInst().isAltOn() || event.isAltPressed() ? KeyEvent.META_ALT_ON : 0) <= '9') {
			// Digit keys select a candidate while candidates are shown
			key = Keycode.KEYCODE_SELECT_CANDIDATE_0 + event.getUnicodeChar(Engine.getInst().isAltOn() || event.isAltPressed() ? KeyEvent.META_ALT_ON : 0) - '0';
			// The digit is read with META_ALT_ON when alt is locked or held, and the key becomes
			// SELECT_CANDIDATE_0 plus that digit; a key yielding '3' gives SELECT_CANDIDATE_0 + 3.
			// As in the final branch, the alt lock is updated after the character is read.
			Engine.getInst().updateAltLock();
		} else if (Engine.getInst().getLanguage() != null && Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE && Engine.getInst().hasCandidate() && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
			// Handwriting is excluded. The D-pad offset is added to CANDIDATE_UP: DPAD_LEFT (21)
			// minus DPAD_UP (19) gives CANDIDATE_UP + 2.
			key = Keycode.KEYCODE_CANDIDATE_UP + keyCode - KeyEvent.KEYCODE_DPAD_UP;
		} else if (Engine.getInst().getCurrentSurface() != null &&
			Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL &&
				keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER) {
			// Same D-pad mapping when the symbol candidate surface is showing, even with no
			// language or candidates.
			key = Keycode.KEYCODE_CANDIDATE_UP + keyCode - KeyEvent.KEYCODE_DPAD_UP;
		} else if (Engine.getInst().enabled() && keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT && event.isShiftPressed()){
			// Covers UP to RIGHT but not CENTER. Meta state on the editor is cleared, then a Shift
			// tap and the arrow are sent as synthetic key events. Returning null tells the caller
			// there is no key to process.
			final int allMetaState = KeyEvent.META_SHIFT_ON |KeyEvent.META_ALT_ON |KeyEvent.META_SYM_ON |KeyEvent.META_ALT_LEFT_ON |KeyEvent.META_ALT_RIGHT_ON |KeyEvent.META_SHIFT_LEFT_ON |KeyEvent.META_SHIFT_RIGHT_ON;
			// The connection is null when no editor is bound; the synthetic events are still sent.
			if(  ((TouchPalIME)Engine.getInst().getContext()).getCurrentInputConnection() != null)
				((TouchPalIME)Engine.getInst().getContext()).getCurrentInputConnection().clearMetaKeyStates(allMetaState);
			((TouchPalIME)Engine.getInst().getContext()).sendDownUpKeyEvents(KeyEvent.KEYCODE_SHIFT_LEFT);
			((TouchPalIME)Engine.getInst().getContext()).sendDownUpKeyEvents(keyCode);
			return null;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			key = Keycode.KEYCODE_ENTER;
		} else if (keyCode == KeyEvent.KEYCODE_SPACE) {
			key = Keycode.KEYCODE_SPACE;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			key = Keycode.KEYCODE_BACK;
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			key = Keycode.KEYCODE_DEL;
		} else {
			// Fallback: any other key is typed as a character, read with the Alt meta state when
			// alt is locked or held.
			if (event.isShiftPressed())
				shift = true;
			
			mainChar = (char) event.getUnicodeChar(Engine.getInst().isAltOn() || event.isAltPressed() ? KeyEvent.META_ALT_ON : 0);
			
			// A key with no character, such as a volume key, becomes SYSTEM_KEY.
			if (mainChar == 0) {
				key = Keycode.KEYCODE_SYSTEM_KEY;
			} else if (mainChar >= 'a' && mainChar <= 'z') {
				// Lowercase letters map to a fixed base plus their offset, so 'c' gives 65921 + 2
				// = 65923; any other character uses its own value, so '!' gives 33.
				key = 65921 + mainChar - 'a';	
			} else {
				key = mainChar;
			}
			Engine.getInst().updateAltLock();
		}
		return new InputKey(key, mainChar, shift, multiTap, directInput, true);
	}
}
