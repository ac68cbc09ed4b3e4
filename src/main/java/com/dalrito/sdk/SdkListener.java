package com.dalrito.sdk;

import android.content.Context;
import android.content.Intent;

import com.dalrito.sdk.cache.CacheManager;

import org.json.JSONArray;

import java.util.List;

/**
 * Receives SDK events; every method does nothing by default.
 */
public class SdkListener {
    /**
     * Subclasses override only the events they need; this is the context given at construction.
     */
    protected final Context context;

    public SdkListener(Context context) {
        this.context = context;
    }

    /**
     * By default no retry is requested.
     */
    public boolean shouldRetry() {
        return false;
    }

    public void onMessage(String message) {
    }

    public void onFaceResult(PageRecord record, FaceRes result,
            boolean imageCached) {
    }

    public void onConfig(CacheManager cache) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRecord(PageRecord record) {
    }

    public void onIntent(Intent intent) {
    }

    public void onPermissions(String[] toGrant) {
    }

    /**
     * @return {@code null} by default.
     */
    public List<String> getPendingNames() {
        return null;
    }

    /**
     * @return {@code null} by default.
     */
    public String getId() {
        return null;
    }

    /**
     * @return {@code null} by default.
     */
    public JSONArray getPendingData() {
        return null;
    }

    public void flush() {
    }
}
