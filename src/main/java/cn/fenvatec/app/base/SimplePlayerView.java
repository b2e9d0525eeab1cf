/*
 * A RelativeLayout that acts as a compact audio player bar: a play button, a seek bar and two
 * mm:ss time labels. The children are looked up in onFinishInflate, so the view has to be inflated
 * from a layout that contains those ids before any setter is used. Callers push the state into it:
 * setDuration sets the bar's range, setCurrentPosition moves the bar and updates the elapsed
 * label, setPlaying toggles the button's selected state, and the listeners are forwarded from the
 * button and seek bar.
 */
package cn.fenvatec.app.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvatec.app.R;

import com.dalritec.core.media.audio.AudioPlayer;

public class SimplePlayerView extends RelativeLayout {
	public TextView playButton;
	public SeekBar progressBar;
	public TextView currentTimeText;
	public TextView durationText;
	public OnClickListener playClickListener;

	public SimplePlayerView(Context context) {
		super(context);
		init();
	}

	public SimplePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SimplePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public final void init() {

	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

		playButton = (TextView) findViewById(R.id.action_play);
		progressBar = (SeekBar) findViewById(R.id.play_progress);
		currentTimeText = (TextView) findViewById(R.id.play_time_left);
		durationText = (TextView) findViewById(R.id.play_time_right);

		progressBar.setMax(0);
		progressBar.setProgress(0);

		// The initial button state mirrors the shared AudioPlayer instance, so a bar inflated
		// mid-playback shows as playing.
		boolean isPlaying = AudioPlayer.getInstance().isPlaying();
		playButton.setSelected(isPlaying);

		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playClickListener != null) {
					playClickListener.onClick(v);
				}
			}
		});
	}

	public void setOnPlayClickListener(OnClickListener listener) {
		playClickListener = listener;
	}

	public void setOnPlayProgressSeekChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		progressBar.setOnSeekBarChangeListener(listener);
	}

	public void setPlaying(boolean isPlaying) {
		playButton.setSelected(isPlaying);
	}

	@SuppressLint("SetTextI18n")
	public void setCurrentPosition(int position) {
		progressBar.setProgress(position);
		// The position is in milliseconds: 125000 becomes 125 s, which is 2 min 5 s and shows as
		// "02:05". Minutes are not wrapped into hours, so 3725000 shows as "62:05".
		int ss = position / 1000;
		int mm = ss / 60;
		ss = ss % 60;
		currentTimeText.setText((mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss));
	}

	@SuppressLint("SetTextI18n")
	public void setDuration(int duration) {
		progressBar.setMax(duration);
		// A new duration also rewinds the bar to 0 without changing the elapsed label.
		progressBar.setProgress(0);
		int ss = duration / 1000;
		int mm = ss / 60;
		ss = ss % 60;
		durationText.setText((mm < 10 ? "0" + mm : mm) + ":" + (ss < 10 ? "0" + ss : ss));
	}

	public void setDurationText(String durationText) {
		this.durationText.setText(durationText);
	}

	public void reset() {
		// The max goes to 0 before the position, so setCurrentPosition(0) leaves an empty bar with
		// "00:00".
		progressBar.setMax(0);
		setPlaying(false);
		setCurrentPosition(0);
	}
}
