package com.dalrito.http;

/**
 * Callback for providing a value to an object.
 * @param <E> Type of the value contained.
 */
public interface ValueProvider<E> {
	/**
	 * Returns the value contained in the callback.
	 */
	E get();
}
