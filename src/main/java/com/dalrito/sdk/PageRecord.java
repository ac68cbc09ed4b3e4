package com.dalrito.sdk;

import com.dalrito.nativebridge.IndexedRect;
import com.dalrito.sdk.storage.Crypto;
import com.dalrito.sdk.storage.DiagnosticLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This represents a single stored page record.
 */
public class PageRecord {
    /**
     * text and payload hold the same content in two forms, each filled lazily from the other, so
     * at least one of them must be non-null.
     */
    private String text = null;
    private byte[] payload = null;
    private JSONObject json = null;
    private Integer pageId = null;
    private Integer status = null;
    private Long timestamp = null;
    private int attempts = 0;
    private Map<String, SortedSet<String>> valuesByKey = new HashMap<String, SortedSet<String>>();
    private IndexedRect[] observers;
    private String label = null;

    /**
     * Creates a record without timestamp or JSON data.
     */
    public PageRecord(
        int pageId, byte[] encryptedPayload, int status, int attempts
    ) {
        this.pageId = pageId;
        this.payload = encryptedPayload;
        this.status = status;
        this.attempts = attempts;
    }

    /**
     * Creates a record with its timestamp and stored JSON data.
     */
    public PageRecord(int pageId, byte[] encryptedPayload,
            long timestamp, int status, byte[] json, int attempts
    ) throws JSONException {
        this.pageId = pageId;
        this.payload = encryptedPayload;
        this.timestamp = timestamp;
        this.status = status;
        loadJson(json);
        this.attempts = attempts;
    }

    /**
     * Creates a new record from a payload and its timestamp.
     */
    public PageRecord(byte[] payload, long timestamp) {
        this.payload = payload;
        this.timestamp = timestamp;
        this.json = null;
        this.status = 0;
    }

