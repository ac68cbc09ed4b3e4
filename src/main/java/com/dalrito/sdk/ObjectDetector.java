/*
 * Wraps a native detector built from a config file. Construction fails with JniException if the
 * native side returns a zero handle. detect turns the flat integer output into rectangles with an
 * index each, and close frees the native object once.
 */
package com.dalrito.sdk;

import com.dalrito.nativebridge.IndexedRect;
import com.dalrito.nativebridge.NativeObject;
import com.dalrito.nativebridge.Rect2;

public class ObjectDetector {
    public ObjectDetector(String configFilename) throws JniException {
        handle = init0(configFilename);
        if (handle == 0) {
            throw new JniException("ObjectDetector init returned 0");
        }
    }

    public IndexedRect[] detect(NativeObject img) throws JniException {
        int[] rawRects = detect0(handle, img.address);
        if (rawRects == null) {
            throw new JniException("ObjectDetector detect returned NULL");
        }
        // The native output packs five ints per detection: left, top, right, bottom, index. A
        // length of 10 gives 2 detections. Integer division drops a trailing partial group, so a
        // length of 12 also gives 2.
        IndexedRect[] detections = new IndexedRect[rawRects.length / 5];
        // It starts at -1 because each read pre-increments, so the first read is element 0.
        int rawIdx = -1;
        for (int i = 0; i < detections.length; ++i) {
            int left = rawRects[++rawIdx];
            int top = rawRects[++rawIdx];
            int right = rawRects[++rawIdx];
            int bottom = rawRects[++rawIdx];
            int index = rawRects[++rawIdx];
            detections[i] = new IndexedRect(new Rect2(left, top, right, bottom), index);
        }
        return detections;
    }

    public void close() {
        if (handle!=0) {
            destroy0(handle);
            handle = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }

    private static native long init0(String configFilename);
    private static native void destroy0(long self);
    private static native int[] detect0(long self, long img);

    private long handle = 0;
}
