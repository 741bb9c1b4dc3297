/*
 * Shows handwriting recognition results in the fast candidate strip, and picks a layout from the
 * current screen orientation on every call. In landscape, one row of mButtons holds up to ten
 * characters of the engine's handwriting text followed by search-result words, or, in predict
 * mode, a back button followed by words. In portrait, a two-row frame is built: mButtons show
 * search-result words in the upper row and mButtons2 show the handwriting characters, or a default
 * string, in the lower row. BeginListen attaches the layout and repaints from the engine's last
 * result, the update methods place buttons until the frame width runs out, and EndListen detaches
 * the layout. bakText, showType and backable carry state between updates so the back button can
 * restore earlier text.
 */
package com.daltedex.smartinput.ui;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.driver.SelectHandWriteCandidateListener;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.SearchResult;
import com.daltedex.smartinput.engine.Language;

public class FastHandWriteCandidateWidget extends FastCandidateWidget implements Engine.ICandidateListener {
    private static String TAG = FastHandWriteCandidateWidget.class.getSimpleName();

    /**
     * Resolved during class initialization through Engine.getInst(), so the engine and its context
     * must exist before this class is first loaded. The portrait update substitutes it for blank
     * handwriting text.
     */
    private static final String defaultText = Engine.getInst().getContext().getResources().getString(R.string.handwrite_default_text);
    /**
     * Index of the button drawn with the default-candidate state. The portrait update sets it to
     * -1 when it shows defaultText, and it stays -1 until setDefaultButtonIndex is called again.
     */
    private int defalutButtonIndex = 0;
    private int showType = HANDWRITE_SHOW_CANDIDATE_NORMAL;
    /**
     * Last non-blank handwriting text seen by either update path; the landscape back button writes
     * it back into the engine.
     */
    private String bakText = "";
    /**
     * When true, the next landscape update turns button 0 into a back button and clears the flag
     * once that button is drawn.
     */
    private boolean backable = false;

    public boolean getBackable() {
        return backable;
    }

