package com.daltedex.smartinput.driver;

import android.preference.Preference;

/**
 * Base class which handles user clicks for language. It takes action at the
 * press of the button.
 */
public abstract class LanguageActionHandler implements
		Preference.OnPreferenceClickListener {
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The result of doAction becomes the click result, which Android treats as whether the
		// click was handled.
		return doAction(preference);
	}

	/**
	 * Do some actions. The result is returned from the preference click.
	 * 
	 */
	abstract protected boolean doAction(Preference preference);
}
