/*
 * Shows the text being composed in a popup window above the keyboard's input view, driven by
 * Engine's composition callbacks. BeginListen enables the widget and draws the current input
 * context at once. OnCompositionChanged rebuilds a highlighted display string and then shows,
 * keeps or dismisses the popup. EndListen and disable dismiss it. Nothing changes while a hardware
 * keyboard is exposed. The popup and its text view are built once in the constructor and reused,
 * and the popup's width is set only when it goes from hidden to shown.
 */
package com.daltedex.smartinput.ui;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Language;

/***
 * Composition popup window
 * 
 */
public class CompositionWidget implements Engine.ICompositionListener {

	/**
	 * Set only by BeginListen and EndListen; disable dismisses the popup without clearing this
	 * flag, so a later composition change can show it again.
	 */
	private boolean enabled = false;

	private PopupWindow mCompoPopup;
	private TextView mCompositionView;
	private int[] location = new int[2];
	/**
	 * Built when the class loads, through Engine.getInst(), so Engine must already be set up
	 * before CompositionWidget is first referenced; this one span object is moved onto each new
	 * display string.
	 */
	private static final CharacterStyle SPAN_BGCOLOR_HL = new BackgroundColorSpan(
			Engine.getInst().getContext().getResources().getColor(R.color.candidate_item_background));
	private SpannableStringBuilder mDisplayString = new SpannableStringBuilder();
	private Rect rect;
	private String bihuaFilterSep = "";

	public CompositionWidget() {
		mCompositionView = new TextView(Engine.getInst().getContext());
		mCompositionView.setTextColor(android.graphics.Color.WHITE);
		mCompositionView.setFocusable(false);
		mCompositionView.setClickable(false);
		mCompositionView.setTextSize(Engine.getInst().getContext().getResources()
				.getDimensionPixelSize(R.dimen.bihua_composition_size));
		mCompoPopup = new PopupWindow(Engine.getInst().getContext());
		mCompoPopup
				.setHeight(Engine
						.getInst()
						.getContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.bihua_composition_height));
		mCompoPopup.setContentView(mCompositionView);

		mCompoPopup.setBackgroundDrawable(Engine.getInst().getContext().getResources()
				.getDrawable(R.drawable.popup));
		rect = new Rect();
		// Height of one sample glyph at the view's paint size, used below to lift the popup by 1.8
		// glyph heights.
		mCompositionView.getPaint().getTextBounds("\u738b", 0, 1, rect);
	}

	@Override
	public void BeginListen(Engine engine) {
		enabled = true;
		OnCompositionChanged(engine.getInputContext(), 0);
	}

	@Override
	public void EndListen(Engine engine) {
		enabled = false;
		mCompoPopup.dismiss();
	}

	@Override
	public void OnCompositionChanged(CInputContext cs, int inputType) {
		if (!enabled) {
			return;
		}

		Configuration config = Engine.getInst().getContext().getResources().getConfiguration();
		// With a hardware keyboard exposed the method returns without dismissing, so a popup that
		// is already showing stays as it is.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
			return;
		}
		mDisplayString.clear();
		mDisplayString.append(cs.getDisplayString());
		// pinyin, whose candidates the stroke (bihua) filter narrows
		if (Engine.getInst().getLanguage() != null
				&& Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
			// The separator string is loaded once, on the first pinyin composition that has popup
			// text, and is cached in bihuaFilterSep.
			if (cs.getPopupDisplayString().length() > 0) {
				// add separator
				if (bihuaFilterSep == null || bihuaFilterSep.length() == 0)
					bihuaFilterSep = Engine.getInst().getContext().getResources()
									.getString(R.string.in_bihua_filter);
				mDisplayString.append(bihuaFilterSep);
				mDisplayString.append(cs.getPopupDisplayString());
			}
		}
		// Clearing first lets the single shared span cover the whole new string, for example 0 to
		// 6 for six characters.
		mDisplayString.clearSpans();
		mDisplayString.setSpan(SPAN_BGCOLOR_HL, 0, mDisplayString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (cs.hasInput() && mDisplayString.length() > 0) {
			mCompositionView.setText(mDisplayString);
			if (!mCompoPopup.isShowing()) {
				Engine.getInst().getWidgetManager().getInputView().getLocationInWindow(location);
				try {
					mCompoPopup
							.setWidth(Engine.getInst().getContext().getResources()
									.getDisplayMetrics().widthPixels
									- Engine.getInst()
											.getContext()
											.getResources()
											.getDimensionPixelSize(
													R.dimen.cancel_composition_width));
					// The y position is the input view's top in its window, minus the fast
					// candidate bar height, minus 1.8 glyph heights; with a 20 px glyph that last
					// lift is 36 px.
					mCompoPopup.showAtLocation(Engine.getInst().getWidgetManager().getInputView(),
							Gravity.NO_GRAVITY, 0, location[1]
									- Engine.getInst()
											.getContext()
											.getResources()
											.getDimensionPixelSize(R.dimen.fast_candidate_height)
									- (int)(rect.height() * 1.8));
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				}
			}
		} else {
			mCompoPopup.dismiss();
		}
	}

	@Override
	public void disable() {
		mCompoPopup.dismiss();
		
	}	
}
