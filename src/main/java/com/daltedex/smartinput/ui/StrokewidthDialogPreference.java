/*
 * Dialog preference that edits the stroke width with a seek bar and a text label. showDialog reads
 * the stored width, converts it to a seek position and registers this class as the seek listener.
 * Each move converts the position back to an even width, kept in mCurrentProgress and shown in the
 * label, and a positive close stores that width and notifies a running engine.
 */
package com.daltedex.smartinput.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;

public class StrokewidthDialogPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * Field initializers run after the superclass constructor, so getContext() already returns the
	 * context here and in the two strings below.
	 */
	private Resources resources = getContext().getResources();

	private SeekBar mSeekBar;
	private TextView mTextView;
	/**
	 * Holds a stroke width, not a seek position.
	 */
	private int mCurrentProgress;
	private String selectInfo = resources.getString(R.string.optpgae_stroke_width_info);
	private String widthUnit = resources.getString(R.string.optpgae_stroke_width_unit);

	public StrokewidthDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void showDialog(Bundle state) {
		super.showDialog(state);
		
		Dialog dlg = getDialog();
		
		mSeekBar = (SeekBar) dlg.findViewById(R.id.stroke_width_seek);
		mTextView = (TextView) dlg.findViewById(R.id.stroke_width_progress);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		if (SettingsManager.getInstance() == null) 
		{
			SettingsManager.initialize
			(
				getContext().getSharedPreferences("TouchPalOptions",
						Context.MODE_PRIVATE),
				getContext()
			);
		}
		
		mCurrentProgress = SettingsManager.getInstance().getStrokewidth();
		// Inverse of the mapping in onProgressChanged: a width of 10 becomes position 4.
		mSeekBar.setProgress(mCurrentProgress / 2 - 1);
		mTextView.setText(selectInfo + " " + mCurrentProgress + " " + widthUnit);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
		// Position p gives width (p + 1) * 2, so position 0 gives 2 and position 4 gives 10; the
		// width is always even.
		mCurrentProgress = (progress + 1) * 2;
		mTextView.setText(selectInfo + " " + mCurrentProgress + " " + widthUnit);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) {
			// Same lazy initialization as in showDialog, in case the settings singleton does not
			// exist yet when the dialog closes.
			if (SettingsManager.getInstance() == null) 
			{
				SettingsManager.initialize
				(
					getContext().getSharedPreferences("TouchPalOptions",
							Context.MODE_PRIVATE),
					getContext()
				);
			}
			// Saves the last width shown; if the seek bar was never moved, this is the width read
			// in showDialog.
			SettingsManager.getInstance().setStrokewidth(mCurrentProgress);
			if (Engine.isInitialized()) 
			    Engine.getInst().settingsChanged(SettingsManager.KEY_STROKE_WIDTH);
		}			
	}
}
