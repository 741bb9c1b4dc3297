/*
 * Builds symbol candidates from the XML of symbol surfaces. Each main_char element becomes a
 * candidate with source 5. The input and direct_input elements inside a click element become the
 * actions run when that candidate's view is clicked. setSymbols clears the list and parses the
 * surfaces in order, and getSearchResult walks the items it built.
 */
package com.daltedex.smartinput.engine;

import android.view.View;

import com.daltedex.smartinput.driver.InputHandler;
import com.daltedex.smartinput.driver.ListActionHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CandidateSymbolList {
	ArrayList<ICandidateItem> candidateSymbolList = new ArrayList<ICandidateItem>();

	public IDictionary.searchResult getSearchResult() {
		IDictionary.searchResult ret = new IDictionary.searchResult();
		ret.candidate = new Candidate(candidateSymbolList.iterator());
		return ret;
	}

	public void setSymbols(ISurface[] symbolSurfaces) {
		candidateSymbolList.clear();

		for (int i=0; i<symbolSurfaces.length; ++i)
			setSymbol(symbolSurfaces[i]);
	}

	/**
	 * A parse or read error is printed and ends this surface, keeping the candidates added so far.
	 */
	private void setSymbol(ISurface surface) {
		XmlPullParser parser = surface.getConfiguration();
		String mainChar = "";
		ArrayList<View.OnClickListener> actionCodes = new ArrayList<View.OnClickListener>();
		SimpleCandidateItem candidate = null;
		try {
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				String tag = parser.getName();
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					// For a key whose first attribute contains SymbolClass, the parser reads past
					// the next two events.
					if (tag.equals("key") && parser.getAttributeValue(0).indexOf("SymbolClass") != -1) {
						event = parser.next();
						event = parser.next();
					} else if (tag.equals("main_char")) {
						mainChar = parser.getAttributeValue(0);
						candidate = new SimpleCandidateItem(mainChar);
						candidate.setSource(5);
						candidateSymbolList.add(candidate);
						// A new candidate drops the actions gathered for the previous one.
						actionCodes.clear();
					} else if (tag.equals("click")) {
						actionCodes.clear();
					} else if (tag.equals("direct_input") || tag.equals("input")) {
						int code = XmlUtility.getAttributeIntValue(parser, null, "code", 0);
						boolean isShift = XmlUtility.getAttributeBooleanValue(parser, null, "shift", false);
						// When the element has no main_char of its own, it falls back to the
						// enclosing main_char, and only the first char is used.
						String main_char = parser.getAttributeValue(null, "main_char");
						if (main_char == null)
							main_char = mainChar;
						InputHandler input = new InputHandler(Engine.getInst(), code, isShift,
								main_char.charAt(0), false);
						if (tag.equals("direct_input")) {
							input.setDirectInput();
						}

						actionCodes.add(input);
					}
				} else if (parser.getEventType() == XmlPullParser.END_TAG) {
					if (tag.equals("click")) {

						// A click that closes before any main_char has no candidate to attach its
						// actions to, so it is ignored.
						if(candidate == null)
							continue;

						// A single action becomes the listener itself, several are wrapped in one
						// ListActionHandler, and none leaves the listener unset.
						if (actionCodes.size() == 1) {
							candidate.setViewOnClickListener(actionCodes.get(0));
						} else if (actionCodes.size() > 1) {
							ListActionHandler ah = new ListActionHandler();
							ah.addAction(actionCodes);
							candidate.setViewOnClickListener(ah);
						}
					}
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
