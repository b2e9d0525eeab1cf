/*
 * Runs when normal is chosen: stores voice type 2 for the listener's tab on the fragment, shows
 * the normal label on the listener's text view, then reloads that tab from page one.
 */
package cn.fenvatec.app.usercenter;

import cn.fenvatec.app.R;

public class NormalRunnable implements Runnable {
    public final VoiceTypeClickListener listener;

    public NormalRunnable(VoiceTypeClickListener voiceTypeClickListener) {
        listener = voiceTypeClickListener;
    }

    @Override
    public void run() {
        listener.fragment.setVoiceType(listener.category, 2);
        listener.textView.setText(listener.fragment.getResString(R.string.voice_normal));
        listener.fragment.loadAnswers(listener.category, true, listener.fragment.getVoiceTypeCode(listener.category));
    }
}
