/*
 * Stand-in for the PubNative client's AsyncHttpTask: fetches a URL with HttpURLConnection off the
 * main thread and reports the body, or the failure, to its listener on the main thread.
 */
package net.pubnative.library.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpTask extends AsyncTask<String, Void, String> {
    public interface HttpAsyncJSONTaskListener {
        void onHttpAsyncJsonFinished(AsyncHttpTask task, String result);

        void onHttpAsyncJsonFailed(AsyncHttpTask task, Exception exception);
    }

    private HttpAsyncJSONTaskListener listener;
    private Exception failure;

    public AsyncHttpTask(Context context) {
    }

    public void setListener(HttpAsyncJSONTaskListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            failure = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener == null) {
            return;
        }
        if (failure != null) {
            listener.onHttpAsyncJsonFailed(this, failure);
        } else {
            listener.onHttpAsyncJsonFinished(this, result);
        }
    }
}
