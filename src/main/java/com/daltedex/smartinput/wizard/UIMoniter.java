/*
 * A shared hub between keyboard views and the tutorial: views ask isActionValid before acting and
 * report through onAction, and the hub fans these out to the registered verifiers and listeners.
 * It also remembers the input view and its root, so that callers can locate a button by id or main
 * text, or a candidate through a provider, as a Rect in window coordinates. setInputView must be
 * called before any findButton lookup can succeed, since every search starts from the stored root
 * view.
 */
package com.daltedex.smartinput.wizard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartinput.ui.control.Button;

import java.util.ArrayList;

public class UIMoniter {
	public static final boolean DEBUG = Wizard.DEBUG;
	public static final String TAG = "moniter";

	public interface IActionListener {
		public boolean onAction(View v, int action);
		public boolean isActive();
	}
	public interface IActionVerifier {
		public boolean isActionValid(View v, int action);
		public boolean isActive();
	}
	
	public interface IActionProviderText {
		public Rect findTextLocation(String text);
	}
	
	/**
	 * Created lazily by getInst; the private constructor means every caller shares this one
	 * instance and its registered lists.
	 */
	private static UIMoniter sInst = null;
	
    private UIMoniter() {}
   
    public static UIMoniter getInst() {    
        if (sInst == null) {        
            sInst = new UIMoniter();        
        }        
        return sInst;    
    }

    ArrayList<IActionVerifier> mActionVerifiers = new ArrayList<IActionVerifier>();
    ArrayList<IActionListener> mActionListeners = new ArrayList<IActionListener>();    
    View mRootView;
    View mInputView;
	
    public void addActionVerifier(IActionVerifier verifier) {
    	mActionVerifiers.add(verifier);
    }
    
    public void removeActionVerifier(IActionVerifier verifier) {
    	mActionVerifiers.remove(verifier);
    }
    
    public void addActionListener(IActionListener listener) {
    	mActionListeners.add(listener);
    }
    
    public void removeActionListener(IActionListener listener) {
    	mActionListeners.remove(listener);
    }

    IActionProviderText mCandidateProvider;
    public void setCandidateProvider(IActionProviderText provider) {
    	mCandidateProvider = provider;
    }
    
	/**
	 * Acts as a veto: the first active verifier that rejects the action makes the result false,
	 * and inactive verifiers are skipped, so an empty list accepts everything.
	 */
	public boolean isActionValid(View v, int action) {
		for (IActionVerifier verifier: mActionVerifiers) {
			if (verifier.isActive() && ! verifier.isActionValid(v, action))
				return false;
		}
		return true;
	}
	
	/**
	 * Every active listener is notified in registration order, and their return values are
	 * ignored, so this always reports true.
	 */
	public boolean onAction(View v, int action) {
		for (IActionListener listener: mActionListeners) {
			if (listener.isActive())
				listener.onAction(v, action);
		}
		return true;
	}
	
	/**
	 * A null view clears the input view but keeps the previous root view, so button lookups still
	 * search the old tree.
	 */
	public void setInputView(View v) {
		mInputView = v;
		if (v != null)
			mRootView = v.getRootView();
	}
	
	public View getInputView() {
		return mInputView;
	}
	
	public View getRootView() {
		return mRootView;
	}

	public Rect findButton(int id) {
		if (mRootView == null || !(mRootView instanceof ViewGroup))
			return null;
		return findButton((ViewGroup)mRootView, id);
	}
	public Rect findButton(ViewGroup vg, int id) {
		View v = vg.findViewById(id);
		if (v != null)
			return getRect(v);
		return null;
	}
	
	public Rect findButton(String mainText) {
		if (mRootView == null || !(mRootView instanceof ViewGroup))
			return null;
		return findButton((ViewGroup)mRootView, mainText);
	}
	
	/**
	 * A depth-first search over the children of vg, not vg itself, that returns the first Button
	 * whose main text equals mainText ignoring case; a Button whose text does not match is not
	 * searched further.
	 */
	public Rect findButton(ViewGroup vg, String mainText) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = vg.getChildAt(i);
			if (v instanceof Button) {
				String text = ((Button)v).getMainText();
				if (text != null && text.equalsIgnoreCase(mainText))
					return getRect(v);
			} else if (v instanceof ViewGroup) {
				Rect rect = findButton((ViewGroup)v, mainText);
				if (rect != null)
					return rect;
			}
		}
		return null;
	}
	
	public Rect findCandidateButton(String candidateText) {
		Rect r = null;
		if (mCandidateProvider != null)
			r = mCandidateProvider.findTextLocation(candidateText);
		return r;
	}
	
    /**
     * A view with no laid-out size forces a measure of the whole root tree, and the measured size
     * is used instead, with negative values clamped to 0. For a view at window position (10, 300)
     * that is 50 by 40, the result is Rect(10, 300, 60, 340).
     */
    protected Rect getRect(View v) {
    	if (mRootView == null)
    		return null;
    	// Zero specs measure the tree unspecified, so the measured sizes read below are filled in
    	// for a view that has not been laid out yet.
    	if (v.getWidth() <= 0 || v.getHeight() <= 0)
    		mRootView.measure(0, 0);
    	Rect rect = new Rect();
    	int[] locationRootView = new int[2];
    	mRootView.getLocationInWindow(locationRootView);
    	int[] location = new int[2];    	
    	v.getLocationInWindow(location);
    	// fall back to the measured size when the laid-out size is not available
    	int width = v.getWidth();
    	if (width <= 0) {
    		width = v.getMeasuredWidth();
    		if (width < 0)
    			width = 0;
    	}
    	int height = v.getHeight();
    	if (height <= 0) {
    		height = v.getMeasuredHeight();
    		if (height < 0)
    			height = 0;
    	}
    	rect.left = location[0];
    	rect.top = location[1];
    	rect.right = rect.left + width;
    	rect.bottom = rect.top + height;
    	return rect;
    }
}
