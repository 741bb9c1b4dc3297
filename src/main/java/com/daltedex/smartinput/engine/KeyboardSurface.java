/*
 * Describes the English keyboard surface to the engine: its layout and XML configuration
 * resources, a fixed type code, and which input modes it offers, with precise mode as the only one
 * enabled.
 */
package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.daltedex.smartinput.R;

public class KeyboardSurface implements ISurface {

	@Override
	public int getLayoutId() {
		return R.layout.eng_keyboard;
	}

	@Override
	public XmlResourceParser getConfiguration() {
		// Reads the XML through the engine singleton's context. Any failure is printed and null is
		// returned, so callers must check for null.
		XmlResourceParser configuration = null;
		try {
			Context context = Engine.getInst().getContext();
			configuration = context.getResources().getXml(R.xml.eng_surface_keyboard);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return configuration;
	}

	@Override
	public int getType() {
		return 13;
	}

	@Override
	public int getSubType() {
		return 0;
	}

	@Override
	public boolean explicitComposition() {
		return false;
	}

	@Override
	public boolean supportFuzzyMode() {
		return false;
	}

	@Override
	public boolean supportMultiTapMode() {
		return false;
	}

	@Override
	public boolean supportPreciseMode() {
		return true;
	}

	@Override
	public boolean supportPredictMode() {
		return false;
	}

	/**
	 * Equality here depends only on the other surface's type: any surface reporting
	 * SURFACE_TYPE_NUMKEYBOARD counts as equal.
	 */
	@Override
	public boolean equals(ISurface surface) {
		if (surface.getType() == ISurface.SURFACE_TYPE_NUMKEYBOARD) {
			return true;
		}
		return false;
	}


}
