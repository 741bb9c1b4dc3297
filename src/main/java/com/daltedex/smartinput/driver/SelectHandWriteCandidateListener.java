/*
 * Click listener for one handwriting candidate button that holds the engine, the item, the widget,
 * a type code and the button's index. On click it first makes this button the widget's default.
 * Then, by type, it may clear the handwriting text and set the widget's show type to 2, and it
 * passes the item to selectHandWriteCandidate1 or selectHandWriteCandidate2.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.ui.FastHandWriteCandidateWidget;

public class SelectHandWriteCandidateListener implements android.view.View.OnClickListener {

    /**
     * Values for the type argument; any other value only updates the default button index.
     */
    public static final int CANDIDATE_TYPE_LANDSCAPE_NORMAL = 0;
    public static final int CANDIDATE_TYPE_LANDSCAPE_PREDICT = 1;
    public static final int CANDIDATE_TYPE_PORTRAIT_NORMAL = 2;
    public static final int CANDIDATE_TYPE_PORTRAIT_PREDICT = 3;
    public static final int CANDIDATE_TYPE_PORTRAIT_SYMBOL = 4;

    Engine mEngine;
    ICandidateItem mItem;
    FastHandWriteCandidateWidget mWidget;
    int mType;
    int mIndex;

    public SelectHandWriteCandidateListener(Engine engine, ICandidateItem item, FastHandWriteCandidateWidget widget, int type, int index) {
        mEngine = engine;
        mItem = item;
        mWidget = widget;
        mType = type;
        mIndex = index;
    }

    public void onClick(View v) {
        mWidget.setDefaultButtonIndex(mIndex);

        // Only the two normal types use selectHandWriteCandidate1, and portrait normal leaves both
        // the text and the show type untouched.
        if (mType == CANDIDATE_TYPE_LANDSCAPE_NORMAL) {
            mEngine.setHandWriteText("");
            mWidget.setShowType(2);
            mEngine.selectHandWriteCandidate1(mItem);
        } else if (mType == CANDIDATE_TYPE_LANDSCAPE_PREDICT) {
            mEngine.setHandWriteText("");
            mEngine.selectHandWriteCandidate2(mItem);
        } else if (mType == CANDIDATE_TYPE_PORTRAIT_NORMAL) {
            mEngine.selectHandWriteCandidate1(mItem);
        } else if (mType == CANDIDATE_TYPE_PORTRAIT_PREDICT) {
            mEngine.setHandWriteText("");
            mWidget.setShowType(2);
            mEngine.selectHandWriteCandidate2(mItem);
        } else if (mType == CANDIDATE_TYPE_PORTRAIT_SYMBOL) {
            mWidget.setShowType(2);
            mEngine.selectHandWriteCandidate2(mItem);
        }
    }

}
