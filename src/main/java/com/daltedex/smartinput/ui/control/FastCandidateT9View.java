/*
 * Draws the input method's one-row candidate strip and routes touches on it to the engine. When
 * the engine reports a candidate change, updateDrawData lays out one page of the last search
 * result. Each item is sized to its text, and layout stops when the next item would not fit beside
 * the next-page arrow. With no candidates and no input, the strip instead shows a logo, three menu
 * buttons and a close button. The pressed field tracks the touched element from down through move
 * to up, and the release selects a candidate, runs a menu handler or turns the page. BeginListen
 * finds the filter column in the root view, and setupFilter fills it with sorted filter buttons,
 * skipping the rebuild when the list and selection are unchanged.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.utilities.IObjectCacheProvider;
import com.daltedex.smartinput.utilities.IObjectConstructor;
import com.daltedex.smartinput.utilities.ThresholdObjectCacheProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.daltedex.smartinput.engine.Language;

public class FastCandidateT9View extends View implements Engine.ICandidateListener {
	long longpressTimeOut;
	int height;
	int width;
	int padding;
	int minWidth;
	int moreWidth;
	/**
	 * Time of the last press, or of the last switch to another item while touching a candidate,
	 * from System.currentTimeMillis.
	 */
	long pressedTime;
	Drawable mBar;
	/**
	 * The CandButton or CandItem currently held down, or null when no press is tracked; set on
	 * ACTION_DOWN and cleared on up, cancel or any other action.
	 */
	IPressed pressed;
	Resources res;
	CandItemList mCandidates;
	CandButton mLogo;
	CandButton mNextPage;
	CandButton[] mMenus;
	CandButton mClose;
	/**
	 * Coordinates of the last ACTION_DOWN, so the close and next-page buttons fire only when both
	 * the press and the release land on them.
	 */
	private int downX;
	private int downY;
	/**
	 * Newline-separated labels from a string resource; setupButtons makes one SubView per line.
	 */
	private String FilterButtons;
	private LinearScrollView filterView;
	/**
	 * Looked up in BeginListen and may be null; it is made visible only while the filter column is
	 * shown.
	 */
	private View mTabPad;
	/**
	 * Last filter list and selection given to setupFilter, compared to skip rebuilding identical
	 * buttons; EndListen resets them so the next session rebuilds.
	 */
	private List<String> previousFilter;
	private String previousSelectedFilter;

	/**
	 * Top offset given to each candidate item that is moved next to its predecessor.
	 */
	private int mCachedCandidateItemTopMargin;

	/**
	 * Builds every child button from resources once, with the strip as wide as the screen in
	 * pixels; all fixed bounds are computed here and not recomputed later.
	 */
	public FastCandidateT9View(Context context) {
		super(context);
		res = context.getResources();
		minWidth = res.getDimensionPixelSize(R.dimen.min_candidate_width);
		moreWidth = res.getDimensionPixelSize(R.dimen.more_width);
		height = res.getDimensionPixelSize(R.dimen.fast_candidate_height);
		mCachedCandidateItemTopMargin = res.getDimensionPixelSize(R.dimen.fastcandidate_item_top_margin);
		width = res.getDisplayMetrics().widthPixels;
		mBar = res.getDrawable(R.drawable.candidate_bar);
		mBar.setBounds(0, 0, width, height);
		mNextPage = new CandButton();
		mNextPage.setEnable(true);
		mNextPage.setForeground(res.getDrawable(R.drawable.candidate_right));
		// The next-page arrow takes the logo's width and is pushed to the right edge, e.g. on a
		// 1080 px screen with a 120 px logo width it spans 960 to 1080.
		mNextPage.getBounds().set(
				0,
				0,
				res.getDimensionPixelSize(R.dimen.fast_candidate_logo_width),
				height);
		mNextPage
				.getBounds()
				.offset(width - mNextPage.getBounds().width(),
						0);
		mNextPage.preparedrawdata();
		// Candidates may use all of the width left of the arrow.
		mCandidates = new CandItemList();
		mCandidates.mbounds.set(0, 0, width - mNextPage.getBounds().width(),
				height);
		mCandidates.mBKColors = res.getColorStateList(R.color.candidate_item_background);
		mCandidates.mDefaultColor = res.getColor(R.color.candidate_font_color);
		padding = res.getDimensionPixelSize(R.dimen.fastcandidate_item_padding);
		// category 256: Chinese languages use their own text size
		if(Engine.getInst().getLanguage().getCategory()==Language.CATEGORY_CHS)
			mCandidates.mForeColor.setTextSize(res.getDimensionPixelSize(R.dimen.fastcandidate_chs_textsize));
		else
			mCandidates.mForeColor.setTextSize(res.getDimensionPixelSize(R.dimen.fastcandidate_oth_textsize));
		mLogo = new CandButton();
		mLogo.setForeground(res.getDrawable(R.drawable.candidate_logo));
		mLogo.getBounds()
				.set(0, 0,
						res.getDimensionPixelSize(R.dimen.fast_candidate_logo_width),
						res.getDimensionPixelSize(R.dimen.fast_candidate_height));
		mLogo.preparedrawdata();
		mClose = new CandButton();
		mClose.setForeground(res.getDrawable(R.drawable.close));
		mClose.getBounds().set(
				0,
				0,
				res.getDimensionPixelSize(R.dimen.fast_candidate_close_width),
				res.getDimensionPixelSize(R.dimen.fast_candidate_height));
		// Aligns the close button to the bottom-right corner of the strip.
		mClose.getBounds().offsetTo(width - mClose.getBounds().width(),
				height - mClose.getBounds().height());
		mClose.preparedrawdata();
		mClose.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the engine has a selection active, a key click is sent to the client and the
				// selection flag is cleared before the input window is hidden.
				if (Engine.getInst().getSelect()) {
					Engine.getInst().toClientKeyClick(65620);
					Engine.getInst().setSelect(false);
				}
				((TouchPalIME) Engine.getInst().getContext()).requestHideSelf(0);
			}
		});

		// The three menus split the width between logo and close button evenly, e.g. screen 1080,
		// logo 120 and close 120 give each 280 px at x = 120, 400 and 680; integer division can
		// leave a few pixels unused.
		mMenus = new CandButton[3];
		for (int i = 0; i < mMenus.length; i++) {
			mMenus[i] = new CandButton();
			if (i == 0)
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_left));
			else if (i == 2)
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_right));
			else
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_middle));
			mMenus[i].mPaint.setTextSize(res.getDimension(R.dimen.fastcandidate_menu_textsize));
			mMenus[i]
					.getBounds()
					.set(
							0,
							0,
							(width - mLogo.mbound.width() - mClose.mbound
									.width()) / 3, height);
			mMenus[i]
					.getBounds()
					.offset(
							mLogo.mbound.width() + mMenus[i].mbound.width() * i,
							0);
			mMenus[i].preparedrawdata();

			// Initial visibility follows the function-bar setting; setupFuncBarVisiable resyncs it
			// on later updates.
			boolean showFuncBar = SettingsManager.getInstance().isShowFunctionBar();
			mMenus[i].setVisible(showFuncBar);
		}
		// Indexes 0, 1 and 2 get the settings, editor and voice-input handlers from the engine's
		// handler factory.
		mMenus[0].text = res.getString(R.string.candidate_menu_setting);
		mMenus[0].setClickListener(
				Engine.getInst().getHandlerFactory().createMenuOptionHandler());
		mMenus[1].text = res.getString(R.string.candidate_menu_edit);
		mMenus[1].setClickListener(
				Engine.getInst().getHandlerFactory().createMenuEditorHandler());
		mMenus[2].text = res.getString(R.string.candidate_menu_voice);
		mMenus[2].setClickListener(
				Engine.getInst().getHandlerFactory().createMenuVoiceInputHandler());

		longpressTimeOut = res.getInteger(R.integer.T9LongPressTimeOut);

		FilterButtons = res.getString(R.string.filter_buttons);
	}

	/**
	 * Always reports the width and height fixed in the constructor, overriding whatever super
	 * computed from the parent's specs.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/**
	 * The bar background is drawn first, then either the visible candidates plus the arrow or the
	 * idle logo, menus and close button, chosen by isCandidateVisible at draw time.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mBar.draw(canvas);
		if (isCandidateVisible()) {
			for (int i = 0; i < mCandidates.candidates.size(); i++) {
				if (mCandidates.candidates.get(i).visible)
					mCandidates.Draw(i, canvas);
			}
			if (mNextPage.isVisible())
				mNextPage.onDraw(canvas);
		} else {
			mLogo.onDraw(canvas);
			for (CandButton btn : mMenus) {
				btn.onDraw(canvas);
			}
			mClose.onDraw(canvas);
		}
	}

	/**
	 * Lays out the engine's last search result, then shows the filter column and tab pad when
	 * isFiltervisible holds, or else hides the tab pad and resyncs menu visibility; a null filter
	 * list leaves the column as it was.
	 */
	public void updateDrawData() {
		SearchResult cand = Engine.getInst().getLastSearchResult();
		SetupCandidate(cand);

		if (isFiltervisible()) {
			java.util.List<String> filters = cand.getFilters();
			if (filters != null) {
				setupFilter(filters, cand.getSelectedFilter());
				if (mTabPad != null)
					mTabPad.setVisibility(View.VISIBLE);
			}
		} else {
			setupFuncBarVisiable();
			if (mTabPad != null)
				mTabPad.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only buttons whose visibility differs from the setting are changed.
	 */
	protected void setupFuncBarVisiable() {
		boolean showFuncBar = SettingsManager.getInstance().isShowFunctionBar();
		for (CandButton btn : mMenus) {
			if (btn != null && btn.isVisible() != showFuncBar) {
				btn.setVisible(showFuncBar);
			}
		}
	}

	/**
	 * True only when there is unconfirmed input and, for the pinyin type, the input is not a lone
	 * symbol key, either alone or right after a separator; empty input codes return false before
	 * any indexing.
	 */
	public boolean isFiltervisible() {
		CInputContext inputContext = Engine.getInst().getInputContext();
		if (inputContext.getInputCodes().size() == 0) {
			return false;
		}
		// in pinyin a lone symbol key input hides the filter
		boolean symbol = false;
		if (Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN) {
			if (inputContext.getInputCount() == 1 && inputContext.getInputCodes().get(0).code == Keycode.KEYCODE_T9_SYMBOL
					|| ((inputContext.getInputCodes().size() == 2
					&& inputContext.getInputCodes().get(0).code == Keycode.KEYCODE_SEPARATOR) && (inputContext.getInputCodes().get(1).code == Keycode.KEYCODE_T9_SYMBOL))) {
				symbol = true;
			}
		}
		return Engine.getInst().getInputContext().hasUnconfirmedInput() && symbol == false;
	}

	/**
	 * Candidate mode holds when the engine is initialized and either has candidates or has pending
	 * input; otherwise the idle menus are drawn and touched.
	 */
	public boolean isCandidateVisible() {
		return Engine.isInitialized() && (Engine.getInst().hasCandidate() || Engine.getInst().getInputContext().getInputCount() != 0);
	}

	/**
	 * Fills at most ten items for the page starting at getPageStart, chaining each to the right of
	 * the previous one. A page end of -1 means the end is unknown, and it is then recorded as the
	 * first candidate index that was not accepted, so the next page can start there.
	 */
	private void SetupCandidate(SearchResult cand) {

		mNextPage.setVisible(false);
		int candPos = cand.getPageStart();
		boolean updatePageEnd;
		if (cand.getPageEnd() == -1)
			updatePageEnd = true;
		else
			updatePageEnd = false;
		mCandidates.Clear();
		int pos;
		Rect preBounds = null;
		// The item is created before the end check, so a page that ends early keeps one hidden
		// trailing item.
		for (pos = 0; candPos != cand.getPageEnd() && pos < 10; pos++, candPos++) {
			CandItem item = mCandidates.createCandItem();
			if (cand.isEnd(candPos)) {
				item.visible = false;
				break;
			}
			item.dicItem = cand.get(candPos);
			// The item whose index equals getDefaultCount is marked as the default.
			item.setDefault(candPos == cand.getDefaultCount());
			item.hasAssociateWord = Engine.getInst().hasAssociateWords(item.dicItem);
			item.calcButtonBounds();
			if (preBounds != null)
				item.mbounds.offsetTo(preBounds.right, mCachedCandidateItemTopMargin);
			// With the arrow at 960 to 1080 and 120 px wide, an item ending at 900 always stays,
			// because 900 + 120 does not pass 1080; one ending at 1000 stays only if no candidate
			// follows it.
			if (item.mbounds.right > mNextPage.mbound.right
					|| (item.mbounds.right + mNextPage.mbound.width() > mNextPage.mbound.right && !cand.isEnd(candPos + 1))) {
				break;
			}
			preBounds = item.getBounds();
		}
		// When no item was accepted but candidates exist, the first item is given the whole
		// candidate area and, being wider than 90 percent of that area, counted as shown so the
		// page advances past it.
		if (pos == 0 && cand.hasCandidate()) {
			CandItem item = mCandidates.candidates.get(0);
			item.mbounds.set(mCandidates.mbounds);
			if (item.getBounds().width() > mCandidates.mbounds.width() * 0.9) {
				pos++;
				candPos++;
			}
		}
		// When more candidates remain, the arrow appears and the widened items are re-chained left
		// to right; e.g. an area of 960 with three items totalling 660 adds 100 px to each.
		if (!cand.isEnd(candPos) && candPos > 0) {
			mNextPage.setVisible(true);
			int totalWidth = 0;
			for (int i = 0; i < pos; i++) {
				totalWidth += mCandidates.candidates.get(i).mbounds.width();
			}
			// spread the remaining width evenly over the shown items
			int augment = (mCandidates.mbounds.width() - totalWidth) / (pos);
			Rect preR = null;
			for (int i = 0; i < pos; i++) {
				mCandidates.candidates.get(i).getBounds().set(
						mCandidates.candidates.get(i).getBounds().left,
						mCandidates.candidates.get(i).getBounds().top,
						mCandidates.candidates.get(i).getBounds().right + augment,
						mCandidates.candidates.get(i).getBounds().bottom);
				if (preR != null)
					mCandidates.candidates.get(i).getBounds().offsetTo(preR.right, mCachedCandidateItemTopMargin);
				preR = mCandidates.candidates.get(i).getBounds();
			}
		}
		if (updatePageEnd)
			cand.setPageEnd(candPos);
		// Items created past the last accepted one, such as the one that failed to fit, are hidden
		// so onDraw and the hit tests skip them.
		if (pos > 0) {
			for (int i = pos; i < mCandidates.candidates.size(); i++)
				mCandidates.candidates.get(i).visible = false;
		}
	}

	/**
	 * Replaces the filter column's children with one button per line of FilterButtons; tapping one
	 * feeds each character of its label to the engine.
	 */
	private void setupButtons() {
		if (filterView.getChildrenCount() > 0)
			filterView.removeAllSubView();

		String[] list = FilterButtons.split("\n");
		for (String str : list) {
			SubView child = SubView.createInstance(getContext());
			child.setText(str);
			Engine.getInst().getContext().getResources().getColorStateList(R.color.filter_item_background);
			child.setBackgroundResource(R.drawable.key_btn_alt_ctrl);
			child.setEnabled(true);
			child.setVisible(true);
			child.setTextColor(android.R.color.black);
			child.getPaint().setTextSize(res.getDimensionPixelSize(R.dimen.t9_filter_item_text_size));
			child.setOnClickListener(new ButtonClickAction());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.t9_filter_item_width), Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.t9_filter_item_height));
			filterView.addSubView(child, params);
		}
		filterView.scrollTo(0, 0);
		filterView.postInvalidate();
	}

	/**
	 * Returns early when both the list and the selection equal the last ones, with two null
	 * selections counting as equal. Otherwise it clears the column and adds the filters sorted by
	 * FilterComparator, marking the one that matches the selection while ignoring case.
	 */
	protected void setupFilter(List<String> filters, String selected) {
		if (filters.equals(previousFilter)) {
			if (selected == null) {
				if (previousSelectedFilter == null) {
					return;
				}
			} else if (selected.equals(previousSelectedFilter)) {
				return;
			}
		}
		previousFilter = filters;
		previousSelectedFilter = selected;

		if (filterView.getChildrenCount() > 0) {
			filterView.removeAllSubView();

			// The shared SubView cache is reset after the old children are removed and before
			// createInstance is called for new ones, and only when the column had children.
			SubView.sSubViewCache.reset();
		}

		if (!filters.isEmpty()) {
			filterView.setOrientation(LinearLayout.VERTICAL);
			String[] filterlist = filters.toArray(new String[]{});
			Arrays.sort(filterlist, FilterComparator.getInstance());
			for (String str : filterlist) {
				SubView child = SubView.createInstance(getContext());
				child.setText(str);
				child.setBackgroundResource(R.drawable.key_filter_item_ctrl);
				child.setEnabled(true);
				child.setVisible(true);
				if (selected != null && str.equalsIgnoreCase(selected)) {
					child.setSelected(true);
				}
				child.setTextSize(res.getDimensionPixelSize(R.dimen.t9_filter_item_text_size));
				child.setMinTextSize(res.getDimensionPixelSize(R.dimen.t9_filter_item_min_text_size));
				child.setTextColor(Color.WHITE);
				child.setTag(true);
				child.setOnClickListener(new FilterClickAction());
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.t9_filter_item_width), Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.t9_filter_item_height));
				filterView.addSubView(child, params);
			}
			filterView.scrollTo(0, 0);
		}

		// Invalidated even when the list is empty, so a column emptied above is redrawn.
		filterView.invalidate();
	}

	private void playKeyboardFeedback() {
		Engine.getInst().playKeyFeedback();
	}

	/**
	 * Consumes every event while the engine pauses input. Which elements are hit-tested depends on
	 * isCandidateVisible at each event, not at the time of the press.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (Engine.getInst().isPauseInput()) {
			return true;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				// In idle mode a menu button under the finger becomes pressed; the close button is
				// only highlighted, not stored in pressed, and is judged later by the down
				// coordinates.
				if (!isCandidateVisible()) {
					if (pressed == null) {
						for (CandButton btn : mMenus) {
							if (btn.isHit(x, y)) {
								pressed = btn;
								pressed.setHover(true);
								invalidate(pressed.getBounds());
								break;
							}
						}
						if (mClose.mbound.contains(x, y)) {
							mClose.setHover(true);
							invalidate(mClose.getBounds());
						}
					}
				} else {
					if (pressed == null) {
						// A press on the arrow only highlights it; the page change happens on
						// release.
						if (mNextPage.isHit(x, y)) {
							mNextPage.setHover(true);
							return true;
						}
						// Pressing a non-default candidate clears the default mark so only the
						// touched item looks pressed; the loop stops at the hit item, so the
						// default is found only if it comes at or before it.
						CandItem defItem = null;
						for (CandItem item : mCandidates.candidates) {
							if (item.isDefault())
								defItem = item;
							if (item.isHit(x, y)) {
								pressed = item;
								pressed.setHover(true);
								pressedTime = System.currentTimeMillis();
								invalidate(pressed.getBounds());
								break;
							}
						}
						if (defItem != null && pressed != null && defItem != pressed) {
							defItem.setDefault(false);
							invalidate(defItem.getBounds());
						}
					}
				}
				return true;
			// Moving shifts the highlight to whichever element is under the finger; leaving all
			// menus unhighlights the pressed one but keeps it tracked.
			case MotionEvent.ACTION_MOVE:
				long nowTime = System.currentTimeMillis();
				if (!isCandidateVisible()) {
					if (pressed != null) {
						boolean match = false;
						for (CandButton item : mMenus)
							if (item.isHit(x, y)) {
								match = true;
								if (pressed != item) {
									pressed.setHover(false);
									invalidate(pressed.getBounds());
									pressed = item;
									pressed.setHover(true);
									invalidate(pressed.getBounds());
									return true;
								} else if (!pressed.getHover()) {
									pressed.setHover(true);
									invalidate(pressed.getBounds());
									return true;
								}
							}
						if (!match && pressed.getHover()) {
							pressed.setHover(false);
							invalidate(pressed.getBounds());
							return true;
						}
					} else if (mClose.mbound.contains(x, y) && (mClose.mbound.contains(downX, downY))) {
						mClose.setHover(true);
						invalidate(mClose.getBounds());
						return true;
					} else if (mClose.getHover()) {
						mClose.setHover(false);
						invalidate(mClose.getBounds());
						return true;
					}
				} else if (pressed != null) {
					CandItem defItem = null;
					for (CandItem item : mCandidates.candidates) {
						if (item.isDefault())
							defItem = item;
						if (item.isHit(x, y)) {
							if (pressed != item) {
								pressed.setHover(false);
								invalidate(pressed.getBounds());
								pressed = item;
								pressed.setHover(true);
								invalidate(pressed.getBounds());
								// Switching to another candidate restarts pressedTime.
								pressedTime = nowTime;
								break;
							} else if (!pressed.getHover()) {
								pressed.setHover(true);
								invalidate(pressed.getBounds());
								break;
							}
						}
					}
					if (defItem != null
							&& pressed != null
							&& defItem != pressed) {
						defItem.setDefault(false);
						invalidate(defItem.getBounds());
					}
				} else if (mNextPage.isHit(downX, downY)) {
					mNextPage.setHover(mNextPage.isHit(x, y));
					invalidate(mNextPage.getBounds());
				}
				return true;

			case MotionEvent.ACTION_UP:
				if (!isCandidateVisible()) {
					if (pressed != null) {
						for (CandButton item : mMenus) {
							// The menu under the release point fires even if a different menu was
							// pressed, and pressed is cleared whether or not a menu was hit.
							if (item.isHit(x, y)) {
								playKeyboardFeedback();
								pressed.setHover(false);
								invalidate(pressed.getBounds());
								if (pressed != item) {
									item.setHover(false);
									invalidate(item.getBounds());
								}
								item.onClick(this);
								break;
							}
						}
						pressed = null;
					} else {
						if (mClose.mbound.contains(x, y) && mClose.mbound.contains(downX, downY)) {
							playKeyboardFeedback();
							mClose.onClick(this);
						}
						if (mClose.getHover()) {
							mClose.setHover(false);
							invalidate(mClose.getBounds());
						}
					}
				} else {
					if (pressed != null) {
						playKeyboardFeedback();
						pressed.setHover(false);
						invalidate(pressed.getBounds());
						CandItem item = (CandItem) pressed;
						if (item != null) {
							// An item with no dictionary entry goes to the input-composition
							// handler instead of candidate selection.
							if (item.dicItem != null) {
								Engine.getInst().selectCandidate(item.dicItem, false);
							} else {
								Engine.getInst().getHandlerFactory().createInputCompositionHandler().onClick(this);
							}
						}
						pressed = null;
					} else {
						if (mNextPage.isHit(x, y) && mNextPage.isHit(downX, downY)) {
							playKeyboardFeedback();
							Engine.getInst().getHandlerFactory().createMoreHandler().onClick(this);
						}
						mNextPage.setHover(false);
						// The whole strip is redrawn, since the page may have changed.
						invalidate(0, 0, width, height);
					}

				}
				return true;
			// Cancel drops any press without firing anything.
			case MotionEvent.ACTION_CANCEL:
				if (pressed != null) {
					pressed.setHover(false);
				}
				mNextPage.setHover(false);
				invalidate(0, 0, width, height);
				pressed = null;
				return true;
		}
		// Other actions clear the tracked press and leave the event unconsumed.
		pressed = null;
		return false;
	}

	/**
	 * Looks up the tab pad and filter column in the root view, either of which may be absent, then
	 * syncs the strip with the engine's current state through the same callbacks used for later
	 * changes.
	 */
	@Override
	public void BeginListen(Engine engine) {

		mTabPad = getRootView().findViewById(R.id.TabPad);
		if (null != mTabPad) {
			mTabPad.bringToFront();
		}

		filterView = (LinearScrollView) getRootView().findViewById(R.id.FilterView);

		if (null != filterView) {
			filterView.setOrientation(LinearLayout.VERTICAL);
		}

		if (engine.hasCandidate()) {
			OnCandidateUpdated(engine.getLastSearchResult());
		} else {
			OnCandidateCleared();
		}
	}

	/**
	 * Clears the filter column reference and the remembered filter state, so the next BeginListen
	 * lookup and setupFilter call start fresh.
	 */
	@Override
	public void EndListen(Engine engine) {
		filterView = null;
		previousFilter = null;
		previousSelectedFilter = null;
	}

	/**
	 * Ignored while the engine shows completions; otherwise the strip is laid out again from the
	 * last search result and fully redrawn.
	 */
	@Override
	public void OnCandidateCleared() {
		if (Engine.getInst().isShowCompletion() == false) {
			updateDrawData();
			invalidate(0, 0, width, height);
		}
	}

	/**
	 * Also asks the input method service to show the candidates view before laying out again.
	 */
	@Override
	public void OnCandidateUpdated(SearchResult data) {
		if (Engine.getInst().isShowCompletion() == false) {
			((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
			updateDrawData();
			invalidate(0, 0, width, height);
		}
	}

	/**
	 * Plays key feedback, then passes the tapped filter's text to the engine's candidate filter.
	 */
	class FilterClickAction implements SubView.OnClickListener {
		@Override
		public void onClick(SubView v) {
			Engine.getInst().playKeyFeedback();
			Engine.getInst().filterCandidate(v.getText());
		}
	}

	/**
	 * Feeds the label one character at a time as separate InputKey events; a null label sends
	 * nothing.
	 */
	class ButtonClickAction implements SubView.OnClickListener {
		@Override
		public void onClick(SubView v) {

			String text = v.getText();

			if (text != null) {
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					Engine.getInst().input(new InputKey(c, c, false, false, true));
				}
			}
		}
	}

	/**
	 * Lets the candidate cache build items bound to the list passed as the creation parameter.
	 */
	class CandItemConstructor implements IObjectConstructor<CandItem> {
		@Override
		public CandItem createInstance(Object param) {
			return new CandItem((CandItemList) param);
		}
	}

	/**
	 * Holds one page of candidate items plus paints and colors shared by all of them, so each item
	 * sets the paint color just before it uses it.
	 */
	class CandItemList {
		public CandItemList() {
			candidates = new ArrayList<CandItem>(MAX_CANDIDATE_COUNT);
			mCandItemCache = new ThresholdObjectCacheProvider<CandItem>(MAX_CANDIDATE_COUNT);
			mCandItemCache.initialize(new CandItemConstructor(), this);
			mbounds = new Rect();
			mForeColor = new Paint();
			mForeColor.setTextAlign(Paint.Align.CENTER);
			mForeColor.setAntiAlias(true);
			mBkColr = new Paint();
			mDefaultBkColor = 0;
		}

		final int MAX_CANDIDATE_COUNT = 20;
		ArrayList<CandItem> candidates;
		IObjectCacheProvider<CandItem> mCandItemCache;
		Rect mbounds;
		Rect mCandidate;
		ColorStateList mColors;
		Paint mForeColor;
		ColorStateList mBKColors;
		int mDefaultColor;
		Paint mBkColr;
		int mDefaultBkColor;

		/**
		 * Takes an item from the cache, resets its state flags and appends it, so its index in
		 * candidates matches its slot on the strip.
		 */
		public CandItem createCandItem() {
			CandItem item = mCandItemCache.retrieveObjectInstance(this);
			item.reset();
			candidates.add(item);
			return item;
		}

		/**
		 * Empties the list and resets the cache before the next page is built.
		 */
		public void Clear() {
			candidates.clear();
			mCandItemCache.reset();
		}

		public void Draw(CandItem item, Canvas canvas) {
			item.Draw(canvas);
		}

		public void Draw(int location, Canvas canvas) {
			Draw(candidates.get(location), canvas);
		}
	}

	/**
	 * One candidate cell with its word, bounds and drawable state; hover is kept in the pressed
	 * flag and the default mark in selected.
	 */
	class CandItem implements IPressed {
		int[] states;
		boolean visible;
		boolean enable;
		boolean pressed;
		boolean selected;
		boolean first;
		boolean last;
		boolean hasAssociateWord;
		ICandidateItem dicItem;
		String moreString;
		int mlengthOfMore;
		Rect mTextBounds = new Rect();
		Rect mbounds;
		CandItemList mContainer;

		/**
		 * Leaves mbounds and hasAssociateWord alone; calcButtonBounds and SetupCandidate overwrite
		 * them for each accepted item.
		 */
		public void reset() {
			moreString = "..";
			states = EMPTY_STATE_SET;
			visible = true;
			enable = true;
			pressed = false;
			selected = false;
			first = false;
			last = false;
			dicItem = null;
			mlengthOfMore = 0;
		}

		public CandItem(CandItemList container) {
			mContainer = container;
			mbounds = new Rect();
			reset();
		}

		/**
		 * An item without a dictionary entry shows the two-dot ellipsis string.
		 */
		public String getText() {
			return dicItem != null ? dicItem.getWord() : moreString;
		}

		/**
		 * Falls back to the default color when no color list or state is set.
		 */
		public int getForegroundColor() {
			return mContainer.mColors != null && states != null ? mContainer.mColors
					.getColorForState(states, mContainer.mDefaultColor)
					: mContainer.mDefaultColor;
		}

		public Paint getForeground() {
			mContainer.mForeColor.setColor(getForegroundColor());
			return mContainer.mForeColor;
		}

		public int getBackgroundColor() {
			return mContainer.mBKColors != null && states != null ? mContainer.mBKColors
					.getColorForState(states, mContainer.mDefaultBkColor)
					: mContainer.mDefaultBkColor;
		}

		public Paint getBackground() {
			mContainer.mBkColr.setColor(getBackgroundColor());
			return mContainer.mBkColr;
		}

		public int[] getState() {
			return states;
		}

		public void setState(int[] state) {
			states = state;
		}

		@Override
		public boolean isHit(int x, int y) {
			return visible && mbounds.contains(x, y);
		}

		public boolean isHit(Rect r) {
			return visible && mbounds.contains(r);
		}

		/**
		 * Width is the text width plus padding on both sides, at least minWidth, e.g. 70 px of
		 * text with 10 px padding gives 90, raised to minWidth if that is larger; it also stores
		 * the ellipsis width that Draw uses for truncation.
		 */
		public void calcButtonBounds() {
			int buttonWidth = padding * 2 + MeasureText.getTextWidth(getForeground(), getText());
			if (buttonWidth < minWidth)
				buttonWidth = minWidth;
			mbounds.left = 0;
			mbounds.top = mContainer.mbounds.top + res.getDimensionPixelSize(R.dimen.fastcandidate_item_top_margin);
			mbounds.right = buttonWidth;
			mbounds.bottom = mContainer.mbounds.bottom;
			getForeground().getTextBounds(moreString, 0, 2, mTextBounds);
			mlengthOfMore = mTextBounds.width();
		}

		/**
		 * Text is centered horizontally, with its baseline half the text size below the vertical
		 * center.
		 */
		public void Draw(Canvas canvas) {
			canvas.drawRect(mbounds, getBackground());
			// breakText returns how many characters fit the width, so a count below the full
			// length means the word must be truncated.
			int len = getForeground().breakText(getText(), true,
					mbounds.width(),
					null);
			if (len == getText().length()) {
				canvas.drawText(getText(),
						mbounds.centerX(),
						mbounds.centerY()
								+ getForeground().getTextSize()
								/ 2, getForeground());
			} else {
				// truncate and append the ellipsis when the word does not fit
				len = getForeground().breakText(getText(), true,
						mbounds.width() - mlengthOfMore, null);
				canvas.drawText(getText().substring(0, len).concat(moreString),
						mbounds.centerX(),
						mbounds.centerY()
								+ getForeground().getTextSize()
								/ 2, getForeground());
			}
		}

		@Override
		public Rect getBounds() {
			return mbounds;
		}

		@Override
		public boolean getHover() {
			return pressed;
		}

		@Override
		public void setHover(boolean hover) {
			pressed = hover;
			updateState();
		}

		public boolean isDefault() {
			return selected;
		}

		public void setDefault(boolean def) {
			selected = def;
			updateState();
		}

		/**
		 * Pressed and default both map to the pressed-enabled state, so a default item looks
		 * pressed until a touch clears the mark.
		 */
		protected void updateState() {
			if (pressed)
				setState(PRESSED_ENABLED_STATE_SET);
			else if (selected)
				setState(PRESSED_ENABLED_STATE_SET);
			else
				setState(ENABLED_STATE_SET);
		}
	}
}
