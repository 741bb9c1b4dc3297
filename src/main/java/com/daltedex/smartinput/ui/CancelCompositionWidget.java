/*
 * Shows a small popup button that cancels the current composition, placed at the right edge of the
 * screen above the candidate strip. setFrame must run first to build the popup and its button. The
 * Engine then drives it through the ICompositionListener callbacks: OnCompositionChanged shows the
 * popup only while the display string is non-empty and there is confirmed input or hasBihuaInput
 * is true, and dismisses it in every other case. Clicking the button calls
 * Engine.cancelComposition.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.Engine;

/**
 * 取消候选词的widget。
 */
public class CancelCompositionWidget implements Engine.ICompositionListener{
	
    private PopupWindow mCancelPopup;
    private Button mCancelComposition;
	
    public CancelCompositionWidget(){
        
    }
    
    public void setFrame(TextView buddy, View anchor)
    {
		// Uses the IME's layout-inflater context so that the views get the input method's theme
		// and resources.
		Context cxt = ((TouchPalIME)Engine.getInst().getContext()).getLayoutInflater().getContext();
		
        mCancelComposition = new Button(cxt);		
		
		mCancelPopup = new PopupWindow(cxt);
		mCancelPopup.setWidth(cxt.getResources().getDimensionPixelSize(R.dimen.cancel_composition_width));
		// Both sides use the width dimension, so the popup is square.
		mCancelPopup.setHeight(cxt.getResources().getDimensionPixelSize(R.dimen.cancel_composition_width));
				
		LinearLayout ll = new LinearLayout(cxt);
		ll.addView(mCancelComposition, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));	
		mCancelPopup.setContentView(ll);
		// Without a background only the button's own drawable is visible.
		mCancelPopup.setBackgroundDrawable(null);
		
		mCancelComposition.setBackgroundResource(R.drawable.candidate_revert);
		
        if (mCancelComposition != null)
        {
        	mCancelComposition.setOnClickListener( new View.OnClickListener() {
        		// 当清除按钮被点击
        		public void onClick(View vv) {
        			Engine.getInst().cancelComposition();
        		}
        	} );
        }
    }

	@Override
	public void BeginListen(Engine engine) {
		// Brings the popup in line with the current input as soon as listening starts, using input
		// type 0.
		OnCompositionChanged(engine.getInputContext(), 0);
	}

	@Override
	public void EndListen(Engine engine) {
		mCancelPopup.dismiss();
	}

	public void OnCandidateCleared() {
		mCancelPopup.dismiss();
	}

	@Override
	public void OnCompositionChanged(CInputContext inputContext, int inputType) {
		Context cxt = ((TouchPalIME)Engine.getInst().getContext()).getLayoutInflater().getContext();
		// A null input context hides the popup, just as an empty display string does.
		if (inputContext == null)
        {
            OnCandidateCleared();
        }
        else
        {
            CharSequence inputStr = inputContext.getDisplayString();
            if (inputStr.length() == 0)
            {
                OnCandidateCleared();
            }
            else
            if (inputContext.hasConfirmedInput() || inputContext.hasBihuaInput())
            {
            	DisplayMetrics dm = Engine.getInst().getContext().getResources().getDisplayMetrics();
        		int mWindowWidth = dm.widthPixels;
        		View anchor;
        		// The popup is anchored to the fast-candidate frame when there is one, otherwise
        		// to the input view; the position itself is always worked out from the input view.
        		if (Engine.getInst().getWidgetManager().getFastCandidateFrame() != null)
        		{
        			anchor = Engine.getInst().getWidgetManager().getFastCandidateFrame();
        		}
        		else
        		{
        			anchor = Engine.getInst().getWidgetManager().getInputView();
        		}
        		int[] loc = new int[2];
				Engine.getInst().getWidgetManager().getInputView().getLocationInWindow(loc);
        		// x = screen width minus popup width, so the popup sits flush against the right
        		// edge; y = input view top minus fast-candidate height minus popup height.
        		// Example: 480 wide, 48 px popup, input view top at 500, 40 px strip: x = 432, y =
        		// 500 - 40 - 48 = 412.
        		mCancelPopup.showAtLocation(anchor, Gravity.NO_GRAVITY, mWindowWidth - cxt.getResources().getDimensionPixelSize(R.dimen.cancel_composition_width), loc[1] - Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.fast_candidate_height)-cxt.getResources().getDimensionPixelSize(R.dimen.cancel_composition_height));
            }
            else
            {
				mCancelPopup.dismiss();
            }
        }
	}

	@Override
	public void disable() {
		// The null check covers disable being called before setFrame has created the popup.
		if(mCancelPopup != null)
			mCancelPopup.dismiss();
	}
}