    public Integer getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public Integer getStatus() {
        return status;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the payload as text, decrypting it when needed.
     */
    public String getText() {
        if (text == null) {
            // The result is cached, so later changes to payload are not reflected. A null or empty
            // payload makes the first-byte check throw.
            byte[] raw = isEncoded(payload) ? Crypto.decrypt(payload) : payload;
            // This decodes with the platform default charset, the same one getPayload encodes
            // with, so the round trip matches.
            text = new String(raw);
        }
        return text;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public byte[] getPayload() {
        if (payload == null) {
            // This is reached only when the record was built with a null payload; text must then
            // be set or this throws.
            payload = Crypto.encrypt(text.getBytes());
        }
        return payload;
    }

    /**
     * Returns the JSON data, creating an empty object when there is none.
     */
    public JSONObject getJson() {
        // The empty object is kept, so after any call here toCompressedJson no longer returns
        // null.
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    /**
     * Returns the JSON data gzipped and encrypted, or null if there is none.
     */
    public byte[] toCompressedJson() {
        if (json != null) {
            // The stored form is gzip and then encrypt; loadJson undoes it by decrypting and then
            // gunzipping.
            return Crypto.encrypt(gzip(json.toString().getBytes()));
        } else {
            return null;
        }
    }

    public void setJson(JSONObject json) {
        this.json = json;
    }

    /**
     * Parses stored JSON data, decrypting and gunzipping it as needed.
     */
    public void loadJson(byte[] compressedJson) throws JSONException {
        if (compressedJson == null) {
            json = null;
        } else {
            byte[] raw = isEncrypted(compressedJson)
                ? decryptJson(compressedJson)
                : compressedJson;
            // Plain JSON still reaches gunzip, which fails on it and returns its input unchanged,
            // so it is parsed as is.
            json = new JSONObject(new String(gunzip(raw)));
        }
    }

    public int getAttempts() {
        return attempts;
    }

    public void incrementAttempts() {
        this.attempts++;
    }

    public void decrementAttempts() {
        this.attempts--;
    }

    public void setObservers(IndexedRect[] observers) {
        this.observers = observers;
    }

    public void addValue(String recordType, String recordName) {
        // A TreeSet keeps names sorted and drops duplicates, so adding the same pair twice stores
        // one entry.
        SortedSet<String> names = valuesByKey.get(recordType);
        if (names == null) {
            names = new TreeSet<String>();
            names.add(recordName);
            valuesByKey.put(recordType, names);
        } else {
            names.add(recordName);
        }
    }

    public boolean hasNoValues() {
        return valuesByKey.isEmpty();
    }

    /**
     * This is the live set, or null when no value of that type was added.
     */
    public SortedSet<String> getValues(String recordType) {
        return valuesByKey.get(recordType);
    }

    /**
     * Plain payloads start with '/'; anything else is encrypted.
     */
    private static boolean isEncoded(byte[] payload) {
        return payload[0] != '/';
    }

    /**
     * Data that can't be decrypted (not in Crypto's format, or a bad block) fails like bad JSON.
     */
    private static byte[] decryptJson(byte[] data) throws JSONException {
        try {
            return Crypto.decrypt(data);
        } catch (IllegalArgumentException | IllegalStateException e) {
            throw new JSONException("Unreadable data: " + e);
        }
    }

    /**
     * Plain JSON starts with '{' and plain gzip with its magic bytes 0x1f 0x8b; anything else is
     * decrypted first.
     */
    private static boolean isEncrypted(byte[] data) {
        return data[0] != '{'
            && ( data[0] != 0x1f || data[1] != (byte) 0x8b );
    }

    /**
     * Compresses the block of text using standard GZIP compression.
     */
    private static byte[] gzip(byte[] raw) {
        // On IOException the input is returned uncompressed, so the result does not show whether
        // compression happened.
        byte[] compressed = raw;
        GZIPOutputStream gzipper = null;
        ByteArrayOutputStream buffer = null;
        try {
            buffer = new ByteArrayOutputStream();
            gzipper = new GZIPOutputStream(buffer);
            gzipper.write(raw);
            // finish writes the gzip trailer before the buffer is read; the stream is closed
            // afterwards in finally.
            gzipper.finish();
            compressed = buffer.toByteArray();
        } catch (IOException e) {
            DiagnosticLog.logErrorWithDetails(
                49, e, 50
            );
        } finally {
            try {
                if (gzipper != null) {
                    gzipper.close();
                }
            } catch (IOException e) {}
        }
        return compressed;
    }

    /**
     * Decompresses the packed GZIP text into something readable.
     */
    private static byte[] gunzip(byte[] compressed) {
        // On failure the input is returned unchanged, which is what lets plain JSON pass through
        // loadJson.
        byte[] raw = compressed;
        ByteArrayOutputStream buffer = null;
        GZIPInputStream gunzipper = null;
        try {
            buffer = new ByteArrayOutputStream();
            gunzipper = new GZIPInputStream(
                new ByteArrayInputStream(compressed)
            );

            // Uncompresses 64K at a time.
            byte[] temp = new byte[1024 * 64];
            // read returns -1 at end of stream, so the loop ends on any count of zero or less.
            for ( int count = gunzipper.read(temp); count > 0;
                    count = gunzipper.read(temp) ) {
                buffer.write(temp, 0, count);
            }
            buffer.flush();
            raw = buffer.toByteArray();
        } catch (IOException e) {
            DiagnosticLog.logErrorWithDetails(
                49, e, 51
            );
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
                if (gunzipper != null) {
                    gunzipper.close();
                }
            } catch (IOException ignored) {
                // No more work to do - we are simply closing the streams.
            }
        }
        return raw;
    }

    /**
     * Simple iterator for returning a list of page IDs.
     */
    public static class PageIdIterator implements Iterator<Integer> {
        /**
         * This yields getPageId(), which is null for records never inserted; remove acts on the
         * underlying iterator.
         */
        private Iterator<PageRecord> records;

        public PageIdIterator(Iterable<PageRecord> records) {
            this.records = records.iterator();
        }

        public boolean hasNext() {
            return records.hasNext();
        }

        public Integer next() {
            return records.next().getPageId();
        }

        public void remove() {
            records.remove();
        }
    }
}
