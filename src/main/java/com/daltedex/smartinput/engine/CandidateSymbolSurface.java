/*
 * Surface object for the candidate symbol table. It reports type 11, layout 0, subtype 0 and a
 * null configuration, and every mode flag is false. equals compares only getType, so any surface
 * of the candidate symbol type counts as equal.
 */
package com.daltedex.smartinput.engine;

import android.content.res.XmlResourceParser;

/**
 * 用来表示候选中的符号表
 *
 */

public class CandidateSymbolSurface implements ISurface {

	@Override
	public int getLayoutId() {
		return 0;
	}

	@Override
	public int getSubType() {
		return 0;
	}

	@Override
	public int getType() {
		return 11;
	}

	@Override
	public boolean explicitComposition() {
		return false;
	}

	@Override
	public boolean supportMultiTapMode() {
		return false;
	}

	@Override
	public boolean supportFuzzyMode() {
		return false;
	}

	@Override
	public boolean supportPreciseMode() {
		return false;
	}

	@Override
	public boolean supportPredictMode() {
		return false;
	}

	@Override
	public XmlResourceParser getConfiguration() {
		return null;
	}

	@Override
	public boolean equals(ISurface surface) {
		return surface.getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL;
	}
}