    public void setBackable(boolean value) {
        backable = value;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Predict mode is the only value that arms the back button and any other value disarms it.
     * Because both update methods call setShowType(NORMAL) for non-empty text, a pending back
     * button is cancelled whenever text is present.
     */
    public void setShowType(int value) {
        showType = value;
        if (showType == HANDWRITE_SHOW_CANDIDATE_PREDICT) {
            backable = true;
        } else {
            backable = false;
        }
    }

    public int getDefaultButtonIndex() {
        return defalutButtonIndex;
    }

    public void setDefaultButtonIndex(int value) {
        defalutButtonIndex = value;
    }

    private LinearLayout mFrameOutter = null;
    private LinearLayout mFrameTop = null;
    private LinearLayout mFrameBottom = null;

    /**
     * LANDSCAPE_WIDTH_CANDIDATE_ALL sizes mButtons2, PORTRAIT_WIDTH_CANDIDATE_NORMAL sets the
     * index (6) from which lower-row buttons get the last-item state, and
     * DEFAULT_HANDWRITE_LANDSCAPE_CANDIDATE_NUMBER caps how many characters the landscape row
     * shows.
     */
    public static final int HANDWRITE_LANDSCAPE_WIDTH_CANDIDATE_NORMAL = 6;
    public static final int HANDWRITE_LANDSCAPE_WIDTH_CANDIDATE_PREDICT = 3;
    public static final int HANDWRITE_LANDSCAPE_WIDTH_CANDIDATE_ALL = 9;
    public static final int HANDWRITE_PORTRAIT_WIDTH_CANDIDATE_NORMAL = 7;
    public static final int DEFAULT_HANDWRITE_LANDSCAPE_CANDIDATE_NUMBER = 10;

    /**
     * 9 * 2 - 5 = 13 buttons for the lower portrait row; they are created in the constructor.
     */
    private CandidateButton[] mButtons2 = new CandidateButton[HANDWRITE_LANDSCAPE_WIDTH_CANDIDATE_ALL * 2 - 5];

    /**
     * Values for showType. In landscape, NORMAL shows only handwriting characters, PREDICT shows a
     * back button then search results, and ALL shows characters then search results.
     */
    public static final int HANDWRITE_SHOW_CANDIDATE_NORMAL = 1;
    public static final int HANDWRITE_SHOW_CANDIDATE_PREDICT = 2;
    public static final int HANDWRITE_SHOW_CANDIDATE_ALL = 3;

    public FastHandWriteCandidateWidget() {
        Resources res = Engine.getInst().getContext().getResources();
        int size = 0;
        if (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_CHS) {
            // The pixel dimension is divided by density and then passed to setTextSize(float),
            // which Android reads as sp. For example, 24px at density 1.5 gives 16, so the text is
            // 16sp.
            size = (int)(res.getDimension(R.dimen.fastcandidate_chs_textsize) / res.getDisplayMetrics().density);
        } else {
            size = (int)(res.getDimension(R.dimen.fastcandidate_oth_textsize) / res.getDisplayMetrics().density);
        }
        int minwidth = res.getDimensionPixelSize(R.dimen.min_handwrite_candidate_width);
        int minwidth2 = res.getDimensionPixelSize(R.dimen.min_handwrite_candidate_width2);
        final int padding = res.getDimensionPixelSize(R.dimen.fastcandidate_item_padding) ; 


        // mButtons entries are dereferenced here, so they must already exist when the superclass
        // constructor returns.
        for (int i = 0; i < mButtons.length; i++) {
            mButtons[i].setMinWidth(minwidth);
            mButtons[i].setBackgroundResource(R.drawable.handwrite_fast_candidate);
            mButtons[i].setTextSize((float)size);
            mButtons[i].setPadding(padding, mButtons[i].getPaddingTop(), padding, mButtons[i].getPaddingBottom());
        }
        // The lower-row buttons start GONE and are made visible only by the portrait update.
        for (int i = 0; i < mButtons2.length; i++) {
            mButtons2[i] = new CandidateButton(Engine.getInst().getContext());
            mButtons2[i].setBackgroundResource(R.drawable.handwrite_top_fast_candidate);
            mButtons2[i].setTextColor(0xff000000);
            mButtons2[i].setTextSize((float)size);
            mButtons2[i].setMinWidth(minwidth2);
            mButtons2[i].setVisibility(View.GONE);
            mButtons2[i].setPadding(padding, mButtons2[i].getPaddingTop(), padding, mButtons2[i].getPaddingBottom());
        }

        // With mMoreButton null, the first portrait BeginListen looks the button up in the frame.
        // While mMoreWidth is 0, the overflow steps reserve no room for it.
        mMoreButton = null;
        mMoreWidth = 0;
    }

    /**
     * The orientation is read at every call. EndListen undoes whichever mode is current then, but
     * portrait rows that are still attached are always undone.
     */
    public void BeginListen(Engine engine) {
        if (Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            BeginListenLandscape(engine);
        } else {
            BeginListenPortrait(engine);
        }
    }
    
    /**
     * mButtons2[0] is the probe because BeginListenPortrait attaches every mButtons2 entry to
     * mFrameBottom and EndListenPortrait detaches them all.
     */
    public void EndListen(Engine engine) {
        if (Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && mButtons2[0].getParent() == null) {
            EndListenLandscape(engine);
        } else {
            EndListenPortrait(engine);
        }
    }
    
    public void OnCandidateCleared() {
        if (Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            OnCandidateClearedLandscape();
        } else {
            OnCandidateClearedPortrait();
        }
    }

    /**
     * Updates are ignored unless the engine exists and either the hardware keyboard is not
     * reported hidden or the input view is on screen.
     */
    public void OnCandidateUpdated(final SearchResult data) {
        if (Engine.getInst() != null && (Engine.getInst().getContext().getResources().getConfiguration().hardKeyboardHidden != Configuration.KEYBOARDHIDDEN_YES ||  Engine.getInst().getWidgetManager().getInputView().isShown())) {
            if (Engine.getInst().getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                OnCandidateUpdatedLandscape(data);
            } else {
                OnCandidateUpdatedPortrait(data);
            }            
        }
    }
    
    private void BeginListenLandscape(Engine engine){
        // After the superclass setup, the frame height is set to one row, so a frame left at the
        // doubled portrait height is brought back to a single row.
        super.BeginListen(engine);
        int height = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.fast_candidate_height);

        WidgetManager wm = Engine.getInst().getWidgetManager();
        ViewGroup mFrame = (ViewGroup) wm.getFastCandidateFrame();

        ViewGroup.LayoutParams param = mFrame.getLayoutParams();
        param.height = height;
        mFrame.setLayoutParams(param);
    }

