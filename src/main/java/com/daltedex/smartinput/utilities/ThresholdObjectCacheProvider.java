package com.daltedex.smartinput.utilities;

import java.util.ArrayList;

/**
 * Keeps at most threshold instances for reuse. Between two resets no instance is handed out
 * twice: past the threshold, fresh instances are built and not kept.
 */
public class ThresholdObjectCacheProvider<T> implements IObjectCacheProvider<T> {
	private final int mThreshold;
	private final ArrayList<T> mPool;
	private IObjectConstructor<T> mConstructor;
	private int mUsed;

	public ThresholdObjectCacheProvider(int threshold) {
		mThreshold = threshold;
		mPool = new ArrayList<T>(threshold);
	}

	@Override
	public void initialize(IObjectConstructor<T> constructor, Object param) {
		mConstructor = constructor;
		mPool.clear();
		mUsed = 0;
	}

	@Override
	public T retrieveObjectInstance(Object param) {
		if (mUsed < mPool.size()) {
			return mPool.get(mUsed++);
		}
		T obj = mConstructor.createInstance(param);
		if (mPool.size() < mThreshold) {
			mPool.add(obj);
			mUsed++;
		}
		return obj;
	}

	@Override
	public void reset() {
		mUsed = 0;
	}
}
