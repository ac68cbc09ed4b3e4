/*
 * Fetches an ad body over HTTP on a background thread and reports the outcome to a weakly held
 * listener. doInBackground passes its parameters to fetchAd, which treats the first one as the
 * URL. fetchAd installs a custom SSL socket factory for https hosts under .adserver.example and
 * reads the body on status 200 or 302, reporting it as a success. Any other status is reported as
 * an HTTP error and I/O failures as errors. Callbacks run on the background thread, and the body
 * is also returned as the task result, which is null on any failure.
 */
package com.dalrito.adboost.interstitial;

import android.os.AsyncTask;

import com.dalrito.adboost.internal.Endpoints;
import com.dalrito.http.SslUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class DalritoLoadTask extends AsyncTask<String, Void, String> {

    public interface LoadListener {
        public void onSuccess(DalritoLoadTask task, String content);

        public void onError(DalritoLoadTask task, Exception e);

        public void onHttpError(DalritoLoadTask task, int code, String responseMessage);
    }

    /**
     * A weak reference, so a pending task does not keep the listener alive; if the listener is
     * unset or collected, callbacks are silently skipped.
     */
    private WeakReference<LoadListener> listener;

    @Override
    protected String doInBackground(String... params) {
        return fetchAd(params);
    }

    public void setListener(LoadListener listener) {
        this.listener = new WeakReference<LoadListener>(listener);
    }

    protected String fetchAd(String... params) {
        URL url;
        HttpURLConnection connection = null;
        try {
            // params[0] must be the full URL; a malformed URL throws MalformedURLException, an
            // IOException, so it is reported through onError.
            url = new URL(params[0]);
            connection = (HttpURLConnection) url.openConnection();

            // Only https hosts ending in .adserver.example get the custom socket factory, and
            // other hosts use the default; an https URL yields an HttpsURLConnection, so the cast
            // holds.
            if (connection.getURL().getProtocol().equals("https")
                    && connection.getURL().getHost().endsWith(".adserver.example")) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(
                        SslUtil.createSocketFactory(Endpoints.forwardEndpoint));
            }

            // Allows up to 7 s to connect but only 1 s for each read.
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(1000);
            connection.setInstanceFollowRedirects(true);
            connection.connect();

            // Accept OK and redirect
            int status = connection.getResponseCode();
            // Because HttpURLConnection does not follow redirects between http and https, a 302
            // can still arrive here, and its body is then read as the ad.
            if (HttpURLConnection.HTTP_OK == status
                    || HttpURLConnection.HTTP_MOVED_TEMP == status) {
                String html = readStream(connection.getInputStream());
                notifySuccess(html);
                return html;
            }
            // Any other status, for example 404 or 500, goes to onHttpError, and the method then
            // returns null.
            notifyHttpError(status, connection.getResponseMessage());
        }
        catch (IOException e) {
            // Covers malformed URLs, connect and read timeouts, and read failures rethrown by
            // readStream.
            notifyError(e);
        }
        finally {
            // Runs on every path, including after a successful read.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private void notifySuccess(String html) {
        if (listener != null && listener.get() != null) {
            listener.get().onSuccess(this, html);
        }
    }

    private void notifyError(Exception e) {
        if (listener != null && listener.get() != null) {
            listener.get().onError(this, e);
        }
    }

    private void notifyHttpError(int status, String responseMessage) {
        if (listener != null && listener.get() != null) {
            listener.get().onHttpError(this, status, responseMessage);
        }
    }

    /**
     * Lines are joined without their line breaks. A read error is thrown, so a partial body is
     * never taken for the ad.
     */
    private String readStream(InputStream is) throws IOException {
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                // readLine strips the terminators, so a body of "a\nb" becomes "ab".
                sb.append(line);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (br != null) {
                try {
                    // A failure to close is only logged; the body already read is still returned.
                    br.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