    private void BeginListenPortrait(Engine engine) {
        WidgetManager wm = Engine.getInst().getWidgetManager();
        ViewGroup mFrame = (ViewGroup) wm.getFastCandidateFrame();
        int height = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.fast_candidate_height);

        if (mFrame != null) {

            // First call only: the more button is taken from the frame and wired to the more
            // handler, then removeAllViews empties the frame. The button survives through the
            // field.
            if (mMoreButton == null) {
                mMoreButton = (Button) mFrame.findViewById(R.id.DisplayFullCandidate);
                mMoreButton.setOnClickListener(Engine.getInst().getHandlerFactory().createMoreHandler());
                mFrame.removeAllViews();
            }
            // The rows are built once and reused. Because the outer layout is vertical, mFrameTop
            // sits above mFrameBottom.
            if (mFrameOutter == null || mFrameTop == null || mFrameBottom == null) {
                mFrameOutter = new LinearLayout(mFrame.getContext());
                mFrameTop = new LinearLayout(mFrame.getContext());
                mFrameBottom = new LinearLayout(mFrame.getContext());

                mFrameOutter.setOrientation(LinearLayout.VERTICAL);
                mFrameOutter.addView(mFrameTop, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mFrameOutter.addView(mFrameBottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mFrame.addView(mFrameOutter, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));                
            }

            // Buttons are added on every call. Android throws IllegalStateException when a view
            // that already has a parent is added, so each call must come before any other attach
            // or after an EndListenPortrait that detached them.
            for (int i = 0; i < mButtons.length; i++) {
                mFrameTop.addView(mButtons[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
            }
            for (int i = 0; i < mButtons2.length; i++) {
                mFrameBottom.addView(mButtons2[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height));
            }
            // The more button is detached and hidden; the portrait rows fill the frame without it.
            if (mMoreButton != null) {
                if (mMoreButton.getParent() != null) {
                    ((ViewGroup) mMoreButton.getParent()).removeView(mMoreButton);
                }
                mMoreButton.setVisibility(View.GONE);
            }
            ViewGroup.LayoutParams param = mFrame.getLayoutParams();
            // Two rows, each fast_candidate_height tall.
            param.height = height * 2;
            mFrame.setLayoutParams(param);

            mFrameOutter.setVisibility(View.VISIBLE);
        }
        // The rows are repainted at once from the engine's last result, or cleared, so they never
        // show old content.
        if (Engine.getInst().hasCandidate()) {
            OnCandidateUpdated(Engine.getInst().getLastSearchResult());
        } else {
            OnCandidateCleared();
        }
    }

    private void EndListenLandscape(Engine engine) {
        super.EndListen(engine);
    }
    
    /**
     * Reverses BeginListenPortrait but keeps the row layouts for reuse. It only hides the outer
     * layout and detaches the buttons, so the next portrait BeginListen can add them again. The
     * null checks cover rows that were never built.
     */
    private void EndListenPortrait(Engine engine){
        WidgetManager wm = Engine.getInst().getWidgetManager();
        ViewGroup mFrame = (ViewGroup) wm.getFastCandidateFrame();

        if (mFrame != null) {
            if (mFrameOutter != null) {
                mFrameOutter.setVisibility(View.GONE);
            }
            if (mMoreButton != null) {
                if (mMoreButton.getParent() != null) {
                    ((ViewGroup) mMoreButton.getParent()).removeView(mMoreButton);
                }
                mMoreButton.setVisibility(View.GONE);
            }
            for (int i = 0; (mFrameTop != null) && i < mButtons.length; i++) {
                mFrameTop.removeView(mButtons[i]);
            }
            for (int i = 0; (mFrameBottom != null) && i < mButtons2.length; i++) {
                mFrameBottom.removeView(mButtons2[i]);
            }
            int height = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.fast_candidate_height);
            ViewGroup.LayoutParams param = mFrame.getLayoutParams();
            param.height = height;
            mFrame.setLayoutParams(param);
        }
        // The displayed count is reset even when no frame is available.
        mDisplayedCandidateCount = 0;
    }
    
    private void OnCandidateClearedLandscape(){
        super.OnCandidateCleared();
        ((TouchPalIME)Engine.getInst().getContext()).setCandidatesViewShown(false);
    }
    
    private void OnCandidateClearedPortrait(){
        // The lower row's visibility and button actions are reset before the superclass clear
        // runs, and then the candidates view is hidden.
        for (int i = 0; i < mButtons2.length; i++) {
            mButtons2[i].setVisibility(View.GONE);
            mButtons2[i].clearAllActions();
        }
        super.OnCandidateCleared();
        ((TouchPalIME)Engine.getInst().getContext()).setCandidatesViewShown(false);
    }    
    
    /**
     * A candidate holding one handwriting character, or an empty string for the back button.
     * Priority, evidence count and language are fixed, and the source defaults to 2 but can be
     * changed.
     */
    private class HandWriteCandidateItem implements ICandidateItem {
        protected String mWord = null;
        protected int mSource = 2;
        protected boolean mClickable = false;
        protected ICandidateItem.OnClickListener mOnClickListener;

        public HandWriteCandidateItem(String word) {
            mWord = word;
        }

        public int getConsumedEvidenceCount() {
            return 0;
        }

        public int getPriority() {
            return 0;
        }

        public String getWord() {
            return mWord;
        }

        public int getFromLanguage() {
            return 259;
        }

        public int getSource() {
            return mSource;
        }

        public boolean isWrapped() {
            return false;
        }

        public void setSource(int s) {
            mSource = s;
        }

        public void setClickable(boolean clickable) {
            mClickable = clickable;
        }

        public boolean isClickable() {
            return mClickable;
        }

        public boolean performClick() {
            boolean handled = false;
            if (isClickable() && mOnClickListener != null) {
                mOnClickListener.onClick(this);
                handled = true;
            }
            return handled;
        }

        /**
         * Setting a listener also makes the item clickable. performClick then calls the listener
         * and returns true; without a listener it returns false.
         */
        public void setOnClickListener(ICandidateItem.OnClickListener l) {
            if (!isClickable()) {
                setClickable(true);
            }
            mOnClickListener = l;
        }
        public ICandidateItem.OnClickListener getOnClickListener() {
            return mOnClickListener;
        }
    }

    private void OnCandidateUpdatedLandscape(final SearchResult data){
        mDisplayedCandidateCount = 0;

        String text = Engine.getInst().getHandWriteText();

        // The view is cleared only when input is missing, or when the text is blank, no candidates
        // exist and no back button is armed. Blank text with candidates or with backable set still
        // goes on to be drawn.
        if (data == null || text == null || (text.trim().equals("") && !data.hasCandidate() && !backable)) {
            OnCandidateCleared();
            return;
        }
        if (!text.trim().equals("")) {
            bakText = text;
        }
        ((TouchPalIME)Engine.getInst().getContext()).setCandidatesViewShown(true);

        WidgetManager wm = Engine.getInst().getWidgetManager();
        View mFrame = wm.getFastCandidateFrame();

        mFrame.setVisibility(View.VISIBLE);
        // getWidth is 0 before the first layout, so the measured width is tried next. As a last
        // resort the root is measured with 0 specs, which MeasureSpec reads as UNSPECIFIED with
        // size 0.
        int frameWidth = mFrame.getWidth();
        if (frameWidth == 0) {
            frameWidth = mFrame.getMeasuredWidth();
            if (frameWidth == 0) {
                mFrame.getRootView().measure(0, 0);
                frameWidth = mFrame.getMeasuredWidth();
            }
        }

        int lastRight = 0;
        int i, j=0;

        final int caLen = DEFAULT_HANDWRITE_LANDSCAPE_CANDIDATE_NUMBER;

        // j is 0 here, so this is min(10, text.length()); for "abc" it is 3.
        int max_candidate_number = Math.min(caLen, text.length()) - j;

        // Non-empty text forces NORMAL mode, so predict mode and its back button are possible only
        // when the text is empty, which makes max_candidate_number 0.
        if (text.length() > 0) {
            setShowType(HANDWRITE_SHOW_CANDIDATE_NORMAL);
        }
        // Buttons the loop never reaches stay INVISIBLE: they keep their place but show nothing.
        for (i = 0; i < mButtons.length; i++) {
            mButtons[i].setVisibility(View.INVISIBLE);
        }
        // i now counts the search result candidates consumed
        i = 0;
        // The loop runs while a back button is pending, or while a button is free and either
        // characters remain or the result has more candidates. The body breaks when the current
        // mode yields no item, for example in NORMAL mode once the characters run out.
        while (backable || (j < mButtons.length && (j < max_candidate_number || (!data.isEnd(i))))) {	
            CandidateButton b = mButtons[j];
            b.clearAllActions();
            b.clearHasAssociateWords();
            ICandidateItem item = null;
            // The back button has an empty item and the "less" drawable. A click restores bakText
            // in NORMAL mode and redraws. Clearing backable here means only button 0 can become
            // the back button.
            if (j == 0 && backable) {
            	b.setBackgroundResource(R.drawable.less);
                item = new HandWriteCandidateItem("");
                b.setCandidateItem(item);
                b.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	setShowType(HANDWRITE_SHOW_CANDIDATE_NORMAL);
                    	Engine.getInst().setHandWriteText(bakText);
                    	OnCandidateUpdated(Engine.getInst().getLastSearchResult());
                    }
                });      
                backable = false;
            } else {
            	// An earlier update may have given button 0 the back-button drawable, so the
            	// normal background is restored.
            	if (j == 0 && !backable) {
                	b.setBackgroundResource(R.drawable.handwrite_fast_candidate);
            	}
                // For text "abc" in ALL mode, buttons 0 to 2 get "a", "b" and "c", and from button
                // 3 on each button takes data.get(0), data.get(1) and so on. In NORMAL mode button
                // 3 gets no item and the loop breaks.
                if (showType != HANDWRITE_SHOW_CANDIDATE_PREDICT && j < max_candidate_number) {
                	item = new HandWriteCandidateItem(text.substring(j, j + 1));
                	b.setOnClickListener(new SelectHandWriteCandidateListener(Engine.getInst(), item, this, 0, j));
                }	
                if (showType != HANDWRITE_SHOW_CANDIDATE_NORMAL && j >= max_candidate_number) {
                    item = data.get(i++);
                    b.setOnClickListener(new SelectHandWriteCandidateListener(Engine.getInst(), item, this, 1, 0));
                }
            }

