/*
 * Adapts an iterator of candidate items to ICandidate by forwarding hasNext and next; reset and
 * remove do nothing, so it can be walked only once.
 */
package com.daltedex.smartinput.engine;

import java.util.Iterator;

class Candidate implements ICandidate {
	public Candidate(Iterator<ICandidateItem> inner)
	{
		innerItr = inner;
	}
	
	@Override
	public void reset() {
	}

	@Override
	public boolean hasNext() {
		return innerItr.hasNext();
	}

	@Override
	public ICandidateItem next() {
		return innerItr.next();
	}

	@Override
	public void remove() {
	}

	Iterator<ICandidateItem> innerItr;
}
