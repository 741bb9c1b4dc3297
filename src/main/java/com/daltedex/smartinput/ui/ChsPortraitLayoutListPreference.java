/*
 * Settings list entry for the Chinese portrait keyboard layout that keeps its selection and
 * summary in step with SettingsManager rather than relying only on its own persisted value. The
 * constructor and onSetInitialValue both read the layout code from SettingsManager, first creating
 * that singleton from the private shared preferences file named in the code if it does not exist
 * yet. onDialogClosed writes a confirmed choice back and asks a running Engine to relayout. Codes
 * 1, 2 and 3 correspond to the fullqwerty, phonepad and tpluspad summary strings.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class ChsPortraitLayoutListPreference extends ListPreference {

	public ChsPortraitLayoutListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		/* Remember to init SettingsManager before using */
		if (SettingsManager.getInstance() == null)
			SettingsManager.initialize(this.getContext().getSharedPreferences("TouchPalOptions",
					Context.MODE_PRIVATE), this.getContext());
		// A stored code outside 1 to 3 matches no case and leaves whatever summary the XML gave.
		switch (SettingsManager.getInstance().getChsKeyboardLayoutPortrait(true)) {
			case 3:
				setSummary(R.string.optpage_tpluspad);
				break;
			case 1:
				setSummary(R.string.optpage_fullqwerty);
				break;
			case 2:
				setSummary(R.string.optpage_phonepad);
				break;
		}
	}

	public ChsPortraitLayoutListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		/* Remember to init SettingsManager before using */
		if (SettingsManager.getInstance() == null)
			SettingsManager.initialize(this.getContext().getSharedPreferences("TouchPalOptions",
					Context.MODE_PRIVATE), this.getContext());
		// This runs after the superclass restores its persisted value, so the SettingsManager code
		// overrides it; a code outside 1 to 3 keeps the restored value.
		switch (SettingsManager.getInstance().getChsKeyboardLayoutPortrait(true)) {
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
		// A cancelled dialog writes nothing and sends no relayout notice.
		if (positiveResult) {
			int selectedvalue = Integer.valueOf(this.getValue());
			switch (selectedvalue) {
				case 1:
					SettingsManager.getInstance().setChsKeyboardLayoutPortrait(1);
					setSummary(R.string.optpage_fullqwerty);

					break;
				case 2:
					SettingsManager.getInstance().setChsKeyboardLayoutPortrait(2);
					setSummary(R.string.optpage_phonepad);
					break;
				case 3:
					SettingsManager.getInstance().setChsKeyboardLayoutPortrait(3);
					setSummary(R.string.optpage_tpluspad);
					break;
			}
			// The relayout notice is skipped when no Engine exists yet; the new code is still
			// stored in SettingsManager.
			if (Engine.isInitialized())
				Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
		}
	}
}
