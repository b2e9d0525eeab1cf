/*
 * GLSurfaceView with no behaviour of its own, offering only the constructors needed to create it
 * from code or from layout XML.
 */
package com.dalritec.core.live;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

@SuppressWarnings("unused")
public class StreamingPreviewView extends GLSurfaceView {
    public StreamingPreviewView(Context context) {
        super(context);
    }

    public StreamingPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
