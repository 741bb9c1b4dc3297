/*
 * Holds the editor's completion suggestions as candidate items and hands them out as a search
 * result. setCompletionMap replaces the list, and null leaves it empty. Clicking an item commits
 * its CompletionInfo to the current input connection and, when the engine is showing completions,
 * calls processCompletion with null.
 */
package com.daltedex.smartinput.engine;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;

public class CandidateCompletionList {
	ArrayList<ICandidateItem> candidateCompletionList= new ArrayList<ICandidateItem>();

	public IDictionary.searchResult getSearchResult() {
		IDictionary.searchResult ret = new IDictionary.searchResult();
		// The iterator runs live over the list, so calling setCompletionMap while a result is
		// being walked makes next throw ConcurrentModificationException.
		ret.candidate = new Candidate(candidateCompletionList.iterator());
		return ret;	
	}
	
	public void setCompletionMap(CompletionInfo[] completions){
		candidateCompletionList.clear();
		if(completions != null){
			for(int i = 0; i < completions.length; i++){
				CompletionCandidateItem ci = new CompletionCandidateItem(completions[i].getText().toString(), completions[i]);
				ci.setSource(6);
				ci.setOnClickListener(new ICandidateItem.OnClickListener() {
					@Override
					public void onClick(ICandidateItem item) {
						CompletionInfo ci = ((CompletionCandidateItem)item).getCompletionInfo();
						if(ci != null){
							InputConnection ic = Engine.getInst().getInputMethodService().getCurrentInputConnection();
							ic.commitCompletion(ci);
						}
						if (Engine.getInst().isShowCompletion()) {
							Engine.getInst().processCompletion(null);
						}
					}
				});
				candidateCompletionList.add(ci);
			}
		}
	}
}
