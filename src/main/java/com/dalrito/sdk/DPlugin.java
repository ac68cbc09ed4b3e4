package com.dalrito.sdk;

import com.dalrito.nativebridge.NativeObject;

import java.io.File;

import org.json.JSONObject;

public class DPlugin {
    /**
     * Loads the fiducial model from the file's absolute path; a load failure is thrown by native
     * code as JniException.
     */
    public DPlugin(File fiducialModelFile) throws JniException {
        handle = init0(fiducialModelFile.getAbsolutePath());
    }

    /**
     * Runs the fiducial detection stage on the image passed using native objects.
     *
     * @param image native image
     * @param cParserHandle initialized cascades parser
     * @param meta meta information passed to the native stage
     * @return handle to the native detection result
     */
    public FaceRes detectFace(NativeObject image, CParser cParserHandle, JSONObject meta) throws JniException {

        // Native code reports a failed detection as 0, which becomes a JniException; a non-zero
        // result is owned by the returned FaceRes and must be released by the caller.
        long res = fid0(handle, "liba50fid.1", image.address, cParserHandle.getHandle(), meta);
        if (res != 0) {
            return new FaceRes(res);
        } else {
            throw new JniException("liba50fid returned NULL");
        }
    }

    /**
     * Run extraction
     *
     * @param image input image
     * @param fidRes output from fiducial detection stage
     * @param meta stage extraction specific meta and input
     * @return output of the extraction stage
     */
    public byte[] extractFeatures(NativeObject image, FaceRes fidRes, JSONObject meta) throws JniException {
        // This stage takes no plugin handle and reads the fiducial result through fidRes, so
        // fidRes must still hold its native result when this is called.
        byte[] res = fac0("libb50fac.1", image.address, fidRes.getHandle(), meta);
        if (res != null) {
            return res;
        } else {
            throw new JniException("libb50fac returned NULL");
        }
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

    private static native long init0(String pathToModelFile) throws JniException;
    private static native void destroy0(long self);
    private static native long fid0(long self, String stageName, long cprocPtr, long cParserPtr, JSONObject attachment) throws JniException;
    private static native byte[] fac0(String stageName, long fnetPtr, long cprocPtr, JSONObject attachment) throws JniException;

    private long handle = 0;
}
