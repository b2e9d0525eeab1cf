/*
 * Image plugin for the io.rong imkit that keeps ImagePlugin's behaviour but supplies its own icon
 * and a fixed title string.
 */
package com.dalritec.core.im;

import android.content.Context;
import android.graphics.drawable.Drawable;

import io.rong.imkit.plugin.ImagePlugin;

public class ConsImagePlugin extends ImagePlugin {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.con_photos);
    }

    @Override
    public String obtainTitle(Context context) {
        // The title is a literal rather than a string resource, so it is the same in every locale.
        return "相册";
    }
}
