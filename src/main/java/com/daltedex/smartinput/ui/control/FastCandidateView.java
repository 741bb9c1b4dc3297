/*
 * Draws a one-row candidate bar for the input method: while the engine has candidates or pending
 * input it lays out as many candidates from the current result page as fit, plus a "more" button,
 * and otherwise it shows a logo, three menu buttons and a close button. Engine callbacks call
 * updateDrawData, which fills candItem with bounds and backgrounds and sets displayedCandCount and
 * drawMore; invalidate then makes onDraw read those same fields. onTouchEvent hit-tests against
 * them: a press makes a candidate the default, a slide triggers a shortcut, and a release selects
 * or clicks. Each user action is first checked with checkAction and then reported with onAction.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.wizard.UIMoniter;

import java.text.Bidi;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.Keycode;

public class FastCandidateView extends View implements Engine.ICandidateListener,
		UIMoniter.IActionProviderText
{

	/**
	 * One laid-out candidate slot: where it sits on the bar, which background it draws with, and
	 * the flags updateDrawData sets for it.
	 */
	class CandItem
	{
		Rect bounds = new Rect();

		/**
		 * the word to display; only one of {@code dicItem} and
		 * {@code compString} is kept
		 */
		ICandidateItem dicItem;

		/**
		 * the composing string; only one of {@code dicItem} and
		 * {@code compString} is kept
		 */
		String compString;

		/**
		 * A null background is skipped by drawButton, so the slot draws text only.
		 */
		Drawable bk;

		/**
		 * Set only for the slot whose result index equals the result's default count and which has
		 * no associate words.
		 */
		boolean isDefault;

		/**
		 * Marks the slot just after the last displayed one, never a drawn slot.
		 */
		boolean isLast;

		public CandItem()
		{
		}

		public String getText()
		{
			return dicItem != null ? dicItem.getWord() : compString;
		}
	}

	/**
	 * A move must pass this many pixels along one axis, while staying under it on the other axis,
	 * to count as a slide.
	 */
	public final static int SLIDE_DIS = 20;

	protected final static int DEFAULT_POS_EVIDENCE = -1;

	/**
	 * Builds every drawable and button once, sized from the screen width and a fixed bar height;
	 * the left or right placement depends on the language direction at construction time.
	 */
	public FastCandidateView(Context context)
	{
		super(context);

		final Resources res = context.getResources();

		DisplayMetrics dm = res.getDisplayMetrics();
		// The whole bar spans the screen width at a fixed height, and every other rectangle is
		// placed inside it.
		boundary.set(0, 0, dm.widthPixels, res
				.getDimensionPixelSize(R.dimen.fast_candidate_height));

		candBk = res.getDrawable(R.drawable.fast_candidate);

		// Each background is its own drawable instance, so each can keep its own state set and
		// look different from the others.
		candAss = res.getDrawable(R.drawable.fast_candidate);
		candAss.setState(new int[] { R.attr.state_has_associate_word });

		candAssH = res.getDrawable(R.drawable.fast_candidate);
		candAssH.setState(new int[] { R.attr.state_has_associate_word,
				R.attr.state_default_candidate });

		candDefault = res.getDrawable(R.drawable.fast_candidate);
		candDefault.setState(new int[] { R.attr.state_default_candidate });

		moreBk = new CandButton();
		moreBk.setVisible(true);
		moreBk.setEnable(true);

		// The more button takes the left edge for right-to-left languages and the right edge
		// otherwise.
		if (Engine.getInst().getLanguage().isRightToLeftLanguage())
		{
			moreBk.setBackground(res.getDrawable(R.drawable.candidate_left));
		}
		else
		{
			moreBk
					.setBackground(res.getDrawable(R.drawable.candidate_right));
		}
		int moreWidth = res
				.getDimensionPixelSize(R.dimen.fast_candidate_logo_width);
		if (Engine.getInst().getLanguage().isRightToLeftLanguage())
		{
			moreBk.getBounds().set(0, 0, moreWidth, boundary.bottom);
		}
		else
		{
			moreBk.getBounds().set(boundary.right - moreWidth, 0,
					boundary.right, boundary.bottom);
		}

		moreBk.preparedrawdata();
		// Width left for candidates; for example, a 480-pixel screen with a 60-pixel logo width
		// gives 420.
		textTotalWidth = boundary.right - moreWidth;

		candPressed = res.getDrawable(R.drawable.fast_candidate);
		candPressed.setState(new int[] { android.R.attr.state_pressed });

		int category = Engine.getInst().getLanguage().getCategory();
		// Category 256 uses its own text size resource; every other category shares the second
		// one.
		if (category == 256)
		{
			textP.setTextSize(Engine.getInst().getContext().getResources()
					.getDimension(R.dimen.fastcandidate_chs_textsize));
		}
		else
		{
			textP.setTextSize(Engine.getInst().getContext().getResources()
					.getDimension(R.dimen.fastcandidate_oth_textsize));
		}
		// Centered because drawButton passes the slot's centerX as the x position.
		textP.setTextAlign(Paint.Align.CENTER);
		textP.setAntiAlias(true);
		textP.setColor(res.getColor(R.color.candidate_font_color));

		// All 20 slots are filled up front, so the layout and touch code never meet a null slot.
		for (int i = 0; i < candItem.length; i++)
		{
			candItem[i] = new CandItem();
		}

		minWidth = res.getDimensionPixelSize(R.dimen.min_candidate_width);
		margin = res.getDimensionPixelSize(R.dimen.fastcandidate_item_padding);

		mBar = res.getDrawable(R.drawable.candidate_bar);

		mBar.setBounds(0, 0, boundary.width(), boundary.height());
		mLogo = new CandButton();
		mLogo.setForeground(res.getDrawable(R.drawable.candidate_logo));
		mLogo.getBounds().set(
				0,
				0,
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
		// Moves the close button into the bar's bottom-right corner.
		mClose.getBounds().offsetTo(
				boundary.width() - mClose.getBounds().width(),
				boundary.height() - mClose.getBounds().height());
		mClose.preparedrawdata();
		// Ends select mode with a key click if it is on, then hides the input method window;
		// onTouchEvent repeats these same steps itself for the close button.
		mClose.setClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				if (Engine.getInst().getSelect())
				{
					Engine.getInst().toClientKeyClick(65620);
					Engine.getInst().setSelect(false);
				}
				((TouchPalIME) (Engine.getInst().getContext())).requestHideSelf(0);
			}
		});

		mMenus = new CandButton[MENU_COUNT];
		for (int i = 0; i < MENU_COUNT; i++)
		{
			mMenus[i] = new CandButton();
			if (i == 0)
			{
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_left));
			}
			else if (i == MENU_COUNT - 1)
			{
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_right));
			}
			else
			{
				mMenus[i].setBackground(res
						.getDrawable(R.drawable.candidate_menu_middle));
			}
			mMenus[i].mPaint.setTextSize(res
					.getDimension(R.dimen.fastcandidate_menu_textsize));
			// The width between the logo and close button is split equally; for example, 480 minus
			// 60 minus 60 gives three 120-pixel buttons at x 60, 180 and 300.
			mMenus[i].getBounds().set(
					0,
					0,
					(boundary.width() - (mLogo.mbound.width() + mClose.mbound
							.width()))
							/ MENU_COUNT, boundary.height());
			mMenus[i].getBounds().offset(
					mLogo.mbound.width() + mMenus[i].mbound.width() * i, 0);
			mMenus[i].preparedrawdata();

			// Visibility starts from the function bar setting, and setupFuncBarVisiable refreshes
			// it on each layout.
			mMenus[i].setVisible(SettingsManager.getInstance()
					.isShowFunctionBar());
		}

		// Indexes 0 to 2 are set directly, so MENU_COUNT must stay at least 3.
		mMenus[0].text = res.getString(R.string.candidate_menu_setting);
		mMenus[0].setClickListener(Engine.getInst().getHandlerFactory()
				.createMenuOptionHandler());

		mMenus[1].text = res.getString(R.string.candidate_menu_edit);
		mMenus[1].setClickListener(Engine.getInst().getHandlerFactory()
				.createMenuEditorHandler());

		mMenus[2].text = res.getString(R.string.candidate_menu_voice);
		mMenus[2].setClickListener(Engine.getInst().getHandlerFactory()
				.createMenuVoiceInputHandler());

		// Copies textP's color, alignment and antialiasing, then changes only the size.
		paintCMI = new Paint(textP);
		paintCMI.setTextSize(res.getDimension(R.dimen.fastcandidate_menu_textsize));
		longpressTimeOut = Engine.getInst().getContext().getResources()
		.getInteger(R.integer.LongPressTimeOut);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size is always the fixed boundary, whatever the parent's specs ask for.
		this.setMeasuredDimension(boundary.width(), boundary.height());
	}

	Rect boundary = new Rect();

	Paint textP = new Paint();

	/**
	 * Only the first half is ever laid out (at most 10 slots), so index pos stays in range for the
	 * isLast marker.
	 */
	CandItem[] candItem = new CandItem[10 * 2];

	/**
	 * Number of leading slots that onDraw and hit-testing use; it is written only at the end of
	 * updateDrawData.
	 */
	int displayedCandCount = 0;

	boolean drawMore = false;

	/**
	 * Candidate under the finger since ACTION_DOWN; it is cleared on release, on cancel, and on a
	 * press that hits no candidate.
	 */
	CandItem pressedItem = null;

	CandButton mMenus[] = new CandButton[3];

	int displayedCandMenuCount = 0;

	final static int MENU_COUNT = 3;

	/**
	 * Menu button pressed at ACTION_DOWN in function bar mode; hover follows the finger from it.
	 */
	IPressed pressedMenuItem = null;

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		mBar.draw(canvas);

		if (displayedCandCount == 1 && wordDisplayPart.length() > 0)
		{
			CandItem item = candItem[0];
			drawButton(wordDisplayPart, item.bounds, item.bk, canvas);
		}
		else
		{
			for (int i = 0; i < displayedCandCount; i++)
			{
				CandItem item = candItem[i];
				drawButton(item.getText(), item.bounds, item.bk, canvas);
			}
		}

		if (drawMore)
		{
			moreBk.onDraw(canvas);
		}

		if (!isCandidateVisible())
		{
			mLogo.onDraw(canvas);
			for (CandButton btn : mMenus)
			{
				btn.onDraw(canvas);
			}

			mClose.onDraw(canvas);
		}
	}

	/**
	 * whether the candidate should be visible or not
	 */
	protected boolean isCandidateVisible()
	{
		// Stays false until the engine is initialized; this result picks candidate mode or
		// function bar mode for both drawing and touch.
		boolean result = false;
		if (Engine.isInitialized())
		{
			result = Engine.getInst().hasCandidate()
					|| Engine.getInst().getInputContext().getInputCount() != 0;
		}
		return result;
	}

	/**
	 * Packs the current page's results from pageStart into slots, left to right or right to left,
	 * and stops at the page end, at 10 slots, or at the first candidate that does not fit. If the
	 * page end is still unknown (-1), the index where layout stopped is stored as the page end.
	 */
	public void updateDrawData()
	{
		setupFuncBarVisiable();

		drawMore = false;
		SearchResult cand = Engine.getInst().getLastSearchResult();

		int candPos = cand.getPageStart();
		boolean updatePageEnd = cand.getPageEnd() == -1 ?
			true : false;

		Rect preBounds = null;
		int pos;
		pos = 0;
		wordDisplayPart = "";
		for (; candPos != cand.getPageEnd() && pos < candItem.length / 2; pos++, candPos++)
		{
			// Slot fields are reset before the isEnd check, so a slot past the last result keeps
			// no stale word.
			candItem[pos].bk = candBk;
			candItem[pos].isDefault = false;
			candItem[pos].isLast = false;
			candItem[pos].dicItem = null;
			candItem[pos].compString = null;
			
			if (cand.isEnd(candPos))
				break;

			candItem[pos].dicItem = cand.get(candPos);

			// With associate words, the default position gets the highlighted associate background
			// and others the plain associate one; without them, only the default position gets the
			// default look and flag.
			if (Engine.getInst().hasAssociateWords(candItem[pos].dicItem))
			{
				if (candPos == cand.getDefaultCount())
				{
					candItem[pos].bk = candAssH;
				}
				else
				{
					candItem[pos].bk = candAss;
				}
			}
			else if (candPos == cand.getDefaultCount())
			{
				candItem[pos].bk = candDefault;
				candItem[pos].isDefault = true;
			}

			// getButtonBounds sizes the slot at the origin, and the next step chains it beside the
			// previous slot.
			getButtonBounds(candItem[pos].getText(), candItem[pos].bounds);
			if (Engine.getInst().getLanguage().isRightToLeftLanguage())
			{
				if (preBounds != null)
				{
					candItem[pos].bounds.offsetTo(preBounds.left
							- candItem[pos].bounds.width(), 0);
				}
				else
				{
					candItem[pos].bounds.offsetTo(boundary.right
							- candItem[pos].bounds.width(), 0);
				}

				// Stops when the slot would cross the left edge, or when more results follow and
				// no room is left for the more button; the breaking slot is not counted, because
				// pos is not incremented.
				if ((candItem[pos].bounds.left < 0)
						|| (candItem[pos].bounds.left
								- moreBk.getBounds().width() < 0 && !cand
								.isEnd(candPos + 1)))
				{
					break;
				}
			}
			else
			{
				if (preBounds != null)
				{
					candItem[pos].bounds.offsetTo(preBounds.right, 0);
				}

				// Example: with a right edge of 480 and a 60-pixel more button, a slot ending at
				// 430 breaks if another result follows (430 + 60 > 480), but fits if it is the
				// last result.
				if ((candItem[pos].bounds.right > boundary.right)
						|| (candItem[pos].bounds.right
								+ moreBk.getBounds().width() > boundary.right && !cand
								.isEnd(candPos + 1)))
				{
					break;
				}
			}
			preBounds = candItem[pos].bounds;
		}

		// pos is 0 here when even the first candidate is too wide: it drops one character at a
		// time until the text fits in the bar minus the more button and the width of "..", then
		// appends "..". At least one character is always removed.
		if (0 == pos && cand.hasCandidate())
		{
			wordDisplayPart = candItem[0].getText();
			if (wordDisplayPart != null && wordDisplayPart.length() > 1)
			{
				Rect wordDisplayPartBounds = new Rect();
				String addition = "..";
				int widths = MeasureText.getTextWidth(textP, addition);
				int validWidth = boundary.width() - moreBk.getBounds().width();
				validWidth -= widths;
				if (validWidth > 0)
				{
					do
					{
						wordDisplayPart = wordDisplayPart.substring(0,
								wordDisplayPart.length() - 1);
						getButtonBounds(wordDisplayPart, wordDisplayPartBounds);
					} while (validWidth < wordDisplayPartBounds.width());
					// If shortening empties the word, pos stays 0 and nothing is displayed.
					if (wordDisplayPart.length() > 0)
					{
						pos++;
						candPos++;
						wordDisplayPart = wordDisplayPart.concat(addition);
						wordDisplayPartBounds.offsetTo(0, 0);
						candItem[0].bounds = wordDisplayPartBounds;
					}
				}
			}
		}

		// When results remain, the unused width is spread evenly; for example, textTotalWidth 420
		// and three slots totaling 300 widen each slot by 40, and then the slots are chained again
		// from the edge.
		if (!cand.isEnd(candPos) && candPos > 0)
		{
			drawMore = true;
			int totalWidth = 0;
			for (int i = 0; i < pos; i++)
			{
				totalWidth += candItem[i].bounds.width();
			}
			int augment = (textTotalWidth - totalWidth) / pos;
			preBounds = null;
			for (int i = 0; i < pos; i++)
			{
				candItem[i].bounds.set(candItem[i].bounds.left,
						candItem[i].bounds.top, candItem[i].bounds.right
								+ augment, candItem[i].bounds.bottom);
				if (Engine.getInst().getLanguage().isRightToLeftLanguage())
				{
					if (preBounds != null)
					{
						candItem[i].bounds.offsetTo(preBounds.left
								- candItem[i].bounds.width(), 0);
					}
					else
					{
						candItem[i].bounds.offsetTo(boundary.right
								- candItem[i].bounds.width(), 0);
					}
				}
				else
				{
					if (preBounds != null)
					{
						candItem[i].bounds.offsetTo(preBounds.right, 0);
					}
				}
				preBounds = candItem[i].bounds;
			}
		}
		
		// The page end is only written the first time the page is laid out.
		if (updatePageEnd)
		{
			cand.setPageEnd(candPos);
		}

		// Marks the slot after the last displayed one with no background.
		if (pos > 0)
		{
			candItem[pos].isLast = true;
			candItem[pos].bk = null;
		}

		displayedCandCount = pos;
	}

	protected void setupFuncBarVisiable()
	{
		// Changes only the buttons whose visibility differs from the setting.
		boolean show = SettingsManager.getInstance().isShowFunctionBar();
		for (CandButton btn : mMenus)
		{
			if (btn != null && btn.isVisible() != show)
			{
				btn.setVisible(show);
			}
		}
	}

	private void playKeyboardFeedback()
	{
		Engine.getInst().playKeyFeedback();
	}

	/**
	 * Recorded at ACTION_DOWN and compared on move and release; consumeAction is set once a slide
	 * fires, so the release does not also select.
	 */
	long touchDownTime;
	int downX;
	int downY;
	boolean consumeAction;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// While input is paused, every event is swallowed with no effect.
		if (!Engine.getInst().isPauseInput())
		{
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchDownTime = System.currentTimeMillis();
				consumeAction = false;
				downX = x;
				downY = y;
				// Function bar mode: a press only sets hover on the menu button or close button
				// under the finger.
				if (!isCandidateVisible())
				{
					for (CandButton item : mMenus)
					{
						if (item.isHit(x, y))
						{
							pressedMenuItem = item;
							pressedMenuItem.setHover(true);
							invalidate(pressedMenuItem.getBounds());
							break;
						}
					}

					if (mClose.mbound.contains(x, y))
					{
						mClose.setHover(true);
						invalidate(mClose.getBounds());
					}

				}
				else
				{
					// Pressing a candidate moves the default highlight at once: the old default
					// slot (default count minus pageStart) loses it, and the default count becomes
					// pageStart + i, so pageStart 10 and slot 2 give 12. The early return keeps
					// pressedItem set.
					for (int i = 0; i < displayedCandCount; i++)
					{
						CandItem item = candItem[i];
						if (item.bounds.contains(x, y))
						{
							int pos = Engine.getInst().getLastSearchResult()
									.getDefaultCount()
									- Engine.getInst().getLastSearchResult()
											.getPageStart();
							if (pos >= 0 && pos < displayedCandCount)
							{
								if (Engine.getInst().hasAssociateWords(
										candItem[pos].dicItem))
								{

									candItem[pos].bk = candAss;
								}
								else
								{
									candItem[pos].bk = candBk;
								}
							}
							if (Engine.getInst().hasAssociateWords(
									candItem[i].dicItem))
							{
								candItem[i].bk = candAssH;
							}
							else
							{
								candItem[i].bk = candDefault;
							}
							Engine.getInst().getLastSearchResult()
									.setDefaultCount(
											Engine.getInst()
													.getLastSearchResult()
													.getPageStart()
													+ i);
							
							pressedItem = item;
							invalidate(boundary);
							playKeyboardFeedback();
							return true;
						}
					}

					if (drawMore)
					{
						if (moreBk.isHit(x, y))
						{
							moreBk.setHover(true);
							invalidate(moreBk.getBounds());
						}
					}
				}
				// Reached only when no candidate was hit.
				pressedItem = null;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE)
			{
				if (!isCandidateVisible())
				{
					// Hover follows the finger across the menu buttons, and leaving all of them
					// clears it.
					if (pressedMenuItem != null)
					{
						boolean match = false;
						for (CandButton item : mMenus)
						{
							if (item.isHit(x, y))
							{
								match = true;
								if (pressedMenuItem != item)
								{
									pressedMenuItem.setHover(false);
									invalidate(pressedMenuItem.getBounds());
									pressedMenuItem = item;
									pressedMenuItem.setHover(true);
									invalidate(pressedMenuItem.getBounds());
									return true;
								}
								else
								{
									if (!pressedMenuItem.getHover())
									{
										pressedMenuItem.setHover(true);
										invalidate(pressedMenuItem.getBounds());
										return true;
									}
								}
							}
						}

						if (!match && pressedMenuItem.getHover())
						{
							pressedMenuItem.setHover(false);
							invalidate(pressedMenuItem.getBounds());

						}
						return true;
					}

					// Close only arms when both the press point and the current point are inside
					// it, so dragging onto it does nothing.
					if (mClose.isHit(x, y) && mClose.isHit(downX, downY))
					{
						mClose.setHover(true);
						invalidate(mClose.getBounds());
					}
					else
					{
						if (mClose.getHover())
						{
							mClose.setHover(false);
							invalidate(mClose.getBounds());
						}
					}

				}
				else
				{
					// Up, down, right and left slides on a candidate with associate words trigger
					// actions 5, 6, 4 and 3. consumeAction is set even when checkAction refuses,
					// so each press fires at most one slide.
					if (!consumeAction && pressedItem != null)
					{
						// slide gestures on a candidate with associate words
						if (y + SLIDE_DIS < downY
								&& Math.abs(x - downX) < SLIDE_DIS)
						{
							if (Engine.getInst().hasAssociateWords(
									pressedItem.dicItem))
							{
								consumeAction = true;
								if (checkAction(5))
								{
									Engine.getInst().selectTopShortcutWord(
											pressedItem.dicItem);
									onAction(5);
								}
							}
						}
						else if (y - SLIDE_DIS > downY
								&& Math.abs(x - downX) < SLIDE_DIS)
						{
							if (Engine.getInst().hasAssociateWords(
									pressedItem.dicItem))
							{
								consumeAction = true;
								if (checkAction(6))
								{
									Engine.getInst().showAssociateWord(
											pressedItem.dicItem);
									onAction(6);
								}
							}
						}
						else if (x - SLIDE_DIS > downX
								&& Math.abs(y - downY) < SLIDE_DIS)
						{
							if (Engine.getInst().hasAssociateWords(
									pressedItem.dicItem))
							{
								consumeAction = true;
								if (checkAction(4))
								{
									Engine.getInst().selectRightShortcutWord(
											pressedItem.dicItem);
									onAction(4);
								}
							}
						}
						else if (x + SLIDE_DIS < downX
								&& Math.abs(y - downY) < SLIDE_DIS)
						{
							if (Engine.getInst().hasAssociateWords(
									pressedItem.dicItem))
							{
								consumeAction = true;
								if (checkAction(3))
								{
									Engine.getInst().selectLeftShortcutWord(
											pressedItem.dicItem);
									onAction(3);
								}
							}
						}
					}
				}
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				if (!isCandidateVisible())
				{
					// A release on the logo does nothing; close needs both press and release
					// inside it.
					if (mLogo.isHit(x, y))
					{

					}

					else if (mClose.isHit(x, y) && mClose.isHit(downX, downY))
					{
						mClose.setHover(false);
						invalidate(mClose.getBounds());
						if (checkAction(15))
						{
							if (Engine.getInst().getSelect())
							{
								Engine.getInst().toClientKeyClick(65620);
								Engine.getInst().setSelect(false);
							}
							
							playKeyboardFeedback();

							((TouchPalIME) Engine.getInst().getContext()).requestHideSelf(0);
							onAction(15);
						}
					}

					else if (pressedMenuItem != null)
					{
						// The click goes to the menu button under the release point, which may
						// differ from the one pressed, and the hover of both is cleared.
						for (CandButton item : mMenus)
						{
							if (item.isHit(x, y))
							{
								pressedMenuItem.setHover(false);
								playKeyboardFeedback();
								invalidate(pressedMenuItem.getBounds());
								if (pressedMenuItem != item)
								{
									item.setHover(false);
									invalidate(item.getBounds());
								}

								if (checkAction(15))
								{
									item.onClick(this);
									onAction(15);
								}
								break;
							}
						}
					}
				}
				else
				{
					// A slide already acted on this press, so the release selects nothing.
					if (consumeAction) return true;
					
					if (pressedItem != null
							&& checkAction(0))
					{
						// Slots without a dictionary item hold composing text and go to the
						// composition handler instead.
						if (pressedItem.dicItem != null)
							Engine.getInst().selectCandidate(
									pressedItem.dicItem, false);
						else
							Engine.getInst().getHandlerFactory()
									.createInputCompositionHandler().onClick(
											this);
						Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_SELECT_CANDIDATE);
						onAction(0);
					}
					else if (drawMore)
					{
						// More only fires when both the press and the release are inside it.
						if (moreBk.getBounds().contains(x, y)
								&& moreBk.getBounds().contains(downX, downY))
						{
							if (checkAction(14))
							{
								playKeyboardFeedback();
								Engine.getInst().getHandlerFactory()
										.createMoreHandler().onClick(this);
								onAction(14);
							}
						}
					}
				}

				// Hover on the more button is cleared on every release that reaches here.
				if (moreBk.getHover())
				{
					moreBk.setHover(false);
					invalidate(moreBk.getBounds());
				}

				pressedItem = null;
				pressedMenuItem = null;
			}
			else if (event.getAction() == MotionEvent.ACTION_CANCEL)
			{
				if (moreBk.getHover())
				{
					moreBk.setHover(false);
					invalidate(moreBk.getBounds());
				}

				pressedItem = null;
				pressedMenuItem = null;
			}
		}
		return true;
	}

	/**
	 * Resets a slot's background: none for the isLast slot, and the plain candidate background for
	 * every other slot.
	 */
	private void setItemBk(CandItem item)
	{
		if (item.isLast)
		{
			item.bk = null;
		}
		else if (item.isDefault)
		{
			item.bk = candBk;
		}
		else
		{
			item.bk = candBk;
		}
	}

	protected boolean isShowEvidence()
	{
		// True only for a non-null language of the western category while input is pending.
		return Engine.getInst().getLanguage() == null ? false
				: Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN
						&& Engine.getInst().getInputContext().hasInput();
	}

	protected int getEvidencePos()
	{
		return 1;
	}
	
	protected int getDefaultPos(){
		return 0;
	}

	Drawable candPressed;

	Drawable candBk;

	Drawable candAss;

	Drawable candAssH;

	Drawable candDefault;

	CandButton moreBk;

	int minWidth;

	int margin;

	int textTotalWidth;

	Drawable mBar;

	CandButton mLogo;

	CandButton mClose;
	
	
	/**
	 * the word to display in the item of index 0 when there is only one candidate item.
	 */
	String wordDisplayPart;
	
	Paint paintCMI;

	/**
	 * Width is the text width plus margin on both sides, at least minWidth, at full bar height;
	 * for example, 50-pixel text with a margin of 8 and a minimum of 60 gives 66.
	 */
	private void getButtonBounds(String text, Rect btnBounds)
	{
		int width = MeasureText.getTextWidth(textP, text);
		int buttonWidth = width + margin * 2;
		if (buttonWidth < minWidth)
		{
			buttonWidth = minWidth;
		}

		btnBounds.left = 0;
		btnBounds.top = 0;
		btnBounds.right = buttonWidth;
		btnBounds.bottom = boundary.height();
	}

	private void drawButton(String text, Rect btnBounds, Drawable bk,
			Canvas canvas)
	{

		if (bk != null)
		{
			bk.setBounds(btnBounds);
			bk.draw(canvas);
		}

		String realText;
		// When Bidi judges the whole text right-to-left, the characters are reversed before
		// drawing; the baseline sits two-thirds of the way down the slot.
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		if (bidi.isRightToLeft())
		{
			realText = new StringBuffer(text).reverse()
					.toString();
		}
		else
		{
			realText = text;
		}

		canvas.drawText(realText, btnBounds.centerX(), btnBounds.bottom * 2 / 3, textP);
	}

	int longpressTimeOut;
	
	@Override
	public void BeginListen(Engine engine)
	{
		// Pushes any existing result at once, then registers this view with UIMoniter as the
		// candidate text provider.
		if (engine.hasCandidate())
		{
			OnCandidateUpdated(engine.getLastSearchResult());
		}

		UIMoniter.getInst().setCandidateProvider(this);
	}

	@Override
	public void EndListen(Engine engine)
	{

	}

	@Override
	public void OnCandidateCleared()
	{
		// Layout is skipped while the engine shows completions.
		if (!Engine.getInst().isShowCompletion())
		{
			updateDrawData();
			this.invalidate(boundary);
		}
	}

	@Override
	public void OnCandidateUpdated(SearchResult data)
	{
		if (!Engine.getInst().isShowCompletion())
		{
			((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
			updateDrawData();
			this.invalidate(boundary);
		}
	}

	@Override
	public Rect findTextLocation(String text)
	{
		Rect result = null;
		// Returns a copy of the bounds of the first displayed slot whose text matches.
		for(int i = 0; i < displayedCandCount; i++){
			CandItem item = candItem[i];
			if(item != null && item.getText() != null && item.getText().equals(text)){
				result = new Rect(item.bounds);
				return result;
			}
		}
		
		// On a miss, the empty-text query gets a rectangle spanning the first through last
		// displayed slots; any other miss gives null.
		if (text == "")
		{
			result = new Rect(candItem[0].bounds.left, candItem[0].bounds.top,
					candItem[displayedCandCount - 1].bounds.right,
					candItem[displayedCandCount - 1].bounds.bottom);
		}
		return result;
	}

	public boolean checkAction(int action)
	{
		// UIMoniter decides whether an action id is allowed; the touch code calls this before each
		// action and onAction after it.
		return UIMoniter.getInst().isActionValid(this, action);
	}

	public void onAction(int action)
	{
		UIMoniter.getInst().onAction(this, action);
	}
}
