/*
 * Shows a popup with the given text above a pressed button, and hides it, but only when the popup
 * setting is on. Each request is posted to one static Handler shared by all instances, so show and
 * dismiss tasks run in the order they are posted. show stores the button and text in fields that
 * the posted task reads only when it runs. The popup is sized to fit the text, centred over the
 * button and raised by the preview height.
 */
package com.daltedex.smartinput.driver;

import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.control.Button;

public class PreviewHandler implements Button.OnPreviewListener {
	
	/**
	 * Static, so every instance posts to the same queue; built with the no-argument constructor,
	 * it uses the looper of the thread that initialises the class.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * Reused two-slot buffer for the button's x and y in its window, filled by
	 * getLocationInWindow.
	 */
	int[] mLocation;
	protected int mMinSize;
	protected int mPreviewHeight;
	protected int mPadding;
	protected PopupWindow mPreviewWindow;
	protected TextView mTextView;
	
	Button source;
	String msg;
	
	public PreviewHandler(PopupWindow previewWindow, TextView textView) {
		mLocation = new int[2];
		mPreviewWindow = previewWindow;
		mTextView = textView;
		mMinSize = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.preview_width);
		mPreviewHeight = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.preview_height);
		mPadding = Engine.getInst().getContext().getResources().getDimensionPixelOffset(R.dimen.preview_padding);
		
		// The popup does not take touch events.
		mPreviewWindow.setTouchable(false);
	}

	@Override
	public void dismiss() {
		if(SettingsManager.getInstance().isPopup())
			handler.post(new Runnable(){

			@Override
			public void run() {
				if (mPreviewWindow.isShowing()) {
					mPreviewWindow.dismiss();
				}
			}});
		
	}

	@Override
	public void show(final Button src, final String m) { 
		if(SettingsManager.getInstance().isPopup())
		{
			// Kept in fields, not captured, so if show runs again before this task runs, both
			// tasks use the latest button and text.
			source = src;
			msg = m;
			handler.post(new Runnable(){

				@Override
				public void run() {
					if(!Engine.getInst().isPauseInput()) {
						View rootView = Engine.getInst().getWidgetManager().getInputView();
						if (rootView.getWindowVisibility() == View.VISIBLE) {
							// Skips the work when the popup already shows this same text.
							if (!mPreviewWindow.isShowing() || !msg.equals(mTextView.getText())) {
								mTextView.setText(msg);
	
								int width;
								float char_size = mTextView.getPaint().measureText(
										mTextView.getText(), 0, mTextView.getText().length()); 
								// Example: padding 10 and text 50 px wide against a minimum of 40
								// gives width 60; text 20 px wide gives 40.
								if (mPadding + char_size > mMinSize)
									width = (int)(mPadding + char_size);
								else
									width = mMinSize;
	
								if (mPreviewWindow.getWidth() != width) {
									mPreviewWindow.setWidth(width);
								}
	
								source.getLocationInWindow(mLocation);
								int source_width = source.getWidth();
								
								// Half the width difference centres the popup over the button;
								// popup 60 and button 40 give offset 10, so x is the button's x
								// minus 10.
								int offset = (width - source_width) >> 1;
								
								int x = mLocation[0] - offset;
								// Clamped so a button near the left edge cannot give a negative x.
								if(x < 0)
									x = 0;
								// The y value puts the popup's top one preview height above the
								// button's top.
								mPreviewWindow.showAtLocation(rootView,
										Gravity.NO_GRAVITY, 
										x,
										mLocation[1] - mPreviewHeight);
							}
						}
					}
				}});
		}
	}
}
