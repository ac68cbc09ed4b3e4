package com.dalrito.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Random;

import com.dalrito.http.SslUtil.TrustedCertificate;

/**
 * Extension of {@link HttpClient} which automatically retries failed requests.
 */
public class RetryingHttpClient extends HttpClient {
	/**
	 * Read anew on each request, so the limit can change at runtime.
	 */
	private final ValueProvider<Integer> maxRetries;
	private final ValueProvider<Long> retryDelay;
	private final RetryListener retryListener;

	/**
	 * Creates an HTTP client for communication with a URL.
	 * @param baseUrl The base URL for all requests. Methods in this class will accept a relative URL which will be appended to the baseUrl.
	 * @param maxRetries Callback for providing the maximum number of retries. Can be null for no retries.
	 * @param retryDelay Callback for providing the delay in milliseconds between retries. Only used if {@code maxRetries} is not null.
	 * @param digest An optional message digests which can be used to checksum downloaded files.
	 * @param retryListener Optional callback to notify of retries. Can be null.
	 * @param certificate An optional PEM-encoded certificate which can be used to verify HTTPS connections.
	 */
	public RetryingHttpClient(String baseUrl, ValueProvider<Integer> maxRetries, ValueProvider<Long> retryDelay, MessageDigest digest, RetryListener retryListener, TrustedCertificate certificate) {
		super(baseUrl, digest, certificate);
		this.maxRetries = maxRetries;
		this.retryDelay = retryDelay;
		this.retryListener = retryListener;
	}

	/**
	 * Creates an HTTP client for communication with a URL.
	 * @param baseUrl The base URL for all requests. Methods in this class will accept a relative URL which will be appended to the baseUrl.
	 * @param maxRetries Callback for providing the maximum number of retries. Can be null for no retries.
	 * @param retryDelay Callback for providing the delay in milliseconds between retries. Only used if {@code maxRetries} is not null.
	 */
	public RetryingHttpClient(String baseUrl, ValueProvider<Integer> maxRetries, ValueProvider<Long> retryDelay) {
		this(baseUrl, maxRetries, retryDelay, null, null, null);
	}
	
	/**
	 * Repeats the whole request, including redirects, on IOException. HttpException is never
	 * retried. The stream is closed when the method ends, in all cases.
	 */
	@Override
	protected void execute(final String relativeUrl, OutputStream stream, byte[] post, boolean zip, String contentType) throws HttpException, IOException {
		int i = 0;
		Random rand = new Random();
		try {
			int numRetries = 0;
			int waitFor = 0;
			if (maxRetries != null) {
				// numRetries counts extra attempts: a value of 2 allows at most 3 calls.
				numRetries = maxRetries.get();
				waitFor = retryDelay.get().intValue();
			}
			
			// Each attempt starts on an empty buffer, and only the successful one reaches the stream.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// After the loop, i equals the number of failed attempts before success.
			for (; i<=numRetries; i++) {
				try {
					body.reset();
					super.execute(relativeUrl, body, post, zip, contentType);
					break;
				} catch (IOException e) {
					if (i < numRetries) {
						try {
							Thread.sleep(waitFor);
						} catch (InterruptedException e1) {
							// An interrupted wait ends the retries, and the flag stays set.
							Thread.currentThread().interrupt();
							throw e;
						}
						// double the delay and add random jitter up to the previous delay
						waitFor = waitFor * 2 + rand.nextInt(waitFor + 1);
					} else {
						// The last attempt's IOException is passed on unchanged.
						throw e;
					}
				}
			}
			body.writeTo(stream);
			
			// The listener is called only when a retry finally succeeded, with the retry count.
			if (i > 0 && retryListener != null)
				retryListener.onRetry(i);
		} finally {
			// Closing here ends the caller's stream, so a file written by download is complete
			// when execute returns.
			stream.close();
		}
	}
}
