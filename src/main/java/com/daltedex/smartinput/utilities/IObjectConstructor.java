package com.daltedex.smartinput.utilities;

/**
 * Builds the instances that an IObjectCacheProvider keeps.
 */
public interface IObjectConstructor<T> {
	T createInstance(Object param);
}
