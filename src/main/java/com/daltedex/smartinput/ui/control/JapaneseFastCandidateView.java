/*
 * Shows the input engine's latest candidates as text buttons across two rows of the candidate bar,
 * with a "more" button when results remain. Candidate events from the engine call updateDrawData,
 * which fills a fixed pool of 40 CandItem slots with bounds and backgrounds, records the page end
 * on the shared SearchResult, and sets displayedCandCount. onDraw paints only those slots.
 * onTouchEvent hit-tests the same slots: a press moves the highlighted default candidate, a
 * vertical or horizontal slide on a candidate with associate words calls an engine shortcut, and a
 * release without a slide commits the candidate or opens the more handler.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.Language;

public class JapaneseFastCandidateView extends View implements
      Engine.ICandidateListener {
   /**
    * Pixel threshold for slides: the finger must travel more than 20 along one axis and drift less
    * than 20 along the other.
    */
   public static final int SLIDE_DIS = 20;
   protected static final int DEFAULT_POS_EVIDENCE = -1;
   Drawable bk;
   Drawable candBk;
   Drawable candAss;
   Drawable candAssH;
   Drawable candDefault;
   Drawable candPressed;
   Drawable moreBk;
   Rect boundary = new Rect();
   Rect moreBounds = new Rect();
   Paint textP = new Paint();
   /**
    * Reused pool of slots; updateDrawData overwrites them from index 0 on each layout instead of
    * allocating new ones.
    */
   CandItem[] candItem = new CandItem[40];
   /**
    * Number of leading slots that onDraw paints and onTouchEvent hit-tests; slots past it hold
    * stale data.
    */
   int displayedCandCount = 0;
   boolean drawMore = false;
   int minWidth;
   CandItem pressedItem = null;
   int downX;
   int downY;
   /**
    * Set once a slide triggers an engine shortcut, so later moves and the release neither repeat
    * it nor commit the candidate.
    */
   boolean consumeAction;

   class CandItem {
      Rect bounds = new Rect();
      ICandidateItem dicItem;
      String compString;
      Drawable bk;
      boolean isDefault;
      boolean isLast;

      public CandItem() {
         super();
      }

      public String getText() {
         // Returns the dictionary word when there is one, otherwise compString.
         return dicItem != null ? dicItem.getWord() : compString;
      }

   }

   public JapaneseFastCandidateView(Context context) {
      super(context);
      Resources res = context.getResources();
      
      bk = res.getDrawable(R.drawable.candidate_bar);
      // The bar spans the full screen width and two candidate rows; each row is half of this
      // height.
      boundary.set(0, 0, res.getDisplayMetrics().widthPixels, res
            .getDimensionPixelSize(R.dimen.fast_candidate_height) * 2);

      candBk = res.getDrawable(R.drawable.fast_candidate);
      candAss = res.getDrawable(R.drawable.fast_candidate);
      candAss.setState(new int[] { R.attr.state_has_associate_word });
      candAssH = res.getDrawable(R.drawable.fast_candidate);
      candAssH.setState(new int[] { R.attr.state_has_associate_word,
            R.attr.state_default_candidate });
      candDefault = res.getDrawable(R.drawable.fast_candidate);
      candDefault.setState(new int[] { R.attr.state_default_candidate });

      moreBk = res.getDrawable(R.drawable.more);
      int moreWidth = res.getDimensionPixelSize(R.dimen.more_width);
      int moreHeight = res.getDimensionPixelSize(R.dimen.fast_candidate_height);
      // The more button fills the bottom-right corner, one row high and more_width wide.
      moreBounds.set(boundary.right - moreWidth, boundary.bottom - moreHeight,
            boundary.right, boundary.bottom);
      moreBk.setBounds(moreBounds);

      candPressed = res.getDrawable(R.drawable.fast_candidate);
      candPressed.setState(new int[] { android.R.attr.state_pressed });
      // Text size is chosen from the language category once, at construction.
      if(Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS)
         textP.setTextSize(Engine.getInst().getContext().getResources()
                 .getDimension(R.dimen.fastcandidate_chs_textsize));
      else
        textP.setTextSize(Engine.getInst().getContext().getResources()
		 .getDimension(R.dimen.fastcandidate_oth_textsize));
      textP.setTextAlign(Paint.Align.CENTER);
      textP.setAntiAlias(true);
      textP.setColor(res.getColor(R.color.candidate_font_color));
      textP.setTypeface(Typeface.DEFAULT_BOLD);
      // Filling the pool here lets updateDrawData and onTouchEvent index slots without null
      // checks.
      for (int i = 0; i < candItem.length; i++) {
         candItem[i] = new CandItem();
      }

      minWidth = res
            .getDimensionPixelSize(R.dimen.min_candidate_width);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      
      // The measure specs are ignored; the view always takes the full boundary size.
      this.setMeasuredDimension(boundary.width(), boundary.height());
      bk.setBounds(boundary);

   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      bk.draw(canvas);

      for (int i = 0; i < displayedCandCount; i++) {
         CandItem item = candItem[i];
         drawButton(item.getText(), item.bounds, item.bk, canvas);
      }

      if (drawMore) {
         moreBk.draw(canvas);
      }
   }

   public void updateDrawData() {
      drawMore = false;

      SearchResult cand = Engine.getInst().getLastSearchResult();
      int candPos = cand.getPageStart();
      boolean updatePageEnd = cand.getPageEnd() == -1;
      int pos = 0;
      Rect preBounds = null;
      int currentLine = 0;
      for (; candPos != cand.getPageEnd(); candPos++) {
         // Reset the reused slot so values from an earlier layout do not carry over.
         candItem[pos].bk = candBk;
         candItem[pos].isDefault = false;
         candItem[pos].isLast = false;
         candItem[pos].dicItem = null;
         candItem[pos].compString = null;
         
         if (cand.isEnd(candPos)) {
            break;
         } else {
            candItem[pos].dicItem = cand.get(candPos);
            if (Engine.getInst().hasAssociateWords(candItem[pos].dicItem)) {
               // The candidate at getDefaultCount is the highlighted default; with associate words
               // it gets the combined state drawable candAssH.
               if (candPos == cand.getDefaultCount()) {
                  candItem[pos].bk = candAssH;
               } else {
                  candItem[pos].bk = candAss;
               }
            } else if (candPos == cand.getDefaultCount()) {
               candItem[pos].bk = candDefault;
               candItem[pos].isDefault = true;
            }
         }
         getButtonBounds(candItem[pos].getText(), candItem[pos].bounds);

         if (preBounds != null) {
            // Place the button right after the previous one, at y = row height × currentLine (0 or
            // half the bar height).
            candItem[pos].bounds.offsetTo(preBounds.right, boundary.height()
                  / 2 * currentLine);
         }

         // A button that overflows the first row wraps to the start of row two; one that overflows
         // row two ends the page.
         if (candItem[pos].bounds.right > boundary.right) {
            if (currentLine == 0) {
               currentLine++;
               candItem[pos].bounds.offsetTo(0, boundary.height() / 2
                     * currentLine);
            } else {
               break;
            }
         }

         if (currentLine == 1) {
            // On row two, room is kept for the more button unless this is the last result. For
            // example, with width 480 and more width 60, a button ending at 440 needs 500 > 480,
            // so the loop stops.
            if (candItem[pos].bounds.right + moreBounds.width() > boundary.right
                  && !cand.isEnd(candPos + 1)) {
               break;
            }
         }

         preBounds = candItem[pos].bounds;
         pos++;
      }

      // 如果还有结果没有显示，显示更多按钮；
      if (!cand.isEnd(candPos) && candPos > 0) {
         drawMore = true;
      }

      if (updatePageEnd) {
         cand.setPageEnd(candPos);
      }

      // The slot just past the shown ones is marked last with no background; displayedCandCount
      // excludes it from drawing.
      if (pos > 0) {
         candItem[pos].isLast = true;
         candItem[pos].bk = null;
      }

      displayedCandCount = pos;
   }

   private void playKeyboardFeedback() {
      Engine.getInst().playKeyFeedback();
   }
   
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // While input is paused, every touch is swallowed without action.
      if (Engine.getInst().isPauseInput()) 
         return true;
      
      int x = (int) event.getX();
      int y = (int) event.getY();

      if (event.getAction() == MotionEvent.ACTION_DOWN) {
         consumeAction = false;

         downX = x;
         downY = y;

         playKeyboardFeedback();

         for (int i = 0; i < displayedCandCount; i++) {
            CandItem item = candItem[i];
            if (item.bounds.contains(x, y)) {
               // Slot index of the current default within this page. For example, page start 10
               // and default count 12 give slot 2, whose highlight is removed before the new one
               // is set.
               int pos = Engine.getInst().getLastSearchResult().getDefaultCount()
                     - Engine.getInst().getLastSearchResult().getPageStart();
               if (pos >= 0 && pos < displayedCandCount) {
                  if (Engine.getInst().hasAssociateWords(candItem[pos].dicItem)) {
                     candItem[pos].bk = candAss;
                  } else {
                     candItem[pos].bk = candBk;
                  }
               }

               if (Engine.getInst().hasAssociateWords(candItem[i].dicItem)) {
                  candItem[i].bk = candAssH;
               } else {
                  candItem[i].bk = candDefault;
               }

               // Pressing a candidate makes it the engine's default right away, before the finger
               // lifts.
               Engine.getInst().getLastSearchResult().setDefaultCount(
                     Engine.getInst().getLastSearchResult().getPageStart() + i);

               pressedItem = item;
               invalidate();
               return true;
            }
         }
         pressedItem = null;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
         if (!consumeAction && pressedItem != null) {
            // Upward slide: y fell by more than SLIDE_DIS with small horizontal drift. Each of the
            // four directions calls its engine action only when the candidate has associate words.
            if ((y + SLIDE_DIS < downY) && Math.abs(x - downX) < SLIDE_DIS) {
               if (Engine.getInst().hasAssociateWords(pressedItem.dicItem)) {
                  consumeAction = true;
                  Engine.getInst().selectTopShortcutWord(pressedItem.dicItem);
               }
            } else if ((y - SLIDE_DIS > downY) && Math.abs(x - downX) < SLIDE_DIS) {
               if (Engine.getInst().hasAssociateWords(pressedItem.dicItem)) {
                  consumeAction = true;
                  Engine.getInst().showAssociateWord(pressedItem.dicItem);
               }
            } else if ((x - SLIDE_DIS > downX) && Math.abs(y - downY) < SLIDE_DIS) {
               if (Engine.getInst().hasAssociateWords(pressedItem.dicItem)) {
                  consumeAction = true;
                  Engine.getInst().selectRightShortcutWord(pressedItem.dicItem);
               }
            } else if ((x + SLIDE_DIS < downX) && Math.abs(y - downY) < SLIDE_DIS) {
               if (Engine.getInst().hasAssociateWords(pressedItem.dicItem)) {
                  consumeAction = true;
                  Engine.getInst().selectLeftShortcutWord(pressedItem.dicItem);
               }
            }
         }
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
         if (!consumeAction) {
            if (pressedItem != null) {
               if (pressedItem.dicItem != null) {
                  Engine.getInst().selectCandidate(pressedItem.dicItem, false);
               } else {
                  // A pressed slot with no dictionary item goes to the composition handler.
                  Engine.getInst().getHandlerFactory()
                        .createInputCompositionHandler().onClick(this);
               }
            } else if (drawMore) {
               // The more button fires only when both the press and the release fall inside it;
               // the candidates view is then hidden.
               if (moreBounds.contains(x, y) && moreBounds.contains(downX, downY)) {
                  Engine.getInst().getHandlerFactory().createMoreHandler()
                        .onClick(this);
                  ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(false);
               }
            }
            // pressedItem is cleared only by a release that did not slide; otherwise it stays
            // until the next ACTION_DOWN resets it.
            pressedItem = null;
         }
      }

      return true;
   }

   private void setItemBk(CandItem item) {
      if (item.isLast) {
         item.bk = null;
      } else if (item.isDefault) {
         item.bk = candBk;
      } else {
         item.bk = candBk;
      }
   }

   protected boolean isShowEvidence() {
      // True only for a western-category language with pending input; no language gives false.
      return Engine.getInst().getLanguage() == null ? false : (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN
            && Engine.getInst().getInputContext().hasInput());
   }

   protected int getEvidencePos() {
      return 1;
   }

   protected int getDefaultPos() {
      return 0;
   }

   private void getButtonBounds(String text, Rect btnBounds) {
      Rect textBounds = new Rect();
      // Width is the text width plus a 10-pixel margin on each side, at least minWidth, and height
      // is one row. For example, text 30 wide gives 50, raised to 60 if minWidth is 60. The rect
      // starts at 0,0, so the caller moves it.
      textP.getTextBounds(text, 0, text.length(), textBounds);

      int margen = 10;

      int buttonWidth = textBounds.width() + margen * 2;
      if (buttonWidth < minWidth) {
         buttonWidth = minWidth;
      }
      btnBounds.left = 0;
      btnBounds.top = 0;
      btnBounds.right = buttonWidth;
      btnBounds.bottom = boundary.height() / 2;
   }

   private void drawButton(String text, Rect btnBounds, Drawable bk,
         Canvas canvas) {
      if (bk != null) {
         bk.setBounds(btnBounds);
         bk.draw(canvas);
      }

      // The text is centred horizontally by Paint.Align.CENTER, and its baseline sits two thirds
      // of the way down the button.
      canvas.drawText(text, btnBounds.centerX(), (btnBounds.bottom - btnBounds.top)* 2 / 3
            + btnBounds.top, textP);
   }
   
   @Override
   public void BeginListen(Engine engine) {
      // When listening starts, any candidates the engine already has are laid out at once.
      if (engine.hasCandidate()) {
         OnCandidateUpdated(engine.getLastSearchResult());
      }
   }

   @Override
   public void EndListen(Engine engine) {
   }
   
   @Override
   public void OnCandidateCleared() {
      updateDrawData();
      invalidate();
   }

   @Override
   public void OnCandidateUpdated(SearchResult data) {
      ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
      updateDrawData();
      invalidate();
   }
   
}
