/*
 * Shows the engine's search results on a pad of nine candidate buttons with previous and next
 * paging, plus a strip of filter buttons that can be paged with a "more" button. The constructor
 * looks up the three view groups and wires their buttons. BeginListen inserts them into the input
 * view and draws the first state. After that, the engine's OnCandidateUpdated and
 * OnCandidateCleared callbacks and the user's clicks redraw through setupCandidate and
 * setupFilter, sharing mCurrentPage, mFilterBeginIndex, mFilters, mMoreButton and drawMore.
 * EndListen detaches the views and clears mEngine, so clicks that reach the engine need
 * BeginListen to have run first.
 */
package com.daltedex.smartinput.ui;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.driver.BihuaListener;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Engine.ICandidateListener;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.ui.control.FilterComparator;

import java.util.Arrays;
import java.util.List;
import com.daltedex.smartinput.engine.Language;

public class CandidateWidget implements OnClickListener, ICandidateListener {

	/**
	 * Fixed at nine slots; page arithmetic throughout uses page * 9 + slot to map a button back to
	 * its index in the search result.
	 */
	private Button mCandidateButton[] = new Button[9];

	
	private ViewGroup mInputFrame;
	private android.widget.Button mPrePageButton;
	private android.widget.Button mNextPageButton;
	private android.widget.Button mPageCountWidget;
	private LinearLayout mFilterWidget;

	private Engine mEngine;
	private ViewGroup mKeyPad;
	private ViewGroup mButtonPad;
	private ViewGroup mTabPad;
	private int mCurrentPage;
	private SearchResult mCandidate;
	private List<String> mFilters;
	private android.widget.Button mMoreButton;
	/**
	 * Index in mFilters of the first filter drawn in the strip; 0 means the first page of filters.
	 */
	private int mFilterBeginIndex;
	private String mSelectedFilter;
	/**
	 * True when the last setupFilter call ended the strip with the "more" button, so that child is
	 * not counted as a filter.
	 */
	private boolean drawMore;
	private int mSavedFastCandidateVisiablity[];
	private View mFastCandidateFrame;

	public CandidateWidget(WidgetManager wm) {
		mInputFrame = (ViewGroup) wm.getInputView();
		mFastCandidateFrame = wm.getFastCandidateFrame();
		ViewGroup parts[] = wm.getCandidateWidgetParts();
		setupWidget(parts[0], parts[1], parts[2]);
	}

