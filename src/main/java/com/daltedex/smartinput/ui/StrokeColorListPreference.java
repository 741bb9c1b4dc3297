/*
 * List preference that mirrors the stroke color held by SettingsManager: on load it selects the
 * entry that matches the stored ARGB value, and on a confirmed choice it parses the entry back to
 * ARGB, stores it and notifies the engine.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.graphics.Color;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class StrokeColorListPreference extends ListPreference {

	public StrokeColorListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StrokeColorListPreference(Context context) {
		this(context, null);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		super.onSetInitialValue(restoreValue, defaultValue);
		
		// Creates the settings singleton from the app-private preferences file when it does not
		// exist yet.
		if (SettingsManager.getInstance() == null) 
		{
			SettingsManager.initialize
			(
				getContext().getSharedPreferences("TouchPalOptions",
						Context.MODE_PRIVATE),
				getContext()
			);
		}
		
		// Maps the four supported opaque colors to their list strings; any other stored value
		// leaves the restored selection as it is.
		switch (SettingsManager.getInstance().getStrokecolor()) {
		case 0xffff0000:
			setValue("#FF0000");
			break;
		case 0xff00ff00:
			setValue("#00FF00");
			break;
		case 0xff0000ff:
			setValue("#0000FF");
			break;
		case 0xffffff00:
			setValue("#FFFF00");
			break;
		}
	}


	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			
			// A six-digit string such as "#00FF00" parses with full alpha to 0xff00ff00, which
			// matches the case labels; values that match no case are not stored.
			int selectedvalue = Color.parseColor(getValue());
			
			switch (selectedvalue) {
			case 0xffff0000:
				SettingsManager.getInstance().setStrokecolor(0xffff0000);
				break;
			case 0xff00ff00:
				SettingsManager.getInstance().setStrokecolor(0xff00ff00);
				break;
			case 0xff0000ff:	
				SettingsManager.getInstance().setStrokecolor(0xff0000ff);
				break;
			case 0xffffff00:
				SettingsManager.getInstance().setStrokecolor(0xffffff00);
				break;
			}
			
			// Only a running engine is told which setting key changed.
			if (Engine.isInitialized()) 
			    Engine.getInst().settingsChanged(SettingsManager.KEY_STROKE_COLOR);
		}
	}

}
