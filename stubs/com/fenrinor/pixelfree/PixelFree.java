// Stand-in for the face-beauty engine, which no registry serves: a plain engine that keeps the
// parameters it is given and hands each frame back unchanged (no face detection, no retouching).
// create/isCreated and the filter bundle are accepted as they come, so the recorder's filter chain
// runs as with the real engine. No licence has been issued for this app and the stand-in has none
// to check licence data against, so auth authorises nothing.
package com.fenrinor.pixelfree;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class PixelFree {
    private boolean created;
    private final Map<PFBeautyFiterType, Float> params = new EnumMap<>(PFBeautyFiterType.class);
    private final Map<PFSrcType, byte[]> bundles = new EnumMap<>(PFSrcType.class);

    /** Starts the engine; it must run on the GL thread that draws the frames. */
    public void create() {
        created = true;
    }

    public boolean isCreated() {
        return created;
    }

    /** Reads a file from the app's assets; an absent file gives an empty array. */
    public byte[] readBundleFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        }
    }

    /** Takes the licence data and authorises nothing: no licence issued for this app is known here. */
    public void auth(Context context, byte[] licence, int length) {
    }

    public void loadBundle(byte[] data, int length, PFSrcType type) {
        byte[] copy = new byte[Math.max(0, Math.min(length, data == null ? 0 : data.length))];
        if (copy.length > 0) {
            System.arraycopy(data, 0, copy, 0, copy.length);
        }
        bundles.put(type, copy);
    }

    public void setBeautyParam(PFBeautyFiterType type, float value) {
        params.put(type, value);
    }

    public float getBeautyParam(PFBeautyFiterType type) {
        Float v = params.get(type);
        return v == null ? 0f : v;
    }

    /** Processes one frame; the frame's texture is left as it is and stays the output. */
    public void process(FrameInfo frame) {
        if (!created || frame == null) {
            return;
        }
        frame.setTextureId(frame.getTextureId());
    }

    public void release() {
        created = false;
        params.clear();
        bundles.clear();
    }
}
