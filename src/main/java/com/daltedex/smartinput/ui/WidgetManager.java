/*
 * Creates and caches the keyboard's views from one LayoutInflater, using the engine's context,
 * language and metrics adjustment. The constructor builds a reusable key-preview popup.
 * onCreateCandidatesView picks a candidate view class from the surface type, sub type, language
 * and orientation, and keeps it as the current candidate frame that getFastCandidateFrame and
 * getMoreButton read. Other methods inflate layouts and hand out detached pieces for callers to
 * place, or lazily create shared instances such as the input view and the word-adjust panel.
 * Engine.getInst() must return a ready engine before construction.
 */
package com.daltedex.smartinput.ui;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;
import com.daltedex.smartinput.ui.control.BihuaFilterWindow;
import com.daltedex.smartinput.ui.control.FastCandidateT9View;
import com.daltedex.smartinput.ui.control.FastCandidateView;
import com.daltedex.smartinput.ui.control.HardKeyboardCandidateView;
import com.daltedex.smartinput.ui.control.JapaneseFastCandidateView;
import com.daltedex.smartinput.ui.control.SelectLanguage;
import com.daltedex.smartinput.ui.control.WordAdjust;
import com.daltedex.smartinput.wizard.UIMoniter;
import com.daltedex.smartinput.engine.Language;

public class WidgetManager {
    /**
     * Shared inflater; its context is also used to construct the candidate views directly.
     */
    protected LayoutInflater mLayoutInflater;
    private View mFastCandidateFrame;
    private BihuaFilterWindow mBihuaFilterWindow;
    private View mInputView;
    private WordAdjust mWordAdjust;
    
    private PopupWindow mPreviewWindow;
    private TextView mPreviewText;

    public WidgetManager(LayoutInflater li) {
        mLayoutInflater = li;

        // Background image for the preview text, applied to the text view rather than to the
        // window.
        Drawable mPreviewDrawable = Engine.getInst().getContext().getResources()
                .getDrawable(R.drawable.popup_bk);

        mPreviewWindow = new PopupWindow(Engine.getInst().getContext());
        mPreviewWindow.setWidth(Engine.getInst().getContext()
                .getResources().getDimensionPixelSize(R.dimen.preview_width));
		mPreviewWindow.setHeight(Engine.getInst().getContext()
                .getResources().getDimensionPixelSize(R.dimen.preview_height));
        // Fully transparent window background, so only the text view's own background shows.
        mPreviewWindow.setBackgroundDrawable(new ColorDrawable(0));

        mPreviewText = new TextView(Engine.getInst().getContext());
        mPreviewText.setTextSize(Engine.getInst().getContext().getResources()
                .getDimension(R.dimen.preview_textsize));
        mPreviewText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        mPreviewText.setTextColor(0xffffffff);
        mPreviewText.setBackgroundDrawable(mPreviewDrawable);
        mPreviewText.setTypeface(Typeface.DEFAULT_BOLD);
		mPreviewText.setPadding(0,0,0,0);

        mPreviewWindow.setContentView(mPreviewText);
    }

    public View onCreateCandidatesView(ISurface surface) {

        switch (surface.getType()) {
            case 1:
            case 3:
            case 6:
            case 7:
            case 13:
                // Handwriting sub types on these surface types inflate the fast_candidate layout;
                // any other sub type falls through into the case 2 selection.
                if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL
                        || surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_HALF) //Handwrite
                {
                    mFastCandidateFrame = mLayoutInflater.inflate(R.layout.fast_candidate, null);
                    break;
                }
                // other sub types use the soft keyboard candidate views below
            case 2:
            	// The JPN category in portrait takes precedence, and CHS pinyin gets the T9 view
            	// only on a T9 sub type. Example: surface type 3 with the T9 sub type, CHS pinyin
            	// and landscape gives FastCandidateT9View, while a JPN language in portrait gives
            	// JapaneseFastCandidateView.
            	if (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_JPN && Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            		mFastCandidateFrame = new JapaneseFastCandidateView(this.mLayoutInflater.getContext());
            	else if (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS
                    && Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN
                    && surface.getSubType() == ISurface.SURFACE_SUBTYPE_T9)
            		mFastCandidateFrame = new FastCandidateT9View(this.mLayoutInflater.getContext());
                else
                	mFastCandidateFrame = new FastCandidateView(this.mLayoutInflater.getContext());
            	break;
            case 10:
            case 11:
            case 15:
                mFastCandidateFrame = new HardKeyboardCandidateView(this.mLayoutInflater.getContext());
                break;
            default:
                // Unlisted surface types clear the cached frame, so getMoreButton then returns
                // null.
                mFastCandidateFrame = null;
        }

        return mFastCandidateFrame;
    }

