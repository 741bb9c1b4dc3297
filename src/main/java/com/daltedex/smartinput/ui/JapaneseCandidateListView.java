/*
 * Shows the engine's candidate results as a full-width scrolling list that replaces the keyboard
 * area while the engine is listening. BeginListen builds a RelativeLayout holding the list and a
 * back button, attaches it three levels above the keyboard pad, and takes the engine's last search
 * result. OnCandidateUpdated and OnCandidateCleared swap that result and reset the adapter. The
 * inner adapter packs candidates into rows by measured text width and records in StartPos where
 * each row starts, so rows can only be built in order from row 0. Tapping a candidate maps its
 * view id back to a candidate index and selects it, while tapping back tears the overlay down and
 * returns the engine to surface mode 1.
 */
package com.daltedex.smartinput.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.ui.control.Button;

public class JapaneseCandidateListView implements Engine.ICandidateListener
{
	/**
	 * Rebuilt on every BeginListen and detached again by EndListen.
	 */
	RelativeLayout layout; 
	private ViewGroup mInputFrame;
	private Context mContext;
	private ListView mList;
	private Engine mEngine;
	private SearchResult mCandidate;
	private Button backButton;
	private boolean mBusy = false;
	/**
	 * Overwritten by getCount each time it counts the candidates.
	 */
	private int totalCount = 0;
	/**
	 * The list and its adapter are created once here and reused across BeginListen/EndListen
	 * cycles; only the containing layout and back button are rebuilt each time.
	 */
	public JapaneseCandidateListView( WidgetManager wm )
	{
		mInputFrame = (ViewGroup) wm.getInputView();
		mContext = mInputFrame.getContext();
		mList = new ListView( mContext );
		mList.setBackgroundColor( Color.BLACK );
		
		CandidateAdapter adptor = new CandidateAdapter( mList.getContext() );
		mList.setAdapter( adptor );
		mList.setCacheColorHint( 0 );
		mList.setSelection( 0 );
	}

