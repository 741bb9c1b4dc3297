/*
 * Lays out a row of candidate buttons in the engine's fast candidate frame, filling it with as
 * many search results as fit and leaving room for a more button when results remain. BeginListen
 * puts the buttons into the frame and syncs with the engine's last result, OnCandidateUpdated and
 * OnCandidateCleared rebuild the row on each change, and EndListen takes the buttons out again.
 * For a western language with pending input, slot 0 shows the composition string instead of a
 * result, and clicking it goes to a composition handler. mDisplayedCandidateCount links the layout
 * pass to updateMoreButton, which shows the more button only while results lie past that count.
 */
package com.daltedex.smartinput.ui;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.Language;

public class FastCandidateWidget implements Engine.ICandidateListener
{
	/**
	 * Fixed pool of 13 reusable buttons; a layout pass never grows it, and the last one doubles as
	 * an invisible spacer when the row overflows.
	 */
	protected CandidateButton[] mButtons = new CandidateButton[13];
	/**
	 * Number of real search results on screen, not counting the evidence slot; updateMoreButton
	 * passes it to isEnd to decide whether more results exist.
	 */
	protected int mDisplayedCandidateCount = 0 ;
	protected Button mMoreButton;
	/**
	 * Pixel width kept free at the row's end for the more button.
	 */
	protected int mMoreWidth;
	public FastCandidateWidget(){
		for (int i = 0; i < mButtons.length ; i ++ )
		{
			mButtons[i] = new CandidateButton(Engine.getInst().getContext());
			((CandidateButton)mButtons[i]).setBackgroundResource(R.drawable.fast_candidate);
			((CandidateButton)mButtons[i]).setTextColor(Color.BLACK);
			((CandidateButton)mButtons[i]).setMinWidth(Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.min_candidate_width));
			mButtons[i].setVisibility(View.GONE);
		}
		mMoreWidth = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.fast_candidate_close_width);
	}
	
	public void OnCandidateCleared() {
		WidgetManager wm = Engine.getInst().getWidgetManager();
		for (int i = 0; i < mButtons.length ; i ++) {
			mButtons[i].setVisibility(View.GONE);
			mButtons[i].clearAllActions();
		}
		if( isShowEvidence()){
			wm.getFastCandidateFrame().setVisibility(View.VISIBLE);
			// Only slot 0 is used here, showing the composition string with both the default and
			// last background states since it is the row's sole button.
			mButtons[0].setText(Engine.getInst().getInputContext().getDisplayString());
			mButtons[0].setOnClickListener(Engine.getInst().getHandlerFactory().createInputCompositionHandler());
			mButtons[0].setVisibility(View.VISIBLE);
			mButtons[0].getBackground().setState(new int[]{R.attr.state_default_candidate, android.R.attr.state_last});
			((TouchPalIME)Engine.getInst().getContext()).setCandidatesViewShown(true);
		}
        updateMoreButton();
	}

	public void OnCandidateUpdated(SearchResult data) {
		mDisplayedCandidateCount = 0 ;
		if( data.hasCandidate() ){
			((TouchPalIME)Engine.getInst().getContext()).setCandidatesViewShown(true);
			WidgetManager wm = Engine.getInst().getWidgetManager();
			View mFrame = wm.getFastCandidateFrame();
	        mFrame.setVisibility(View.VISIBLE);
	        // the frame may not be laid out yet, so its width can still be 0
	        int frame_width = mFrame.getWidth();
	        if (frame_width == 0) 
	        {
	          frame_width = mFrame.getMeasuredWidth();
	          if (frame_width == 0)
	          {
	            // Measuring the root with 0,0 (unspecified mode) gives the frame a natural width
	            // to work with before its first layout.
	            mFrame.getRootView().measure(0, 0);
	            frame_width = mFrame.getMeasuredWidth();
	          }
	        }
	        int width = 0;
	        int candidate_count = 0;
	        boolean show_evidence = isShowEvidence();
	        // The loop runs while results remain, but also runs once at the evidence position when
	        // that slot is shown, so the composition string appears even if no result is taken on
	        // that pass.
	        for( int i = 0 ; !data.isEnd(candidate_count) || (show_evidence && i == getEvidencePosition()) ; i ++ ){
	        	CandidateButton b = (CandidateButton)mButtons[i];
	        	b.clearAllActions();
	        	if( i == getEvidencePosition() && show_evidence ){
	        		b.setText(Engine.getInst().getInputContext().getDisplayString());
	        		b.setOnClickListener(Engine.getInst().getHandlerFactory().createInputCompositionHandler());
	        	}else{
	        		ICandidateItem item = data.get(candidate_count++);
					b.setCandidateItem(item);
					if( Engine.getInst().hasAssociateWords(item) ){
						b.setHasAssociateWords();
						b.setListener(CandidateButton.STYLE_SLIDEDOWN, Engine.getInst().getHandlerFactory().createAssociateHandler());
					}else{
						b.clearHasAssociateWords();
					}
					b.setOnClickListener(Engine.getInst().getHandlerFactory().createSelectCandidateHandler());
	        	}
	        	// Unconstrained measure gives the button's natural width for the fit test below.
	        	b.measure(0,0);
				int current_w = b.getMeasuredWidth();
				if( width + current_w > frame_width ){
					//exceed, remove this candidate and all after it
					for( int j = i ; j < mButtons.length; j ++ ){
						mButtons[j].setVisibility(View.GONE);
					}
					// Back off whole buttons until the more button fits, e.g. frame 480, more 60,
					// three buttons of 150 give 450; the fourth overflows, 30 left is under 60, so
					// the third is dropped, leaving 180.
					while( frame_width - width < mMoreWidth ){
						i -- ; //try to remove a candidate item
						width -= mButtons[i].getMeasuredWidth();
						mButtons[i].setVisibility(View.GONE);
						mDisplayedCandidateCount -- ;
					}
					
					// The button now ending the row takes the last-item background state.
					if (i > 0) {
						mButtons[i-1].getBackground().setState(new int[]{android.R.attr.state_last});
					}
					
					if (frame_width - width > mMoreWidth ) {
						// The pool's final button turns into an invisible spacer for the leftover
						// width minus the more button; with 180 left and 60 reserved it gets a
						// minimum width of 120.
						mButtons[mButtons.length-1].setMinWidth(frame_width-width-mMoreWidth);
						mButtons[mButtons.length-1].setVisibility(View.INVISIBLE);
					}
					
					updateMoreButton();
					
					return ;
				}
				//not exceed, go on
	        	int[] states = new int[]{0,0,0} ;
	        	int ptr = 0 ;
	        	if( i == 0 && Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN && Engine.getInst().getInputContext().hasInput() ){
	        		states[ptr++] = android.R.attr.state_first ;
	        	}
	        	// Count of 1 means this button holds the first real result; it gets the default
	        	// state for CHS, or for western input when it is not the evidence slot.
	        	if( candidate_count == 1 ){
	        		if( Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS ){
	        			states[ptr++] = R.attr.state_default_candidate ;
	        		}else if( i != getEvidencePosition() && show_evidence ){
	        			states[ptr++] = R.attr.state_default_candidate ;
	        		}
	        	}
	        	if( data.isEnd(candidate_count) ){
	        		states[ptr++] = android.R.attr.state_last ;
                    // Hides stale buttons from an earlier, longer result; this also hides b, which
                    // is shown again just below.
                    for( int j = i ; j < mButtons.length; j ++ )
                    {
                        mButtons[j].setVisibility(View.GONE);
                    }
	        	}
	        	b.getBackground().setState(states);
                b.setVisibility(View.VISIBLE);	
	        	width += current_w ;
                // The evidence slot is not a result, so it is left out of the count used for the
                // more button.
                if( !(i == getEvidencePosition() && show_evidence) ){
                    mDisplayedCandidateCount ++;
                }
	        }
	        updateMoreButton();
		}else{
			OnCandidateCleared();
		}
	}
	protected boolean isShowEvidence() {
		if( Engine.getInst().getLanguage() == null ){
			return false ;
		}
    	// Evidence is shown only for a western language with input pending; a null language means
    	// none.
    	return Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN && Engine.getInst().getInputContext().hasInput();
	}
	public void BeginListen( Engine engine ) {
		WidgetManager wm = Engine.getInst().getWidgetManager();
		ViewGroup mFrame = (ViewGroup)wm.getFastCandidateFrame();
        if( mFrame != null ){
        	// The more button is looked up before removeAllViews, since afterwards it is no longer
        	// a child of the frame to be found.
        	mMoreButton = (Button) mFrame.findViewById(R.id.DisplayFullCandidate);
        	mFrame.removeAllViews();
            for (int i = 0; i < mButtons.length; i++)
            {
                mFrame.addView(mButtons[i], new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
            }
            // Re-added after all candidate buttons so it stays at the row's end with its fixed
            // reserved width.
            mFrame.addView(mMoreButton, new LinearLayout.LayoutParams(
                mMoreWidth, LayoutParams.FILL_PARENT));
        }
        if( Engine.getInst().hasCandidate() ){
        	OnCandidateUpdated(Engine.getInst().getLastSearchResult());
        }else{
        	OnCandidateCleared();
        }
	}

	/**
	 * Only the candidate buttons are removed; the more button stays in the frame.
	 */
	public void EndListen( Engine engine ) {
		WidgetManager wm = Engine.getInst().getWidgetManager();
		ViewGroup mFrame = (ViewGroup)wm.getFastCandidateFrame();
        if( mFrame != null ){
            for (int i = 0; i < mButtons.length; i++)
            {
            	mFrame.removeView(mButtons[i]);
            }
        }
        mDisplayedCandidateCount = 0 ;
	}
	
    public void updateMoreButton()
    {
      if (mMoreButton != null)
      {
        // Visible only when the last result has items beyond those laid out, e.g. 4 shown of 10.
        if (Engine.getInst().hasCandidate()
            && !Engine.getInst().getLastSearchResult().isEnd(mDisplayedCandidateCount))
        {
          mMoreButton.setVisibility(View.VISIBLE);
        }
        else
        {
          mMoreButton.setVisibility(View.GONE);
        }
      }
    }
    
    /**
     * Slot index of the evidence button, fixed at 0 here; the layout loop and background state
     * rules compare against it.
     */
    protected int getEvidencePosition(){
    	return 0 ;
    }
}