            if (item == null) {
                break;
            }
            
            b.setCandidateItem(item);

            b.measure(0, 0);
            final int w = b.getMeasuredWidth();
            final int checkWidth = lastRight + w ;
            // Example: frameWidth 300, buttons 80px wide, mMoreWidth 70. The fourth button needs
            // 320 and overflows, so it and every later one are hidden. The free 60px is below 70,
            // so button 2 is also dropped, leaving 140px free. Button 1 then becomes the last one
            // shown.
            if (checkWidth > frameWidth) {
                for (int k = j; k < mButtons.length; k++) {
                    mButtons[k].setVisibility(View.GONE);
                }
                while (frameWidth - lastRight < mMoreWidth) {
                    j--;
                    lastRight -= mButtons[j].getMeasuredWidth();
                    mButtons[j].setVisibility(View.GONE);
                    --mDisplayedCandidateCount;
                }

                // The new last visible button gets the last-item state, unless it holds the
                // default highlight. In predict mode the highlight is on the back button, so the
                // last-item state is always applied.
                if (j - 1 != defalutButtonIndex ||  showType == HANDWRITE_SHOW_CANDIDATE_PREDICT) {
                	mButtons[j - 1].getBackground().setState(new int[] {
                            android.R.attr.state_last
                        });
                }
                break;
            }