	/**
	 * Rebuilds the filter strip from filters starting at mFilterBeginIndex, fitting as many
	 * buttons as the strip's width allows. Each button's tag keeps the raw filter string, which
	 * onClick passes to the engine, while its text has the first character upper-cased for the
	 * current language. The filter equal to selectedFilters, ignoring case, gets the
	 * default-candidate background state. An empty or null list leaves the strip empty.
	 */
	private void setupFilter(List<String> filters, String selectedFilters) {
		if (mFilterWidget != null) {
			mFilterWidget.removeAllViews();
			if (Engine.getInst().getContext() instanceof InputMethodService) {
				((InputMethodService) Engine.getInst().getContext())
						.setCandidatesViewShown(true);
			}
			if (filters == null || filters.size() == 0)
				return;

			mFilterWidget.removeAllViews();
			drawMore = false;
			// Before the first layout pass the strip has no width, so the root view is measured to
			// get a usable measured width.
			if (mFilterWidget.getWidth() == 0
					&& mFilterWidget.getMeasuredWidth() == 0) {
				mFilterWidget.getRootView().measure(0, 0);
			}
			int width = mFilterWidget.getWidth();
			if (width == 0)
				width = mFilterWidget.getMeasuredWidth();

			StringBuilder sb = new StringBuilder();
			
			// Later pages reserve room for the "more" button kept from the first page, whose
			// measured width is the starting offset.
			if(mFilterBeginIndex != 0){
				int beginPos = mMoreButton.getMeasuredWidth();
				
				for (int i = mFilterBeginIndex; i < filters.size(); i++) {
					LinearLayout.LayoutParams lp;

					android.widget.Button b = new android.widget.Button(mFilterWidget.getContext());
					b.setBackgroundResource(R.drawable.fast_candidate);

					lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT);

					b.setLayoutParams(lp);
					b.setTextSize(20);
					b.setMinWidth(mEngine.getContext().getResources().getDimensionPixelSize(R.dimen.min_candidate_width));
					b.setDuplicateParentStateEnabled(false);
					sb.setLength(0);

					String s = filters.get(i);
					sb.append(Keycode.toUpperCase(s.charAt(0),
							Engine.getInst().getLanguage()));
					if (s.length() > 1) {
						sb.append(s.substring(1));
					}
					b.setText(sb.toString());

					b.setTextColor(mFilterWidget.getContext().getResources()
							.getColor(R.color.candidate_font_color));
					b.setTag(s);
					if (s.equalsIgnoreCase(selectedFilters)) {
						b.getBackground().setState(
								new int[] { R.attr.state_default_candidate });
					}

					b.measure(0, 0);
					// The first filter on a page is always added, even if it alone overflows, so
					// each page shows at least one filter and paging moves forward.
					if (i == mFilterBeginIndex) {
						mFilterWidget.addView(b);
						b.setOnClickListener(this);
						beginPos += b.getMeasuredWidth();
						continue;
					}
					if (beginPos + b.getMeasuredWidth() > width) {
						break;
					}
					mFilterWidget.addView(b);
					b.setOnClickListener(this);
					beginPos += b.getMeasuredWidth();
				}
				// the more button is always shown here so paging can wrap back to the first filters
				mFilterWidget.addView(mMoreButton);
				drawMore = true;
				return;
			}
			// First page: filters are added left to right until the next one would not fit, and
			// only then is a new "more" button created.
			int beginPos = 0;
			int h = mEngine.getContext().getResources()
					.getDimensionPixelSize(R.dimen.fast_candidate_height);
			for (int i = mFilterBeginIndex; i < filters.size(); i++) {
				LinearLayout.LayoutParams lp;

				lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, h);
				android.widget.Button b = new android.widget.Button(mFilterWidget.getContext());
				b.setBackgroundResource(R.drawable.fast_candidate);

				b.setTextSize(20);
				b.setMinWidth(mEngine.getContext().getResources().getDimensionPixelSize(R.dimen.min_candidate_width));
				b.setDuplicateParentStateEnabled(false);
				sb.setLength(0);

				String s = filters.get(i);
				sb.append(Keycode.toUpperCase(s.charAt(0),
						Engine.getInst().getLanguage()));
				if (s.length() > 1) {
					sb.append(s.substring(1));
				}
				b.setText(sb.toString());

				b
						.setTextColor(mFilterWidget.getContext().getResources()
								.getColor(R.color.candidate_font_color));
				b.setTag(s);
				if (s.equalsIgnoreCase(selectedFilters)) {
					b
							.getBackground()
							.setState(
									new int[] { R.attr.state_default_candidate });
				}

				b.measure(0, 0);
				// beginPos is still 0 only for the first button, which is added unconditionally
				// for the same reason as on later pages.
				if (beginPos == 0) {
					mFilterWidget.addView(b, lp);
					b.setOnClickListener(this);
					b.measure(0, 0);
					beginPos += b.getMeasuredWidth();
					continue;
				}
				if (beginPos + b.getMeasuredWidth() > width) {
					android.widget.Button more = new android.widget.Button(mFilterWidget.getContext());
					more.setBackgroundResource(R.drawable.candidate_right);
					more.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.MATCH_PARENT));
					more.measure(0, 0);
					// drop filters from the end until the more button fits
					while (mFilterWidget.getChildCount() > 1 && beginPos + more.getMeasuredWidth()
							+ more.getCompoundPaddingLeft()
							+ more.getCompoundPaddingRight() > width) {
						View match = mFilterWidget.getChildAt(mFilterWidget
								.getChildCount() - 1);
						mFilterWidget.removeViewAt(mFilterWidget
								.getChildCount() - 1);
						beginPos -= match.getMeasuredWidth();
					}

					mFilterWidget.addView(more, lp);
					drawMore = true;
					// The new button replaces mMoreButton, so the later-page branch and onClick
					// refer to this instance.
					mMoreButton = more;

