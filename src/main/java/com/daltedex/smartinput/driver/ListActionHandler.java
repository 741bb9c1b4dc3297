/*
 * Runs several click listeners as one key action, in the order they were added. Its preview text
 * is either a value set directly or the previews of its listeners that supply one, joined
 * together.
 */
package com.daltedex.smartinput.driver;

import android.view.View;

import com.daltedex.smartinput.ui.control.Button;

import java.util.Iterator;
import java.util.List;

public class ListActionHandler implements Button.PreviewActionListener {

	/**
	 * The array is replaced by a larger copy on each add, and old entries keep their positions.
	 */
	View.OnClickListener[] mSubActions = new ActionHandler[0];
	String mPreviewText;

	public void addAction(View.OnClickListener h) {
		View.OnClickListener[] mNewActions = new View.OnClickListener[mSubActions.length + 1];
		System.arraycopy(mSubActions, 0, mNewActions, 0, mNewActions.length - 1);
		mSubActions = mNewActions;
		mSubActions[mNewActions.length - 1] = h;
	}

	@Override
	public String getPreviewText() {
		// The joined text is rebuilt on every call and not stored. Two sub-handlers with previews
		// "a" and "b" give "ab", while listeners without previews add nothing.
		if (mPreviewText == null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mSubActions.length; i++) {
				if (mSubActions[i] instanceof Button.PreviewActionListener)
					sb.append(((Button.PreviewActionListener) mSubActions[i]).getPreviewText());
			}
			return sb.toString();
		} else return mPreviewText;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mSubActions.length; i++)
			mSubActions[i].onClick(v);
	}

	public void setPreviewText(String mainChar) {
		mPreviewText = mainChar;
	}

	/**
	 * Appends the list's listeners after the existing ones in iteration order, so a list of size 0
	 * leaves the actions unchanged.
	 */
	public void addAction(List<View.OnClickListener> actionCodes) {
		View.OnClickListener[] mNewActions = new View.OnClickListener[mSubActions.length + actionCodes.size()];
		int oldLength = mSubActions.length;
		System.arraycopy(mSubActions, 0, mNewActions, 0, oldLength);
		mSubActions = mNewActions;
		Iterator<View.OnClickListener> iter = actionCodes.iterator();
		for (int i = oldLength; i < mNewActions.length; i++) {
			mSubActions[i] = iter.next();
		}

	}

}
