package com.daltedex.smartinput.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

/**
 * Layout picker for the English landscape keyboard, backed by SettingsManager. Values 1, 2 and 3
 * select full qwerty, phone pad and tplus pad.
 */
public class EngLandscapeLayoutListPreference extends ListPreference {

	public EngLandscapeLayoutListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		/* Remember to init SettingsManager before using */
		if (SettingsManager.getInstance() == null)
			SettingsManager.initialize(this.getContext().getSharedPreferences("TouchPalOptions",	Context.MODE_PRIVATE), this.getContext());
		// Any value outside 1 to 3 leaves the summary as it is.
		switch (SettingsManager.getInstance().getEngKeyboardLayoutLand(true)) {
			case 3:
				setSummary(R.string.optpage_tpluspad_land);
				break;
			case 1:
				setSummary(R.string.optpage_fullqwerty_land);
				break;
			case 2:
				setSummary(R.string.optpage_phonepad_land);
				break;
		}
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		/* Remember to init SettingsManager before using */
		if (SettingsManager.getInstance() == null)
			SettingsManager.initialize(this.getContext().getSharedPreferences("TouchPalOptions",
					Context.MODE_PRIVATE), this.getContext());
		// Replaces the restored value with the SettingsManager one so the checked entry matches
		// the active layout.
		switch (SettingsManager.getInstance().getEngKeyboardLayoutLand(true)) {
			case 1:
				setValue(String.valueOf(1));
				break;
			case 2:
				setValue(String.valueOf(2));
				break;
			case 3:
				setValue(String.valueOf(3));
				break;
		}
	}

	public EngLandscapeLayoutListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Entry values must be integer strings, or Integer.valueOf throws here.
			int selectedvalue = Integer.valueOf(this.getValue());
			switch (selectedvalue) {
				case 1:
					SettingsManager.getInstance().setEngKeyboardLayoutLand(1);
					setSummary(R.string.optpage_fullqwerty_land);
					break;
				case 2:
					SettingsManager.getInstance().setEngKeyboardLayoutLand(2);
					setSummary(R.string.optpage_phonepad_land);
					break;
				case 3:
					SettingsManager.getInstance().setEngKeyboardLayoutLand(3);
					setSummary(R.string.optpage_tpluspad_land);
					break;
			}
			// When the engine is not running yet, the choice is only stored.
			if (Engine.isInitialized())
				Engine.getInst().settingsChanged(SettingsManager.KEY_ENG_RELAYOUT_KEYBOARD);
		}
	}
}
