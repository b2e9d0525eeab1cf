/*
 * Runs when best edit is chosen: stores voice type 1 for the listener's tab on the fragment, shows
 * the best-edit label on the listener's text view, then reloads that tab from page one.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.R;

public class BestEditRunnable implements Runnable {
    public final VoiceTypeClickListener listener;

    public BestEditRunnable(VoiceTypeClickListener voiceTypeClickListener) {
        listener = voiceTypeClickListener;
    }

    @Override
    public void run() {
        listener.fragment.setVoiceType(listener.category, 1);
        listener.textView.setText(listener.fragment.getResString(R.string.voice_bestedit));
        listener.fragment.loadAnswers(listener.category, true, listener.fragment.getVoiceTypeCode(listener.category));
    }
}
