package com.dalrito.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.dalrito.http.SslUtil.SslException;
import com.dalrito.http.SslUtil.TrustedCertificate;

/**
 * Simple HTTP client. A trusted certificate (PEM encoded) for certificate pinning can be specified.
 */
public class HttpClient {
	/**
	 * Prefix for every request; also decides which connections get the pinned socket factory in
	 * createConnection.
	 */
	private final String baseUrl;
	private final MessageDigest digest;
	private final TrustedCertificate certificate;

	/**
	 * Creates an HTTP client for communication with a url.
	 * @param baseUrl The base URL for all requests. Methods in this class will accept a relative URL which will be appended to the baseUrl.
	 * @param digest An optional message digests which can be used to checksum downloaded files.
	 * @param certificate An optional PEM-encoded certificate which can be used to verify HTTPS connections.
	 */
	public HttpClient(String baseUrl, MessageDigest digest, TrustedCertificate certificate) {
		this.baseUrl = baseUrl;
		this.digest = digest;
		this.certificate = certificate;
	}
	
	/**
	 * Sends a JSON POST request and returns the response as a string.
	 */
	public String requestJson(String relativeUrl, JSONObject body, boolean zip) throws IOException, HttpException {
		return requestString(relativeUrl, body.toString(), zip, "application/json");
	}
	
	/**
	 * Sends a plain text POST request and returns the response as a string.
	 */
	public String requestText(String relativeUrl, String body, boolean zip) throws IOException, HttpException {
		return requestString(relativeUrl, body, zip, "text/plain; charset=UTF-8");
	}
	
	/**
	 * Issues a GET request and parses the response as JSON.
	 */
	public JSONObject getJson(String relativeUrl) throws IOException, HttpException, JSONException {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		execute(relativeUrl, stream, null, true, null);
		return new JSONObject(stream.toString());
	}
	
	/**
	 * Issues a GET request and saves the result to a file.
	 * @return Hex-encoded message digest or null if no message digest was specified.
	 */
	public String download(String relativeUrl, File dest) throws IOException, HttpException, URISyntaxException {
		// Stays null when no digest was supplied.
		String result = null;
		OutputStream os = new FileOutputStream(dest);
		if (digest != null)
			os = new DigestOutputStream(os, digest);
		
		// When a digest is set, it is updated as bytes pass through the DigestOutputStream, so it
		// covers exactly the written file content.
		try {
			execute(relativeUrl, os, null, true, null);		
			if (digest != null)
				result = HexUtil.toHex(digest.digest());
		} finally {
			// The file is closed and the digest reset even if the request or hex encoding fails,
			// so the shared instance starts clean for the next download.
			if (os != null) {
				os.flush();
				os.close();
			}
			if (digest != null)
				digest.reset();
		}
		
		return result;
	}
	
	private HttpURLConnection openConnection(String relativeUrl) throws IOException {
		String url = baseUrl;
		// Inserts a slash only when the relative part lacks one: "api" becomes base + "/api",
		// "/api" is appended as is, and an empty string yields base + "/".
		if (relativeUrl.length() == 0 || relativeUrl.charAt(0) != '/')
			url += "/";
		
		url += relativeUrl;
		try {
			// A malformed URL is rethrown unchecked, so callers see IllegalArgumentException
			// rather than IOException.
			return createConnection(new URL(url));
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	private HttpURLConnection createConnection(URL url) throws IOException, SslException {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		// Only HTTPS URLs that start with baseUrl get the pinned certificate, when one is given;
		// other connections keep the platform's default trust.
		if (certificate != null && url.getProtocol().equals("https") && url.toString().startsWith(baseUrl)) {
			HttpsURLConnection secureConn = (HttpsURLConnection)conn;
			secureConn.setSSLSocketFactory(SslUtil.createSocketFactory(certificate));
		}
		return conn;
	}
		
	/**
	 * With zip set, the body is gzip-compressed before sending and the Content-Encoding header is
	 * set to match.
	 */
	private String requestString(String relativeUrl, String postData, boolean zip, String contentType) throws IOException, HttpException {
		byte[] bytes = null;
		if (postData != null) {
			// Body bytes are always UTF-8, matching the charset declared for text requests.
			bytes = postData.getBytes("UTF8");
			if (zip) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				GZIPOutputStream out = new GZIPOutputStream(stream);
				out.write(bytes);
				out.close();
				bytes = stream.toByteArray();
			}
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		execute(relativeUrl, stream, bytes, zip, contentType);
		return stream.toString();
	}
	
	/**
	 * Follows up to MAX_REDIRECTS 302 responses. 5xx results are thrown as IOException so a
	 * retrying subclass can repeat them; other error codes throw HttpException.
	 */
	protected void execute(final String relativeUrl, OutputStream os, byte[] post, boolean zip, String contentType) throws HttpException, IOException {
		final int MAX_REDIRECTS = 5;
		HttpURLConnection conn = openConnection(relativeUrl);
		int i = 0;
		// redirects are followed manually so that each new connection gets the pinned certificate
		for (; i<MAX_REDIRECTS; i++) {
			try {
				conn.setInstanceFollowRedirects(false);
				if (contentType != null)
					conn.setRequestProperty("Content-Type", contentType);
				
				if (zip)
					conn.setRequestProperty("Content-Encoding", "gzip");
				else
					conn.setRequestProperty("Accept-Encoding", "identity");
	
				if (post != null) {
					conn.setDoOutput(true);
					// A fixed length lets the body stream without buffering and sets
					// Content-Length; the length must equal post.length exactly.
					conn.setFixedLengthStreamingMode(post.length);
					conn.getOutputStream().write(post);
				}
				
				int code = conn.getResponseCode();
				// Only 302 is followed; 301 and 303 fall through to isErrorStatus and are thrown
				// as errors.
				if (code == HttpURLConnection.HTTP_MOVED_TEMP) {
					String location = conn.getHeaderField("Location");
					if (location == null || location.length() == 0)
						throw new HttpException(code, "No redirect location");
					
					conn.disconnect();
					// Relative Location values are resolved against the current URL.
					URL newLocation = new URL(conn.getURL(), location);
					conn = createConnection(newLocation);
				} else if (500 <= code && code <= 599) {
					throw new IOException(conn.getResponseMessage());
				} else if (isErrorStatus(code)) {
					throw new HttpException(code, conn.getResponseMessage());
				} else {
					InputStream is = null;
					try {
						is = conn.getInputStream();
						// A null stream counts as success with an empty body.
						if (is == null)
							break;
			
						byte[] buffer = new byte[65536];
						int read;
						while ((read = is.read(buffer)) > 0) {        
							os.write(buffer, 0, read);
						}
					} finally {
						if (is != null)
							is.close();
					}
					break;
				}
			} finally {
				conn.disconnect();
			}
		}
		// The loop ends at MAX_REDIRECTS only after every attempt was a 302; 310 is used as a
		// local status code for this case.
		if (i >= MAX_REDIRECTS)
			throw new HttpException(310, "Too many redirects");
	}
	
	private boolean isErrorStatus(int code) {
		// Any 2xx answer is a success. The value -1, returned when no valid status line is read,
		// is not an error.
		return code != -1 && code / 100 != 2;
	}
}
