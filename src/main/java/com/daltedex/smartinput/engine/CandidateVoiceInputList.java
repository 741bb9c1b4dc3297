/*
 * Turns voice recognition results into candidate items. Each result is logged and given source 3,
 * and clicking it passes its word to the engine's InputVoiceWord. setContent replaces the list,
 * and null leaves it empty. getSearchResult returns the items with empty filter and evidence
 * lists.
 */
package com.daltedex.smartinput.engine;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class CandidateVoiceInputList {
	ArrayList<ICandidateItem> candidateList= new ArrayList<ICandidateItem>();

	public IDictionary.searchResult getSearchResult() {
		IDictionary.searchResult ret = new IDictionary.searchResult();
		ret.candidate = new Candidate(candidateList.iterator());
		ret.filterList = new ArrayList<>();
		ret.displayEvidences = new ArrayList<>();
		return ret;
	}
	
	public void setContent(Collection<String> results){
		candidateList.clear();
		if(results != null){
			for (String s : results) {
				Log.v("VoiceInput", String.format("Results: %s", s));
				SimpleCandidateItem item = new SimpleCandidateItem(s);
				item.setSource(3);
				item.setOnClickListener(new ICandidateItem.OnClickListener() {
					@Override
					public void onClick(ICandidateItem item) {
						Engine.getInst().InputVoiceWord(item.getWord());
					}
				});
				candidateList.add(item);
			}
		}
	}
}
