package com.daltedex.smartinput.utilities;

/**
 * A pool of reusable objects: retrieveObjectInstance hands out an instance that is not in use,
 * and reset makes every instance handed out available again.
 */
public interface IObjectCacheProvider<T> {
	void initialize(IObjectConstructor<T> constructor, Object param);

	T retrieveObjectInstance(Object param);

	void reset();
}