					mMoreButton.setOnClickListener(this);
					break;
				}
				mFilterWidget.addView(b, lp);
				b.setOnClickListener(this);
				b.measure(0, 0);
				beginPos += b.getMeasuredWidth();
			}

		}
	}

	/**
	 * Empty state: every candidate is hidden and the page buttons stay visible but lose their
	 * click listeners, so paging does nothing.
	 */
	private void setupNullCandidate() {
		
		for (int i = 0; i < 9; i++) {
			mCandidateButton[i].setVisibility(View.INVISIBLE);
		}
		mPageCountWidget.setText("0/0");
		mPrePageButton.setVisibility(View.VISIBLE);
		mNextPageButton.setVisibility(View.VISIBLE);
		mPrePageButton.setOnClickListener(null);
		mNextPageButton.setOnClickListener(null);
	}

	/**
	 * Draws page mCurrentPage of mCandidate into the nine buttons, stopping at the first null
	 * item. next ends as the index after the last item shown.
	 */
	private void setupCandidate() {
		if (mCandidate.hasCandidate()) {

			int start = mCurrentPage * 9;
			int next = start;
			for (int i = start; i < start + 9; i++) {
				ICandidateItem item = mCandidate.get(i);
				if (item == null)
					break;
				mCandidateButton[i - start].setText(item.getWord());
				// Chinese-category words of four characters or fewer get the large text size. All
				// others get the small one.
				if(item.getWord().length() <= 4 && Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS){
					mCandidateButton[i - start].setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.candidate_big_textsize));
				}else
				mCandidateButton[i - start].setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.candidate_small_textsize));
				mCandidateButton[i - start].setVisibility(View.VISIBLE);
				next++;
			}

			// Hides the unused slots on a short page. Example: page 1 with 13 results gives start
			// 9 and next 13, so length is 4 and buttons 4 to 8 are hidden. On a full page length
			// is 0, and the i > 0 test skips the loop.
			int length = next % 9;
			for (int i = length; i > 0 && i < 9; i++) {
				mCandidateButton[i].setVisibility(View.INVISIBLE);
			}

			String text = "";
			// Shows only the one-based current page number, not a page total.
			text += mCurrentPage + 1;
			mPageCountWidget.setText(text);
			mPageCountWidget.setTextColor(0xffffffff);
			// Previous is only clickable after the first page. Next is only clickable while isEnd
			// reports more results after next, which is the only upper bound on mCurrentPage.
			if (mCurrentPage == 0){
				mPrePageButton.setOnClickListener(null);
			}
			else {
				mPrePageButton.setSoundEffectsEnabled(false);
				mPrePageButton.setOnTouchListener(Engine.getInst().getHandlerFactory().createKeyFeedbackHandler());
				mPrePageButton.setOnClickListener(this);
			}
			if (mCandidate.isEnd(next)){
				mNextPageButton.setOnClickListener(null);
			}
			else {
				mNextPageButton.setSoundEffectsEnabled(false);
				mNextPageButton.setOnTouchListener(Engine.getInst().getHandlerFactory().createKeyFeedbackHandler());
				mNextPageButton.setOnClickListener(this);
			}
			mPrePageButton.setVisibility(View.VISIBLE);
			mNextPageButton.setVisibility(View.VISIBLE);

		} else
			setupNullCandidate();
	}

	/**
	 * Looks up the candidate buttons, filter strip and paging buttons by id in the three view
	 * groups. The bihua listener is attached only if the setting is on when this runs. Both delete
	 * buttons send the same KEYCODE_DEL key to the engine. The tab pad's BackSpace is optional,
	 * but the button pad's Back is assumed to exist.
	 */
	private void setupWidget(ViewGroup tabPad, ViewGroup keyPad,
			ViewGroup buttonPad) {
		mTabPad = tabPad;

		mKeyPad = keyPad;

		mButtonPad = buttonPad;

		mCandidateButton[0] = (Button) mKeyPad.findViewById(R.id.Candidate1);
		mCandidateButton[1] = (Button) mKeyPad.findViewById(R.id.Candidate2);
		mCandidateButton[2] = (Button) mKeyPad.findViewById(R.id.Candidate3);
		mCandidateButton[3] = (Button) mKeyPad.findViewById(R.id.Candidate4);
		mCandidateButton[4] = (Button) mKeyPad.findViewById(R.id.Candidate5);
		mCandidateButton[5] = (Button) mKeyPad.findViewById(R.id.Candidate6);
		mCandidateButton[6] = (Button) mKeyPad.findViewById(R.id.Candidate7);
		mCandidateButton[7] = (Button) mKeyPad.findViewById(R.id.Candidate8);
		mCandidateButton[8] = (Button) mKeyPad.findViewById(R.id.Candidate9);

		mFilterWidget = (LinearLayout) mTabPad.findViewById(R.id.FilterWidget);

		mPageCountWidget = (android.widget.Button) mButtonPad.findViewById(R.id.PageCount);

		mPrePageButton = (android.widget.Button) mButtonPad.findViewById(R.id.PreviousPage);

		mNextPageButton = (android.widget.Button) mButtonPad.findViewById(R.id.NextPage);

		for (int i = 0; i < 9; i++) {
			mCandidateButton[i].setOnClickListener(this);
			if (SettingsManager.getInstance().isBihuaFilter())
				mCandidateButton[i].setListener(Button.STYLE_BIHUA,
						new BihuaListener());
		}

		View b = mTabPad.findViewById(R.id.BackSpace);
		if (b != null) {
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Engine.getInst().input(
							new InputKey(Keycode.KEYCODE_DEL, '\0',
									false, false, false));
				}
			});
		}

		b = mButtonPad.findViewById(R.id.Back);
		b.setSoundEffectsEnabled(false);
		b.setOnTouchListener(Engine.getInst().getHandlerFactory().createKeyFeedbackHandler());
		b.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Engine.getInst().input(
						new InputKey(Keycode.KEYCODE_DEL, '\0',
						false, false, false));
			}
		});

	}

	/**
	 * Dispatches by identity first: previous and next pages, then the "more" button, then any view
	 * tagged with a filter string, and finally the nine candidate buttons.
	 */
	public void onClick(View v) {
		if (v == mPrePageButton) {
			mCurrentPage--;
			if (mCurrentPage < 0)
				mCurrentPage = 0;
			setupCandidate();
			return;
		} else if (v == mNextPageButton) {
			mCurrentPage++;
			setupCandidate();
			return;
		} else if (v == mMoreButton) {
			// Children minus the "more" button is the count of filters shown. Example: begin 0
			// with 3 filters plus "more" gives 4 children, so the next page starts at 3. Past the
			// end it wraps to 0.
			int begin = mFilterBeginIndex + mFilterWidget.getChildCount() - 1;
			if (begin >= mFilters.size())
				begin = 0;
			mFilterBeginIndex = begin;
			setupFilter(mFilters, mSelectedFilter);
			return;
		} else if (v.getTag() instanceof String) {
			// Choosing a filter asks the engine to narrow the candidates, then redraws from page
			// 0.
			mEngine.filterCandidate((String) v.getTag());

			mCurrentPage = 0;
			setupCandidate();
			return;
		} else {
			for (int i = 0; i < 9; i++) {
				if (mCandidateButton[i] == v) {
					// Selecting a candidate resets both the filter paging and the candidate page
					// before redrawing.
					mFilterBeginIndex = 0;
					mEngine.selectCandidate(mCandidate
							.get(mCurrentPage * 9 + i), false);
					mCurrentPage = 0;
					setupCandidate();
					return;
				}
			}
		}
	}

	/**
	 * Adds the key pad and button pad beside the layout's KeyboardPad and ButtonPad placeholders,
	 * reusing their layout params. The key pad skips the params when the keyboard subtype is 5.
	 * For pinyin, zhuyin and handwriting, the tab pad takes the fast candidate frame's layout
	 * params and the frame is hidden, which EndListen undoes.
	 */
	public void BeginListen(Engine engine) {
		mEngine = engine;

		View view = mInputFrame.findViewById(R.id.KeyboardPad);
		ViewGroup parent = (ViewGroup) view.getParent();
		if(engine.getLanguage().getCurrentKeyboard().getSubType() == 5){
			parent.addView((View) mKeyPad);
		}else
		parent.addView((View) mKeyPad, view.getLayoutParams());

		
		view = mInputFrame.findViewById(R.id.ButtonPad);
		parent = (ViewGroup) view.getParent();
		parent.addView((View) mButtonPad, view.getLayoutParams());
		
		
		if (engine.getLanguage().getType() == Language.TYPE_CHS_PINYIN||engine.getLanguage().getType()== Language.TYPE_CHT_ZHUYIN){
			view = mFastCandidateFrame;
			parent = (ViewGroup) view.getParent();
			parent.addView((View) mTabPad, view.getLayoutParams());

			view.setVisibility(View.INVISIBLE);
			
		}
		if (engine.getLanguage().getType() == Language.TYPE_CHS_HANDWRITE) {
			view = mFastCandidateFrame;
			parent = (ViewGroup) view.getParent();
			parent.addView((View) mTabPad, view.getLayoutParams());
			
			view.setVisibility(View.INVISIBLE);
		}

		// Resets the background state of every button, so no pad shows a stale pressed highlight
		// from a previous session.
		clearPressStatus(mButtonPad);
		
		clearPressStatus(mKeyPad);
		
		clearPressStatus(mTabPad);

		if (engine.hasCandidate()) {
			mCandidate = mEngine.getLastSearchResult();
			mCurrentPage = 0;
			mFilters = mCandidate.getFilters();
			sortFilters();
			mSelectedFilter = mCandidate.getSelectedFilter();
			setupCandidate();
			int end = 0;
			// indexOf returns -1 for a missing filter, giving 0, so the loop below runs once.
			int selectedIndex = mFilters == null ? 0 : mFilters.indexOf(mSelectedFilter)+1;
			// page through the filters until the selected one is visible
			do{
				mFilterBeginIndex = end;
				setupFilter(mFilters, mSelectedFilter);
				end = mFilterBeginIndex + mFilterWidget.getChildCount();
				if (drawMore)
					end--;
			}while (end < selectedIndex);

		} else {
			setupNullCandidate();
			if (engine.getLanguage().getType() == Language.TYPE_CHS_PINYIN||engine.getLanguage().getType()== Language.TYPE_CHT_ZHUYIN){
				setupNullFilter();
			}
		}

	}

	private void setupNullFilter() {
		if (Engine.getInst().getContext() instanceof InputMethodService) {
			((InputMethodService) Engine.getInst().getContext())
					.setCandidatesViewShown(true);
		}
		mFilterWidget.removeAllViews();
	}
	
	

	/**
	 * Recurses through view groups and clears the drawable state of each android.widget.Button it
	 * finds.
	 */
	private void clearPressStatus(View v) {
		if(v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			
			int cnt = vg.getChildCount();
			for (int i = 0; i < cnt; i++)
				clearPressStatus(vg.getChildAt(i));
		}
		else if (v instanceof android.widget.Button) {
			android.widget.Button b = (android.widget.Button)v;	
			b.getBackground().setState(new int[] {});
		}
	}

	/**
	 * Detaches each pad only if it is attached, so calling this twice does nothing more. The fast
	 * candidate frame is made visible again only when the tab pad had been inserted.
	 */
	public void EndListen(Engine engine) {

		if (mKeyPad.getParent() != null) {
			((ViewGroup) mKeyPad.getParent())
					.removeView((View) mKeyPad);
		}

		if (mTabPad.getParent() != null) {
			((ViewGroup) mTabPad.getParent())
					.removeView((View) mTabPad);
			mFastCandidateFrame.setVisibility(View.VISIBLE);
		}

		if (mButtonPad.getParent() != null) {
			((ViewGroup) mButtonPad.getParent()).removeView((View) mButtonPad);
		}
		

		if (Engine.getInst().getContext() instanceof InputMethodService) {
			((InputMethodService) Engine.getInst().getContext())
					.setCandidatesViewShown(true);
		}

		drawMore = false;
		mEngine = null;
	}

	/**
	 * Hides all candidates and disables paging, then redraws the filter strip from the engine's
	 * last result with its selected filter.
	 */
	@Override
	public void OnCandidateCleared() {
		for (int i = 0; i < 9; i++) {
			mCandidateButton[i].setVisibility(View.INVISIBLE);
		}
		mPageCountWidget.setText("0/0");
		mPrePageButton.setOnClickListener(null);
		mNextPageButton.setOnClickListener(null);
		mCandidate = Engine.getInst().getLastSearchResult();
		mFilters = mCandidate.getFilters();
		setupFilter(mFilters, mCandidate.getSelectedFilter());
	}

	@Override
	public void OnCandidateUpdated(SearchResult data) {
		mCurrentPage = 0;

		mCandidate = data;
		// Compared by reference, so the same list object is not sorted again. A new list is sorted
		// in place before drawing.
		if (mFilters != data.getFilters()) {
			mFilters = data.getFilters();
			sortFilters();
		}
		mSelectedFilter = data.getSelectedFilter();
		// Without a selected filter the strip starts again at its first page. Otherwise the
		// current filter page is kept.
		if (data.getSelectedFilter() == null)
			mFilterBeginIndex = 0;

		setupCandidate();
		setupFilter(mFilters, data.getSelectedFilter());
	}

	/**
	 * Sorts with FilterComparator, then writes the order back into the same list by clearing and
	 * re-adding. This changes the list object held by the search result.
	 */
	private void sortFilters() {
		if(mFilters != null){
			String filterlist[] = mFilters.toArray(new String[0]);
			Arrays.sort(filterlist, FilterComparator.getInstance());
			mFilters.clear();
			for(int i = 0 ; i < filterlist.length ; i++)
				mFilters.add(filterlist[i]);
		}
	}

}