    public View onCreateInputView() {
        // Every call inflates a new view and replaces the cached one; getInputView calls this only
        // when no view exists yet.
        mInputView = mLayoutInflater.inflate(R.layout.main,null);
        Engine.getInst().AdjustAboutMetrics(mInputView);
        // Hands the new view to UIMoniter as well.
        UIMoniter.getInst().setInputView(mInputView);
        return mInputView;
    }
    
    public View getInputView() {
        if (null == mInputView)
        	onCreateInputView();
        return mInputView;
    }

    public PopupWindow getPreviewWindow() {
        return mPreviewWindow;
    }

    public TextView getPreviewText() {
        return mPreviewText;
    }

	public ViewGroup[] getCandidateWidgetParts() {
		ViewGroup[] parts = new ViewGroup[3];

        View v;
        // The right-to-left layout must contain the same three ids, because the lookups below do
        // not change.
        if (Engine.getInst().getLanguage().isRightToLeftLanguage())
        {
        	v=mLayoutInflater.inflate(R.layout.reverse_candidate, null);
        }
        else
        	v=mLayoutInflater.inflate(R.layout.chs_candidate, null);

        parts[0] = (ViewGroup) v.findViewById(R.id.TabPad);
        parts[1] = (ViewGroup) v.findViewById(R.id.KeyboardPad);
        // Metrics are adjusted for the keyboard and button pads, but not for the tab pad.
        Engine.getInst().AdjustAboutMetrics(parts[1]);
        
        parts[2] = (ViewGroup) v.findViewById(R.id.ButtonPad);       
        Engine.getInst().AdjustAboutMetrics(parts[2]);
        
        ((ViewGroup)v).removeAllViews();
        
		// The pads were detached from the inflated root just above, because a view that still has
		// a parent cannot be added to another ViewGroup.
		return parts;
	}
	
	public ViewGroup[] getExpendWidgetParts() {
		ViewGroup[] parts = new ViewGroup[2];

        View v;
        v=mLayoutInflater.inflate(R.layout.eng_expend, null);
        // Unlike the candidate parts, metrics are adjusted on the whole inflated tree before the
        // two pads are taken out and detached.
        Engine.getInst().AdjustAboutMetrics(v);

        parts[0] = (ViewGroup) v.findViewById(R.id.KeyboardPad);
        parts[1] = (ViewGroup) v.findViewById(R.id.ButtonPad);

        ((ViewGroup)v).removeAllViews();

		return parts;
	}
	
    public View getFastCandidateFrame() {
        return mFastCandidateFrame;
    }

    public void createBihuaFilterWindow() {
        // Each call builds a new window and replaces any earlier one; resetBihuaFilterWindow drops
        // it so the getter returns null.
        mBihuaFilterWindow = new BihuaFilterWindow(Engine.getInst().getContext(), this);
    }

    public void resetBihuaFilterWindow() {
        mBihuaFilterWindow = null;
    }

    public BihuaFilterWindow getBihuaFilterWindow() {
        return mBihuaFilterWindow;
    }

    public View getMoreButton() {
        // Looks up the full-candidate button inside whichever frame onCreateCandidatesView last
        // produced; the result is null when there is no frame or the frame lacks that id.
        return (mFastCandidateFrame != null) ? mFastCandidateFrame
                .findViewById(R.id.DisplayFullCandidate) : null;
    }

    public View getSurfaceTemplate(ISurface surface) {
        // Each call inflates a fresh copy of the surface's layout.
        View v = mLayoutInflater.inflate(surface.getLayoutId(), null);
        Engine.getInst().AdjustAboutMetrics(v);
        return v;
    }

    public SelectLanguage getChangeLanguage() {
		// Unlike getWordAdjust, this returns a new instance on every call.
		return new SelectLanguage(mLayoutInflater);
	}

    public Object getSearchBar() {
        return null;
    }

    public WordAdjust getWordAdjust() {
        // Created on the first request and reused afterwards.
        if(null == mWordAdjust)
            mWordAdjust = new WordAdjust(mLayoutInflater);
        return mWordAdjust;
    }

    public void doHide() {
    }
}
