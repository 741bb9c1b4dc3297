/*
 * Draws a one-row candidate bar for hardware-keyboard input and lets touches page through or pick
 * candidates from the engine's last search result. The bar holds a left arrow, up to ten numbered
 * candidate buttons and a right arrow. updateDrawData lays out the current page, recording each
 * button's left edge in wordX and the count in candidateCount. onDraw repeats the same width math
 * to paint the buttons, so a change to one needs the same change in the other. Touch handling maps
 * an x position through wordX, and highlightPos holds -1 for the left arrow, candidateCount for
 * the right arrow, or a page-relative slot.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;

import java.text.Bidi;
import java.util.Arrays;

public class HardKeyboardCandidateView extends View implements Engine.ICandidateListener
{
	/**
	 * Capacity of candItem and wordX; layout stops at ten buttons, and wordX also takes one
	 * closing edge at index candidateCount.
	 */
	static final int MAX_WORD = 20;

    CandItem[] candItem = new CandItem[MAX_WORD];
    Rect boundary = new Rect();
    Paint textP = new Paint();
	Paint numP = new Paint();
	Paint lineP = new Paint();

    /**
     * Slot i covers x in [wordX[i], wordX[i+1]), so the entry after the last button holds its
     * right edge.
     */
    private int[] wordX = new int[MAX_WORD];

    private int				highlightPos;
    private int				candidateCount;
    /**
     * Holds the shortened single candidate with ".." appended, and is empty whenever ordinary
     * buttons were laid out.
     */
    private String			wordDisplayPart;
    private int				width;
    private int				height;
    private int				minWidth;
    private int				padding;

    private int				downX;
    private int				downY;
    private int				arrowwidth;

    Drawable		bk;
	CandButton leftArrow;
	CandButton rightArrow;
	Resources res;


	/**
	 * Milliseconds and pixels that ACTION_MOVE uses to tell a held, still finger from a drag.
	 */
	static final long LONG_PRESS_TIME = 600;
	static final long LONG_PRESS_MOVE = 10;

    private long downTime;
	Drawable candBk;

	/**
	 * One laid-out slot; updateDrawData fills dicItem and clears compString, and bounds is only
	 * assigned in the shortened single-word case.
	 */
	class CandItem
    {
        Rect		bounds;
        ICandidateItem dicItem;
        String		compString;

        public String getText()
        {
            return (dicItem != null ? dicItem.getWord() : compString);
        }
    }

	public HardKeyboardCandidateView(Context context)
	{
		super(context);
		res = context.getResources();
		bk = res.getDrawable(R.drawable.candidate_bar);
		minWidth = res.getDimensionPixelSize(R.dimen.min_candidate_width);
		padding = res.getDimensionPixelSize(R.dimen.hardkeyboard_candidate_item_padding);

		// The bar spans the full display width with a fixed height, and width and height are
		// cached from it for all layout.
		boundary.set(0, 0, res.getDisplayMetrics().widthPixels, res.getDimensionPixelSize(R.dimen.fast_candidate_height)); // 设置一个固定的值
		width = boundary.width();
		height = boundary.height();

		arrowwidth = res.getDimensionPixelSize(R.dimen.fast_candidate_logo_width);

		leftArrow = new CandButton();
		leftArrow.setBackground(res.getDrawable(R.drawable.candidate_left));
		leftArrow.getBounds().set(0, 0, arrowwidth, height);
		leftArrow.preparedrawdata();

		rightArrow = new CandButton();
		rightArrow.setBackground(res.getDrawable(R.drawable.candidate_right));
		rightArrow.getBounds().set(0, 0, arrowwidth, height);
		// Moves the right arrow to the far edge; for example, width 1080 and arrowwidth 100 give x
		// from 980 to 1080.
		rightArrow.getBounds().offset(width - arrowwidth, 0);
		rightArrow.preparedrawdata();

		candBk = res.getDrawable(R.drawable.fast_candidate);
		// candBk is the highlight painted behind the highlighted button or arrow.
		candBk.setState(new int[]{R.attr.state_default_candidate});
		
		textP.setTextSize(res.getDimension(R.dimen.hardkeyboard_candidate_text_size));
		textP.setTextAlign(Align.CENTER);
		textP.setAntiAlias(true);
		textP.setColor(Color.BLACK);

		numP.setTextSize(res.getDimension(R.dimen.hardkeyboard_number_text_size));
		numP.setTextAlign(Align.CENTER);
		numP.setAntiAlias(true);
		numP.setColor(Color.GRAY);

		lineP.setColor(0xFFCCCCCC);
		lineP.setStrokeWidth(0.5f);

		for (int i = 0; i < candItem.length; i++)
			candItem[i] = new CandItem();

		this.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored, so the view always takes the fixed boundary size.
		setMeasuredDimension(boundary.width(), boundary.height());

		bk.setBounds(boundary);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		bk.draw(canvas);

		Rect textBounds = new Rect();
		Rect numBounds = new Rect();
		Rect btnBounds = new Rect();

		btnBounds.left = 0;
		btnBounds.top = 0;
		btnBounds.bottom = height;

		// left arrow highlight
		if (highlightPos == -1 && candidateCount > 0 && Engine.getInst().getLastSearchResult().getPageStart() > 0)
		{
			// The left arrow is only highlighted when there is a previous page to go back to.
			btnBounds.right = arrowwidth;
			candBk.setBounds(btnBounds);
			candBk.draw(canvas);
		}
		leftArrow.onDraw(canvas);

		int X = arrowwidth;

		// wordDisplayPart is non-empty only after the shortened fallback, so an ordinary one-item
		// page takes the loop below.
		if (candidateCount == 1 && wordDisplayPart.length() > 0)
		{
			CandItem item = candItem[0];

			String numText = "1.";

			numP.getTextBounds(numText, 0, numText.length(), numBounds);

			int buttonWidth = numBounds.width() + item.bounds.width() + padding * 2;
			btnBounds.right = buttonWidth;
			candBk.setBounds(btnBounds);
			// candBk's bounds start at 0, so the canvas is shifted to X for the draw and shifted
			// back afterwards.
			canvas.translate(X, 0);
			candBk.draw(canvas);
			canvas.translate(-X, 0);
		
			canvas.drawText(numText, numBounds.centerX() + X + padding / 2, btnBounds.bottom * 2 / 3, numP);
			
			item.bounds.offsetTo(numBounds.width() + X + padding, 0);
			
			drawButton(wordDisplayPart, item.bounds, canvas);
		}
		else
		{
			// draw button
			for (int i = 0; i < candidateCount; i++)
			{
				CandItem item = candItem[i];
				String candidateText = item.getText();
				
				String numText = "" + (i + 1) + ".";
				// The tenth button is labeled "0.", and any later one would be unlabeled.
				if (i == 9)
					numText = "0.";
				else if(i > 9)
					numText = "";
	
				textP.getTextBounds(candidateText, 0, candidateText.length(), textBounds);
				// The width is replaced with the measureText advance; updateDrawData does the
				// same, so button edges match wordX.
				textBounds.set(textBounds.left, textBounds.top, textBounds.left + (int) textP.measureText(candidateText),
						textBounds.bottom);
				numP.getTextBounds(numText, 0, numText.length(), numBounds);
	
				int buttonWidth = numBounds.width() + textBounds.width() + padding * 2;
				if (buttonWidth < minWidth)
					buttonWidth = minWidth;
				btnBounds.right = buttonWidth;

				if (i == highlightPos)
				{
					candBk.setBounds(btnBounds);
					canvas.translate(X, 0);
					candBk.draw(canvas);
					canvas.translate(-X, 0);
				}
	
				canvas.drawText(numText, numBounds.centerX() + X + padding / 2, btnBounds.bottom * 2 / 3, numP);
				// Because the paint is center-aligned, the text x is X + number width + padding/2
				// + padding + the text's measured centre.
				canvas.drawText(candidateText, numBounds.width() + X + padding / 2 + textBounds.centerX() + padding, btnBounds.bottom * 2 / 3, textP);

				// Draws a separator one pixel right of this button's edge.
				canvas.drawLine(X + buttonWidth + 1, 0, X + buttonWidth + 1, height, lineP);
				
				X += buttonWidth;
			}
		}

		// The right arrow sits at the bar's far edge, not after the last button.
		X = width - arrowwidth;
		
		if (highlightPos == candidateCount && candidateCount > 0)
		{
			btnBounds.right = arrowwidth;
			candBk.setBounds(btnBounds);
			canvas.translate(X, 0);
			candBk.draw(canvas);
			canvas.translate(-X, 0);
		}
		rightArrow.onDraw(canvas);
	}

	private void playKeyboardFeedback()
    {
    	Engine.getInst().playKeyFeedback();
    }

	@Override
	public boolean onTouchEvent(MotionEvent me)
	{
		int x = (int) me.getX();
		int y = (int) me.getY();

		switch (me.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
            // Kept so that ACTION_MOVE can measure how long the finger has been down.
            downTime = me.getDownTime();
			playKeyboardFeedback();
			break;
		case MotionEvent.ACTION_UP:
			// A release does nothing unless there are candidates.
			if (Engine.getInst().hasCandidate())
			{
				if (leftArrow.isHit(x, y))
				{
					// Pages back only when the page does not start at zero, but the layout is
					// rebuilt either way.
					if (Engine.getInst().getLastSearchResult().getPageStart() > 0)
						Engine.getInst().getLastSearchResult().pageUp();
					updateDrawData();
				} else if (rightArrow.isHit(x, y))
				{
					// Pages forward only when the current page end is not the end of the results.
					if (!Engine.getInst().getLastSearchResult().isEnd(Engine.getInst().getLastSearchResult().getPageEnd()))
						Engine.getInst().getLastSearchResult().pageDown();
					updateDrawData();
				}
				else
				{
					boolean flag = false;
					// The hit test uses x against wordX only, so y is ignored; a release in the
					// gap after the last button selects nothing.
					for (int i = 0; i < candidateCount; i++)
					{
						if (x >= wordX[i] && x < wordX[i + 1])
						{
							highlightPos = i;
							flag = true;
							break;
						}
					}
					if (flag)
						Engine.getInst().selectCandidate(Engine.getInst().getLastSearchResult().get(Engine.getInst().getLastSearchResult().getPageStart()
								+ highlightPos), false);
				}
				
										// selected
				highlightPos = Engine.getInst().getLastSearchResult().getDefaultCount() - Engine.getInst().getLastSearchResult().getPageStart();
				// The line above resets the highlight to the default candidate's slot after any
				// release, so a drag highlight does not outlive the finger.
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Engine.getInst().hasCandidate())
			{
                long nowTime = me.getEventTime();
				// A move is ignored once the finger has stayed within 10 px for over 600 ms; for
				// example, 700 ms with a 3 px shift skips the update.
				if (!(nowTime - downTime > LONG_PRESS_TIME && Math.abs(x - downX) < LONG_PRESS_MOVE && Math.abs(y - downY) < LONG_PRESS_MOVE))
                {//not long press
					if(Math.abs(x-downX)<LONG_PRESS_MOVE)
						;//TODO langpress
					if (x < arrowwidth)
						highlightPos = -1;
					else if (x <= width - arrowwidth)
					{
						// Between the arrows, x maps to a slot through wordX; past the last button
						// no slot matches, so the old highlight stays.
						for (int i = 0; i < candidateCount; i++)
							if (x >= wordX[i] && x < wordX[i + 1])
							{
								highlightPos = i;
								break;
							}
					} else
						highlightPos = candidateCount;
					invalidate();

				}
			}
			break;
		default:
			break;
		}

		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
	
	public void BeginListen(Engine engine)
    {

    }
	
	public void EndListen(Engine engine)
    {

    }

	@Override
	public void OnCandidateCleared()
	{
		updateDrawData();
		invalidate();
	}

	@Override
	public void OnCandidateUpdated(SearchResult data)
	{
		((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);

		// The view is made visible first, then the page is laid out again for the new results.
		updateDrawData();
		invalidate();
	}

	public void updateDrawData()
	{
		Rect textBounds = new Rect();
		Rect numBounds = new Rect();

		SearchResult data = Engine.getInst().getLastSearchResult();

		// Starts the highlight on the default candidate relative to this page; for example, 3 and
		// a page start of 0 give slot 3.
		highlightPos = data.getDefaultCount() - data.getPageStart();

		int candPos = data.getPageStart();
		// A page end of -1 means the page has not been laid out yet; the end found below is stored
		// once at the bottom.
		boolean updatePageEnd = data.getPageEnd() == -1;

		leftArrow.setVisible(candPos > 0 && !data.isEnd(candPos));

		wordDisplayPart = "";
        candidateCount = 0;

		// Clears stale edges from a previous, longer page.
		Arrays.fill(wordX, 0);
		int X = arrowwidth;

		// Stops at the stored page end, at ten buttons, at the end of the results, or when the
		// next button would not fit. The edge is written before the checks, so a break still
		// leaves the closing edge set.
		while (candPos != data.getPageEnd() && candidateCount < 10 && candidateCount < MAX_WORD)		// 每页最多显示10个
		{
			wordX[candidateCount] = X;

			if (data.isEnd(candPos))
				break;

			candItem[candidateCount].dicItem = null;
			candItem[candidateCount].compString = null;

			candItem[candidateCount].dicItem = data.get(candPos);

			String candidateText = data.get(candPos).getWord();
			
			String numText = "" + (candidateCount + 1) + ".";
			if (candidateCount == 9)
				numText = "0.";
			else if(candidateCount > 9)
				numText = "";

			textP.getTextBounds(candidateText, 0, candidateText.length(), textBounds);
			textBounds.set(textBounds.left, textBounds.top, textBounds.left + (int) textP.measureText(candidateText),
					textBounds.bottom);
			numP.getTextBounds(numText, 0, numText.length(), numBounds);

			int buttonWidth = numBounds.width() + textBounds.width() + padding * 2;
			if (buttonWidth < minWidth)
				buttonWidth = minWidth;

			// Example: width 1080, arrowwidth 100, X 900 and a 120-wide button give 1120 > 1080.
			// The loop breaks without counting that candidate, so candPos becomes the page end.
			if (X + buttonWidth + arrowwidth > width)
				break;

			X += buttonWidth;
			candPos++;
			candidateCount++;
		}
		wordX[candidateCount] = X;

		// Even the first candidate did not fit. Its dicItem was set before the width check broke
		// the loop, so getText returns that word.
		if (candidateCount == 0 && data.hasCandidate())
		{
			wordDisplayPart = candItem[0].getText();

			if (wordDisplayPart != null && wordDisplayPart.length() > 1)
			{
				Rect wordDisplayPartBounds = new Rect();// 计算..按钮
				String addition = "..";

				Rect additionBounds = new Rect();

				textP.getTextBounds(addition, 0, addition.length(), additionBounds);// ..的宽度

				String numText = "1.";

				numP.getTextBounds(numText, 0, numText.length(), numBounds);

				// Room for the word: bar width minus both arrows, the "1." label, the ".." suffix
				// and one padding.
				int validWidth = boundary.width() - arrowwidth * 2 - numBounds.width() - additionBounds.width() - padding;// 用于计算候选词的最大宽度

				if (validWidth > 0)
				{
					// Drops one character per pass and re-measures with getButtonBounds until the
					// word fits; at least one character is always removed.
					do
					{
						wordDisplayPart = wordDisplayPart.substring(0, wordDisplayPart.length() - 1);// 逐字截取
						getButtonBounds(wordDisplayPart, wordDisplayPartBounds);
					} while (validWidth < wordDisplayPartBounds.width());// 直到宽度小于等于可用宽度

					// On success the slot is counted, candPos moves past the word so the next page
					// starts after it, and the bounds are placed after the left arrow.
					if (wordDisplayPart.length() > 0)
					{
						candidateCount++;
						candPos++;
						wordDisplayPart = wordDisplayPart.concat(addition);
						wordDisplayPartBounds.offsetTo(arrowwidth, 0);// 偏移到第一个按钮
						candItem[0].bounds = wordDisplayPartBounds;// 设置数据
					}
				}
			}

			// Stretches slot 0 to the right arrow, so a touch anywhere in the middle selects the
			// shortened word.
			wordX[1] = boundary.width() - arrowwidth;
		}

		// The right arrow shows only if results remain after this page.
		rightArrow.setVisible(candPos != -1 && !data.isEnd(candPos));

		if (updatePageEnd)
			data.setPageEnd(candPos);
	}

	/**
	 * Unlike the buttons, this uses a fixed 8 px margin per side, still clamped to minWidth. It
	 * returns a rect at the origin with the bar's height.
	 */
	private void getButtonBounds(String text, Rect btnBounds)
	{
		Rect textBounds = new Rect();
		textP.getTextBounds(text, 0, text.length(), textBounds);

		final int margen = 8;
		int width = textBounds.width() + margen * 2;
		if (width < minWidth)
			width = minWidth;

		btnBounds.left = 0;
		btnBounds.top = 0;
		btnBounds.right = width;
		btnBounds.bottom = boundary.height();
	}

	private void drawButton(String text, Rect btnBounds, Canvas canvas)
	{
		Bidi bidi = new Bidi(text, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT);
		// isRightToLeft is true only when the whole text runs right-to-left, and only then is the
		// character order reversed before drawing.
		if (bidi.isRightToLeft())
		{
			text = new StringBuffer(text).reverse().toString();
		}

		// Centers the text on the button, with the baseline at two thirds of the height like the
		// other labels.
		canvas.drawText(text, btnBounds.centerX(), btnBounds.bottom * 2 / 3, textP);

	}

}
