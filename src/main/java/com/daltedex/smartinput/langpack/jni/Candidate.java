/*
 * Iterates word candidates produced by native code one page at a time, wrapping each entry in a
 * CandidateItem taken from an object cache and adjusting its case to the current shift and
 * caps-lock state. The native side is set up once per class in the static block and once per
 * instance in the constructor, and released in finalize. hasNext and next read within the current
 * page by comparing currBias with returnSize, and when a page came back full they call getNextPage
 * and try again. reset clears the counters and the item cache.
 */
package com.daltedex.smartinput.langpack.jni;

import com.daltedex.smartinput.engine.ICandidate;
import com.daltedex.smartinput.engine.IInputContext;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.utilities.IObjectCacheProvider;
import com.daltedex.smartinput.utilities.IObjectConstructor;
import com.daltedex.smartinput.utilities.ThresholdObjectCacheProvider;

public class Candidate implements ICandidate {

	private Dictionary dic;

	private int memHandle;
	IInputContext ctx;
	private final int PAGE_SIZE = 10;

	public static final int SEARCH_TYPE_SEARCH = 1;

	public static final int SEARCH_TYPE_PREDICTIVE = 2;

	private int searchType = 0;
	
	/**
	 * Starts empty, so until setShiftCapsLock is called every character of a word follows
	 * capsLocked alone.
	 */
	private boolean[] shift = new boolean[0];
	
	private boolean capsLocked = false;
	
	private StringBuilder shiftBuilder = new StringBuilder();

	static {
		jniInitClass();
	}

	private int currPos = 0;
	private int currBias = 0;
	private int returnSize = 0;

    protected IObjectCacheProvider<CandidateItem> candidateItemCache;

	Candidate(Dictionary dic) throws Exception {

		this.dic = dic;
		jniInitInstance(PAGE_SIZE);

        // Sized to PAGE_SIZE, the number of items one page can hold.
        candidateItemCache = new ThresholdObjectCacheProvider<CandidateItem>(PAGE_SIZE);
        candidateItemCache.initialize(new CandidateItemConstructor(), null);
	}

	@Override
	public boolean hasNext() {
		// A full page (returnSize equal to PAGE_SIZE, here 10) is taken to mean more may follow,
		// so the next page is fetched. A shorter page ends the iteration: with 7 results this
		// returns false after the 7th item.
		if (currBias < returnSize) {
			return true;
		} else if (returnSize == PAGE_SIZE) {
			getNextPage();
			return hasNext();
		}
		return false;
	}

	@Override
	public CandidateItem next() {
		if( currBias < returnSize )
		{
			// The native side fills a cached instance from the address of the entry at the current
			// in-page position.
			CandidateItem ci = CandidateItem.createFromNative(
					candidateItemAddress(currBias),
                    candidateItemCache.retrieveObjectInstance(null));
			
			// A zero handle from the native entry means no dictionary was set, so the owning
			// dictionary's handle is used.
			if(ci.getDictionaryHandle() == 0)
			{
				ci.setDictionaryHandle(dic.getHandle());	
			}
			
			currBias++;
			currPos++;
			return applyShift(ci);
		}
		else if( returnSize == PAGE_SIZE )
		{
			getNextPage();
			return next();
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Uppercases each character whose index is flagged in shift, and every character past the end
	 * of shift when capsLocked is set. For example, shift {true, false} with caps lock on turns
	 * "hello" into "HeLLO". The shared builder is cleared first because it is reused across calls.
	 */
	private CandidateItem applyShift( CandidateItem item )
	{
		String word = item.getWord();
		shiftBuilder.setLength(0);
		int i = 0;
		for( ; i < shift.length && i < word.length(); i++)
		{
			if(shift[i])
			{
				shiftBuilder.append(Keycode.toUpperCase(word.charAt(i), item.getFromLanguage()));
			}else
			{
				shiftBuilder.append(word.charAt(i));
			}
		}
		for( ; i < word.length(); i++ )
		{
			if(capsLocked)
			{
				shiftBuilder.append(Keycode.toUpperCase(word.charAt(i), item.getFromLanguage()));
			}else
			{
				shiftBuilder.append(word.charAt(i));
			}
		}
		item.setWord(shiftBuilder.toString());
		return item;
	}

	@Override
	public void remove() {

	}

	@Override
	public void reset() {
		currPos = 0;
		currBias = 0;
		returnSize = 0;
        candidateItemCache.reset();
	}

	@Override
    protected void finalize() throws Throwable {
        jniDeinit();
        super.finalize();
    }
	
	public void setShiftCapsLock(boolean[] shift, boolean isCapsLocked) {
		this.shift = shift;
		this.capsLocked =isCapsLocked;
	}

	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}

	public int getSearchType() {
		return this.searchType;
	}
	
	private native void jniInitInstance(int pageSize);

	private static native void jniInitClass();
	
	private native void jniDeinit();

	private native void getNextPage();

	private native int candidateItemAddress(int pos);

	class CandidateItemConstructor implements IObjectConstructor<CandidateItem>{
        @Override
        public CandidateItem createInstance(Object param) {
            return new CandidateItem();
        }
    }
}
