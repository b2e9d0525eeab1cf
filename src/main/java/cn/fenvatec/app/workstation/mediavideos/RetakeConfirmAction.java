/*
 * Confirm action for the retake dialog: it sets the record type to "media", starts
 * WSMediaVideoActivity with the video id, title, script and a retake flag of 1, then closes the
 * review fragment so recording starts again.
 */
package cn.fenvatec.app.workstation.mediavideos;

import android.content.Intent;

import unnamed.AppInitializer;

public class RetakeConfirmAction implements Runnable {

    private final WSMediaVideoReviewFragment fragment;

    public RetakeConfirmAction(WSMediaVideoReviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppInitializer.setRecordType("media");
        Intent intent = new Intent(fragment.getContext(), WSMediaVideoActivity.class);
        intent.putExtra("id", fragment.videoId);
        intent.putExtra("title", fragment.title);
        intent.putExtra("script", fragment.script);
        intent.putExtra("retake", 1);
        fragment.startActivity(intent);
        fragment.finish();
    }
}
