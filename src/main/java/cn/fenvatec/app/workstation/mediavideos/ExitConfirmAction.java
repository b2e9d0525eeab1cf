/*
 * Confirm action for the review screen's exit dialog: it closes the review fragment, first opening
 * LookScriptFragment with the video id when the fragment's fromType is 1.
 */
package cn.fenvatec.app.workstation.mediavideos;

import android.os.Bundle;

public class ExitConfirmAction implements Runnable {

    private final WSMediaVideoReviewFragment fragment;

    public ExitConfirmAction(WSMediaVideoReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.fromType == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("id", fragment.videoId);
            fragment.startFragment(LookScriptFragment.class, bundle);
        }
        fragment.finish();
    }
}