            final int[] states = new int[3];
            int stateIndex = 0;

            // The default state goes on defalutButtonIndex, or on the back button in predict mode.
            if ((j == defalutButtonIndex && showType != HANDWRITE_SHOW_CANDIDATE_PREDICT) || (j == 0 && showType == HANDWRITE_SHOW_CANDIDATE_PREDICT)) {
                states[stateIndex++] = R.attr.state_default_candidate;
            } else if (j >= max_candidate_number - 1 && data.isEnd(i)) {
                states[stateIndex++] = android.R.attr.state_last;
                for (int k = j; k < mButtons.length; k++) {
                    mButtons[k].setVisibility(View.GONE);
                }
            }
            b.getBackground().setState(states);
            b.setVisibility(View.VISIBLE);
            lastRight += w;
            ++mDisplayedCandidateCount;
            j++;
        }
        // The landscape row never shows the more button.
        updateMoreButtonLandscape();
    }

    private void OnCandidateUpdatedPortrait(final SearchResult data){
        mDisplayedCandidateCount = 0;

        String text = Engine.getInst().getHandWriteText();

        // Only missing input clears the portrait view; blank text is replaced by defaultText, and
        // the default highlight is turned off.
        if (data == null || text == null) {
            OnCandidateCleared();
            return;
        }
        if (!text.trim().equals("")) {
            bakText = text;
        } else {
            text = defaultText;
            setDefaultButtonIndex(-1);
        }

        WidgetManager wm = Engine.getInst().getWidgetManager();
        View mFrame = wm.getFastCandidateFrame();

        if (text.length() > 0) {
            setShowType(HANDWRITE_SHOW_CANDIDATE_NORMAL);
        }
        // The candidates view is shown through the input method service here, whereas landscape
        // reaches the same call by casting the context.
        Engine.getInst().getInputMethodService().setCandidatesViewShown(true);

        mFrame.setVisibility(View.VISIBLE);
        int frameWidth = mFrame.getWidth();
        if (frameWidth == 0) {
            frameWidth = mFrame.getMeasuredWidth();
            if (frameWidth == 0) {
                mFrame.getRootView().measure(0, 0);
                frameWidth = mFrame.getMeasuredWidth();
            }
        }

        int lastRight = 0;
        int i, j=0;

        for (i = 0; i < mButtons.length; i++) {
            mButtons[i].setVisibility(View.INVISIBLE);
        }
        for (i = 0; i < mButtons2.length; i++) {
            mButtons2[i].setVisibility(View.INVISIBLE);
        }

        // Lower row: one button for each character, limited by the 13 buttons and by the frame
        // width.
        while (j < mButtons2.length && j < text.length()) {
            CandidateButton b = mButtons2[j];
            // An earlier update may have turned the last button into a width-filling spacer, so
            // its min width and WRAP_CONTENT layout are restored before it is reused.
            if (j == mButtons2.length - 1) {
                Resources res = Engine.getInst().getContext().getResources();
                b.setMinWidth(res.getDimensionPixelSize(R.dimen.min_handwrite_candidate_width2));
                b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, res.getDimensionPixelSize(R.dimen.fast_candidate_height)));
            }
            b.clearAllActions();
            b.clearHasAssociateWords();
            ICandidateItem item = new HandWriteCandidateItem(text.substring(j, j + 1));
            // This is a reference comparison, so it detects the defaultText substitution made
            // above. The listener gets 2 for real text and 4 for the default string.
            if (text != defaultText) {
                b.setOnClickListener(new SelectHandWriteCandidateListener(Engine.getInst(), item, this, HANDWRITE_SHOW_CANDIDATE_PREDICT, j));
            } else {
                b.setOnClickListener(new SelectHandWriteCandidateListener(Engine.getInst(), item, this, 4, j));
            }

            b.setCandidateItem(item);

            b.measure(0, 0);
            final int w = b.getMeasuredWidth();
            final int checkWidth = lastRight + w ;
            if (checkWidth > frameWidth) {
                for (int k = j; k < mButtons2.length; k++) {
                    mButtons2[k].setVisibility(View.GONE);
                }
                while (frameWidth - lastRight < 0) {
                    j--;
                    lastRight -= mButtons2[j].getMeasuredWidth();
                    mButtons2[j].setVisibility(View.GONE);
                    --mDisplayedCandidateCount;
                }
                
                if (j - 1 != defalutButtonIndex  || showType == HANDWRITE_SHOW_CANDIDATE_PREDICT) {
                    mButtons2[j - 1].getBackground().setState(new int[] {
                        android.R.attr.state_last
                    });
                }
                // Leftover width is taken up by the last lower-row button, sized frameWidth -
                // lastRight - mMoreWidth and left INVISIBLE so it holds space without showing
                // text.
                if (frameWidth - lastRight > 0) {
                    mButtons2[mButtons2.length - 1].setMinWidth(frameWidth - lastRight - mMoreWidth);
                    mButtons2[mButtons2.length-1].setLayoutParams(new LinearLayout.LayoutParams(frameWidth - lastRight - mMoreWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    mButtons2[mButtons2.length - 1].setVisibility(View.INVISIBLE);
                }
                break;
            }

            final int[] states = new int[3];
            int stateIndex = 0;

            // From index 6 on, every lower-row button other than the default one is given the
            // last-item state.
            if (j == defalutButtonIndex) {
                states[stateIndex++] = R.attr.state_default_candidate;
            } else if (j >= HANDWRITE_PORTRAIT_WIDTH_CANDIDATE_NORMAL - 1  && j != defalutButtonIndex) {
                states[stateIndex++] = android.R.attr.state_last;
                for (int k = j; k < mButtons2.length; k++) {
                    mButtons2[k].setVisibility(View.GONE);
                }
            }
            b.getBackground().setState(states);

            b.setVisibility(View.VISIBLE);
            lastRight += w;
            ++mDisplayedCandidateCount;
            j++;
        }



        // Upper row: i indexes the search result and j the buttons. mDisplayedCandidateCount is
        // not reset, so it counts the buttons of both rows.
        lastRight = 0;
        i = 0;
        j = 0;
        while (j < mButtons.length && !data.isEnd(i)) {
            CandidateButton b = mButtons[j];
            if (j == mButtons.length - 1) {
                Resources res = Engine.getInst().getContext().getResources();
                b.setMinWidth(res.getDimensionPixelSize(R.dimen.min_handwrite_candidate_width));
                b.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, res.getDimensionPixelSize(R.dimen.fast_candidate_height)));
            }
            b.clearAllActions();
            b.clearHasAssociateWords();
            ICandidateItem item = data.get(i++);
            b.setOnClickListener(new SelectHandWriteCandidateListener(Engine.getInst(), item, this, HANDWRITE_SHOW_CANDIDATE_ALL, 0));
            b.setCandidateItem(item);

            b.measure(0, 0);
            final int w = b.getMeasuredWidth();
            final int checkWidth = lastRight + w ;
            // Example: frameWidth 300, buttons 80px wide, mMoreWidth 50. Three buttons fill 240px
            // and the fourth overflows. The free 60px is at least 50, so none are dropped, button
            // 2 becomes last, and the filler gets 300 - 240 - 50 = 10px.
            if (checkWidth > frameWidth) {
                for (int k = j; k < mButtons.length; k++) {
                    mButtons[k].setVisibility(View.GONE);
                }
                while (frameWidth - lastRight < mMoreWidth) {
                    j--;
                    lastRight -= mButtons[j].getMeasuredWidth();
                    mButtons[j].setVisibility(View.GONE);
                    --mDisplayedCandidateCount;
                }

                if (j - 1 != defalutButtonIndex || showType == HANDWRITE_SHOW_CANDIDATE_PREDICT) {
                    mButtons[j - 1].getBackground().setState(new int[] {
                        android.R.attr.state_last
                    });
                }
                // A filler is added only when more than mMoreWidth remains, so the space for the
                // more button is kept.
                if (frameWidth - lastRight > mMoreWidth ) {
                    mButtons[mButtons.length - 1].setMinWidth(frameWidth - lastRight - mMoreWidth);
                    mButtons[mButtons.length-1].setLayoutParams(new LinearLayout.LayoutParams(frameWidth - lastRight - mMoreWidth, LinearLayout.LayoutParams.MATCH_PARENT));
                    mButtons[mButtons.length - 1].setVisibility(View.INVISIBLE);
                }

                break;
            }

            final int[] states = new int[3];
            int stateIndex = 0;

            // isEnd is checked after i has advanced, so the button holding the final candidate
            // gets the last-item state and any later buttons are hidden.
            if (data.isEnd(i)) {
                states[stateIndex++] = android.R.attr.state_last;
                for (int k = j; k < mButtons.length; k++) {
                    mButtons[k].setVisibility(View.GONE);
                }
            }
            b.getBackground().setState(states);

            b.setVisibility(View.VISIBLE);
            lastRight += w;
            ++mDisplayedCandidateCount;
            j++;
        }

        // In portrait, the more button is handled by the superclass logic.
        updateMoreButtonPortrait();
    }

    private void updateMoreButtonLandscape(){
        if (mMoreButton != null) {
            mMoreButton.setVisibility(View.GONE);
        }
    }    
    
    private void updateMoreButtonPortrait(){
        super.updateMoreButton();
    }
}
