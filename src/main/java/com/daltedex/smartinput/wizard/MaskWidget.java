/*
 * A popup widget that reports no point as touchable, so its inherited listener swallows every
 * touch.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;

import java.util.ArrayList;

public class MaskWidget extends PopupWidget {

	protected ArrayList<PopupWidget> mMaskViewList;

	public MaskWidget(Context ctx) {
		super(ctx);
	}

	@Override
	protected boolean isTouchable(int x, int y) {
		return false;
	}

}
