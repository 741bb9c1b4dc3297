/*
 * A preference dialog with a seek bar that picks the recognize interval in steps of 100, with the
 * value shown in text beside it. showDialog finds the views, wires the listener, reads the stored
 * interval and maps it to a bar position. Each bar change recomputes the interval as (progress +
 * 2) * 100. Closing with the positive button saves the interval and, when the engine is
 * initialized, tells it about KEY_RECOGNIZE_INTERVAL.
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

public class RcgintervalDialogPreference extends DialogPreference implements 
		SeekBar.OnSeekBarChangeListener
{
	private SeekBar mSeekBar;
	private TextView mTextView;
	/**
	 * Holds the interval value itself, not the bar position.
	 */
	private int mCurrentProgress;
	/**
	 * Field initializers run after the super constructor, so getContext already returns the
	 * context here.
	 */
	private Resources resources = getContext().getResources();
	private String selectInfor = resources.getString(R.string.optpage_recognize_interval_info);
	private String intervalUnit = resources.getString(R.string.optpage_recognize_interval_unit);

	public RcgintervalDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void showDialog(Bundle state)
	{
		super.showDialog(state);
		Dialog dlg = getDialog();
		mSeekBar = (SeekBar) dlg.findViewById(R.id.recognize_interval_seek);
		mTextView = (TextView) dlg.findViewById(R.id.recognize_interval_seek_progess);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		if (SettingsManager.getInstance() == null)
			SettingsManager.initialize(getContext().getSharedPreferences("TouchPalOptions", Context.MODE_PRIVATE), getContext());
		
		// seek bar position 0 corresponds to an interval of 200
		mCurrentProgress = SettingsManager.getInstance().getRecognizeinterval();
		// Integer division maps 500 to position 3; a stored 550 also maps to 3 but shows as 550
		// until the bar moves.
		mSeekBar.setProgress(mCurrentProgress / 100 - 2);	
		mTextView.setText(selectInfor + " " + mCurrentProgress + " " + intervalUnit);
	}

	public void onProgressChanged(SeekBar seekBar, int progress,
	        boolean fromUser)
	{
		if (progress == 0)
		{
			mCurrentProgress = progress;
		}
		// Example: position 3 gives (3 + 2) * 100 = 500.
		mCurrentProgress = (progress + 2) * 100;
		mTextView.setText(selectInfor + " " + mCurrentProgress + " " + intervalUnit);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);
        // Cancelling discards the chosen value.
        if (positiveResult)
        {
        	if ( SettingsManager.getInstance() == null )
        		SettingsManager.initialize(getContext().getSharedPreferences("TouchPalOptions", Context.MODE_PRIVATE), getContext());
        	
      		SettingsManager.getInstance().setRecognizeinterval(mCurrentProgress);
      		// When the engine is not initialized the value is only stored.
      		if ( Engine.isInitialized() )
      			Engine.getInst().settingsChanged( SettingsManager.KEY_RECOGNIZE_INTERVAL );
        }
    }	
}
