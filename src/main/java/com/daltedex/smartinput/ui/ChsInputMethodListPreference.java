/*
 * A list preference for the Chinese input method. It makes sure SettingsManager exists when the
 * preference is built, and on a confirmed choice stores the chosen value as the load language,
 * shows the chosen entry as its summary and asks a running engine to relayout the keyboard.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class ChsInputMethodListPreference extends ListPreference {

	public ChsInputMethodListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SettingsManager.getInstance() == null) {
			SettingsManager.initialize(getContext().getSharedPreferences(
					"TouchPalOptions", Context.MODE_PRIVATE), getContext());
		}
	}
	public ChsInputMethodListPreference(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// The choice is stored only when the current load language is not the English language
			// package. The summary and relayout still happen either way.
			if(!SettingsManager.getInstance().getLoadLanguage().equals("com.daltedex.smartinput/lang_eng")){
				SettingsManager.getInstance().setLoadLanguage(getValue());
			}
			setSummary(getEntry());
			if (Engine.isInitialized()) {
				Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
			}
		}
	}
}
