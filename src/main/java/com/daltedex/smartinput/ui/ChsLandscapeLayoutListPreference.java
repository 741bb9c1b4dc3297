/*
 * A list preference choosing the landscape layout for Chinese input: value 1 is full QWERTY, 2 is
 * phone pad and 3 is the third pad layout. The constructor and onSetInitialValue take the summary
 * and value from SettingsManager, creating it from shared preferences if needed, so the list
 * reflects the stored setting. A confirmed choice is written back to SettingsManager, updates the
 * summary and triggers a keyboard relayout if the engine is running.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class ChsLandscapeLayoutListPreference extends ListPreference {

	public ChsLandscapeLayoutListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (SettingsManager.getInstance() == null) {
			SettingsManager.initialize(getContext().getSharedPreferences(
					"TouchPalOptions", Context.MODE_PRIVATE), getContext());
		}
		// Any value outside 1 to 3 matches no case and leaves the summary unchanged.
		switch (SettingsManager.getInstance().getChsKeyboardLayoutLand(true)) {
		case 1:
			setSummary(R.string.optpage_fullqwerty_land);
			break;
		case 2:
			setSummary(R.string.optpage_phonepad_land);
			break;
		case 3:
			setSummary(R.string.optpage_tpluspad_land);
			break;
		}
	}

	public ChsLandscapeLayoutListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		if (SettingsManager.getInstance() == null) {
			SettingsManager.initialize(getContext().getSharedPreferences(
					"TouchPalOptions", Context.MODE_PRIVATE), getContext());
		}
		// Overrides whatever value the base class restored with the one SettingsManager reports.
		// Other values keep the restored value.
		switch (SettingsManager.getInstance().getChsKeyboardLayoutLand(true)) {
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

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			// Integer.valueOf throws NumberFormatException if the value is null or not numeric. A
			// number outside 1 to 3 changes no setting or summary, but still triggers the relayout
			// below.
			int selectedvalue = Integer.valueOf(getValue());
			switch (selectedvalue) {
			case 1:
				SettingsManager.getInstance().setChsKeyboardLayoutLand(
						1);
				setSummary(R.string.optpage_fullqwerty_land);
				break;
			case 2:
				SettingsManager.getInstance().setChsKeyboardLayoutLand(
						2);
				setSummary(R.string.optpage_phonepad_land);
				break;
			case 3:
				SettingsManager.getInstance().setChsKeyboardLayoutLand(
						3);
				setSummary(R.string.optpage_tpluspad_land);
				break;
			}
			if (Engine.isInitialized()) {
				Engine.getInst().settingsChanged(
						SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
			}
		}
	}
}
