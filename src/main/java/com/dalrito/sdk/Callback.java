/*
 * Callback interface with one method, onComplete, which takes no arguments and returns nothing.
 */
package com.dalrito.sdk;

public interface Callback {

	void onComplete();

}