	@Override
	public void BeginListen(Engine engine) 
	{
		layout =  new RelativeLayout(mContext);
		View oldKeyPad = mInputFrame.findViewById( R.id.KeyboardPad );
		mInputFrame.findViewById( R.id.ButtonPad ); 
		// The overlay goes into the view three parents above the keyboard pad, so that ancestor
		// must be a ViewGroup.
		ViewGroup keyPadParent = (ViewGroup) oldKeyPad.getParent().getParent().getParent();
		keyPadParent.addView(layout);
		
		// getLayoutParams returns the pad's own params object, so setting its height and passing
		// it to addView gives the list the pad's placement at touchpal_height.
		ViewGroup.LayoutParams params = oldKeyPad.getLayoutParams();
		params.height = (int) Engine.getInst().getContext().getResources().getDimension(R.dimen.touchpal_height);
		layout.addView(mList,oldKeyPad.getLayoutParams());
		// EndListen runs first so the overlay is gone before the candidates view is shown and the
		// engine switches to surface mode 1.
		View.OnClickListener showKeyBoardHandle = new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				EndListen(Engine.getInst());
				((TouchPalIME)(Engine.getInst().getContext())).setCandidatesViewShown(true);
				Engine.getInst().changeSurfaceMode( 1, null, true);					
			}
		};
		
		// The back button is one half-qwerty key wide and is pinned to the top right, which is why
		// getView leaves that width free on row 0.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
	    		 mContext.getResources().getDimensionPixelSize(R.dimen.halfqwerty_key_width),
	    		 mContext.getResources().getDimensionPixelSize(R.dimen.halfqwerty_key_height));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backButton = new Button(mContext);
		backButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.key_fun_back_ctrl));
		backButton.setOnClickListener(showKeyBoardHandle);
		backButton.setLayoutParams(layoutParams);
		layout.addView(backButton, layoutParams);
		mEngine = engine;
		// Taking the last result here lets the list show current candidates without waiting for an
		// update callback.
		mCandidate = engine.getLastSearchResult();
		
		//reset and update the candidate list
		CandidateAdapter adptor = (CandidateAdapter) mList.getAdapter();
		// Row starts computed for an earlier result are no longer valid, so they are cleared
		// before the list redraws.
		adptor.update();
		
		mList.setSelection( 0 );
	}

	@Override
	public void EndListen(Engine engine) {
		// Each removal checks for a parent first, so calling EndListen again after a teardown does
		// not throw.
		if( mList.getParent() != null )
		{
			((ViewGroup)mList.getParent()).removeView( mList );
		}
		if( backButton.getParent() != null) {
			((ViewGroup)backButton.getParent()).removeView(backButton);
		}
		if( layout != null && layout.getParent() != null ) {
			((ViewGroup)layout.getParent()).removeView(layout);
		}
		if(  Engine.getInst().getContext() instanceof InputMethodService ) 
			((InputMethodService)Engine.getInst().getContext()).setCandidatesViewShown( true );
		mEngine = null;
	}

	@Override
	public void OnCandidateCleared() {
		// With no result, getCount returns 0 and the list empties.
		mCandidate = null;
		CandidateAdapter adptor = (CandidateAdapter) mList.getAdapter();
		adptor.update();	
		mList.setSelection( 0 );
	}

	@Override
	public void OnCandidateUpdated(SearchResult data) {
		mCandidate = data;
		CandidateAdapter adptor = (CandidateAdapter) mList.getAdapter();
		adptor.update();
		mList.setSelection( 0 );
	}
	/**
	 * Each adapter position is one line of candidate buttons, not one candidate.
	 */
	private class CandidateAdapter extends BaseAdapter implements View.OnClickListener
	{
		public CandidateAdapter(Context context) {
			mContext = context;
			textP.setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.fastcandidate_oth_textsize));
			textP.setTextAlign(Paint.Align.CENTER);
			minWidth = context.getResources().getDimensionPixelSize(R.dimen.min_candidate_width); 
			
			// -1 marks a row whose first candidate is not yet known; row 0 always starts at
			// candidate 0.
			for(int i=0;i<1000;i++)
			{
				StartPos[i] = -1;
			}
			StartPos[0] = 0;
		}
		
		public void update()
		{
			for(int i=0;i<1000;i++)
			{
				StartPos[i] = -1;
			}
			StartPos[0] = 0;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts candidates by probing get until it returns null, e.g. five items give 5.
			// Because this is a candidate count, positions past the last filled row render empty.
			if( mCandidate != null )
			{
				totalCount = 0;
				while(mCandidate.get(totalCount)!=null)
				{
					totalCount++;
				}
				return totalCount;
			}else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a candidate.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		// Fills one row with candidate buttons until the screen width is used up
		// and records where the next row starts.
		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			RelativeLayout lineView;
			if(convertView == null)
			{
				lineView = new RelativeLayout( mContext );
				lineView.setBackgroundColor( Color.BLACK );
			} else{
				lineView = (RelativeLayout)convertView;
				lineView.removeAllViews();
			} 
			
			// A row the previous row has not reached, or one past the end, has no start and
			// renders empty.
			if(StartPos[position] == -1)
			{
				return lineView;
			}
			
			int width = 0;
			int index = StartPos[position];
			
			Button prevCandBar = null; 
			while(true)
			{
				ICandidateItem candItem = mCandidate.get( index );
				if(candItem == null)
				{
					// Running out of candidates marks the next row as empty.
					StartPos[position+1] = -1;
					return lineView;
				}
				
				String data = candItem.getWord();
				Rect bounds = new Rect();
				textP.getTextBounds(data, 0, data.length(), bounds);
				int fastcandidate_oth_margen = 14;
				// Example: text 40 px wide gives 14*2+40 = 68; with minWidth 80 the button takes
				// 80 px.
				int c = fastcandidate_oth_margen*2+bounds.width();
				c = (c<minWidth)?minWidth:c;
				width += c;
				// The candidate that overflows is not placed here; it becomes the first candidate
				// of the next row.
				if(width > mContext.getResources().getDisplayMetrics().widthPixels)
					{StartPos[position+1] = index; return lineView;}
				// Row 0 also reserves the back button's width, since that button sits over the top
				// right of the list.
				if(position < 1)
				{
					if(width + mContext.getResources().getDimensionPixelSize(R.dimen.halfqwerty_key_width) > mContext.getResources().getDisplayMetrics().widthPixels)
					{
						StartPos[position+1] = index; return lineView;
					}
				}
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(prevCandBar == null)
				{
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				else
				{
					layoutParams.addRule(RelativeLayout.RIGHT_OF,prevCandBar.getId());
					layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				}
				Button candBar = new Button(mContext);
				// The id encodes the candidate index for onClick and lets the next button chain
				// RIGHT_OF it; candidate 3 gets 9530.
				candBar.setId(9527+index);
				int resId = R.drawable.key_btn_ctrl;
				candBar.setBackgroundDrawable(Engine.getInst().getContext().getResources().getDrawable(resId));
				candBar.setTextColor(Color.WHITE);
				candBar.setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.fastcandidate_oth_textsize));
				candBar.setText(candItem.getWord());
				candBar.setLayoutParams(layoutParams);
				candBar.setOnClickListener(this);
				candBar.setMinWidth(minWidth);
				candBar.setWidth(c);
				lineView.addView(candBar,layoutParams);
				prevCandBar = candBar;
				index++;
			}
		}
		
		@Override
		public void onClick(View src) {
		// Reverses the id offset from getView, e.g. id 9530 selects candidate 3.
		int index = src.getId() - 9527;
		mEngine.selectCandidate( mCandidate.get( index ), false );	
		}
		/**
		 * Holds one start index per row, 1000 rows in all.
		 */
		private int[] StartPos = new int[1000];
		private Context mContext;
		private Paint textP = new Paint();
		private int minWidth;
	}
}
