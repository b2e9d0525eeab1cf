// Stand-in for the io.rong IM SDK (IMKit), which no registry serves: one item of the input bar's board
// (an icon, a title and what a tap does; results of activities it starts come back to onActivityResult).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** @param extension the input bar: conversation type/target and startActivityForPluginResult */
    void onClick(Fragment currentFragment, RongExtension extension);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
