// Stand-in for the short-video SDK, which no registry serves: lets the owner process each preview
// frame on the GL thread. onDrawFrame gets a GL_TEXTURE_2D and returns the texture to show.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoFilterListener {
    void onSurfaceCreated();

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroy();

    int onDrawFrame(int texId, int texWidth, int texHeight, long timestampNs, float[] transformMatrix);
}
