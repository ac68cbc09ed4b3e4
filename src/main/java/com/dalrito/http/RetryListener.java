package com.dalrito.http;

/**
 * Told of each retry a RetryingHttpClient makes.
 */
public interface RetryListener {
	/**
	 * retries is the number that RetryingHttpClient passes for this retry.
	 */
	void onRetry(int retries);
}
