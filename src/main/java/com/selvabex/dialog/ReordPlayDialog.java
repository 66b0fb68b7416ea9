package com.selvabex.dialog;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gy.record.beans.Record;
import com.selvabex.tieeryuan.R;

import java.util.Locale;

/**
 * Bottom dialog that plays one recording: play/pause button, a seek bar that follows playback and
 * can be dragged, the elapsed and total time, and a "select" button handed to the
 * OnInnerClickListener together with the record. Playback starts when the dialog is shown and
 * stops when it is dismissed.
 */
public class ReordPlayDialog extends AbstractDialog implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener {

	/** How often the seek bar and elapsed time follow the player, in ms. */
	private static final int UPDATE_INTERVAL = 200;

	private SeekBar seekBar;
	private TextView curPro;
	private TextView total_time;
	private ImageView start_pause_iv;

	private MediaPlayer player;
	private Record record;
	private boolean prepared;
	private boolean tracking;
	private OnInnerClickListener onInnerClickListener;

	/**
	 * Posts run on the main thread, where the views may be changed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable progressRunnable = new Runnable() {

		@Override
		public void run() {
			// The task stops rescheduling itself once playback pauses, ends or is released.
			if (prepared && player != null && player.isPlaying()) {
				// While the user drags the bar, the player's position must not overwrite it.
				if (!tracking) {
					showProgress(player.getCurrentPosition());
				}
				handler.postDelayed(this, UPDATE_INTERVAL);
			}
		}
	};

	public ReordPlayDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.layout_record_play_dialog, new int[] { R.id.seekBar, R.id.curPro,
				R.id.total_time, R.id.start_pause_iv, R.id.select });
		seekBar = getView(SeekBar.class, R.id.seekBar);
		curPro = getView(TextView.class, R.id.curPro);
		total_time = getView(TextView.class, R.id.total_time);
		start_pause_iv = getView(ImageView.class, R.id.start_pause_iv);
		seekBar.setOnSeekBarChangeListener(this);
		start_pause_iv.setOnClickListener(this);
		getView(View.class, R.id.select).setOnClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closing the dialog ends playback.
		release();
	}

	public void setWindowAnim(int styleRes) {
		getWindow().setWindowAnimations(styleRes);
	}

	public void setOnInnerClickListener(OnInnerClickListener onInnerClickListener) {
		this.onInnerClickListener = onInnerClickListener;
	}

	/**
	 * Shows the dialog for this record and starts playing it from the beginning.
	 */
	public void showAtBottom(Record record) {
		this.record = record;
		showAtBottom();
		startPlay();
	}

	/**
	 * Stops playback and frees the player; called when the owning screen is destroyed.
	 */
	public void destory() {
		// dismiss also leads to onStop, whose second release finds no player.
		release();
		if (isShowing()) {
			dismiss();
		}
	}

	private void startPlay() {
		// Any earlier player is freed before a new one is made.
		release();
		showProgress(0);
		// With no record or a failed load, the bar stays empty at max 0.
		seekBar.setMax(0);
		total_time.setText(formatTime(0));
		start_pause_iv.setImageResource(R.drawable.ic_stat_start);
		if (record == null || record.getPath() == null) {
			return;
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(this);
		try {
			player.setDataSource(record.getPath());
			// prepare is synchronous and blocks until the file is ready.
			player.prepare();
		} catch (Exception e) {
			release();
			Toast.makeText(getContext(), "播放失败", Toast.LENGTH_SHORT).show();
			return;
		}
		prepared = true;
		int duration = player.getDuration();
		// getDuration can be -1 when the length is unknown, which must not become the bar's max.
		seekBar.setMax(Math.max(duration, 0));
		total_time.setText(formatTime(duration));
		play();
	}

	private void play() {
		player.start();
		start_pause_iv.setImageResource(R.drawable.ic_stat_pause);
		// Removing first keeps a single update loop when play is pressed repeatedly.
		handler.removeCallbacks(progressRunnable);
		handler.post(progressRunnable);
	}

	private void pause() {
		player.pause();
		start_pause_iv.setImageResource(R.drawable.ic_stat_start);
		handler.removeCallbacks(progressRunnable);
	}

	private void release() {
		handler.removeCallbacks(progressRunnable);
		prepared = false;
		if (player != null) {
			try {
				// stop throws IllegalStateException in states it cannot stop from, and release
				// must still run.
				player.stop();
			} catch (IllegalStateException e) {
				// never started: nothing to stop
			}
			player.release();
			player = null;
		}
		if (start_pause_iv != null) {
			start_pause_iv.setImageResource(R.drawable.ic_stat_start);
		}
	}

	private void showProgress(int position) {
		seekBar.setProgress(position);
		curPro.setText(formatTime(position));
	}

	private static String formatTime(int ms) {
		// Minutes do not wrap into hours: 125300 ms gives "02:05" and 3725000 ms gives "62:05".
		int seconds = Math.max(ms, 0) / 1000;
		return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_pause_iv:
			if (!prepared) {
				// After an error or a release the record is loaded again.
				startPlay();
			} else if (player.isPlaying()) {
				pause();
			} else {
				play();
			}
			break;
		case R.id.select:
			if (onInnerClickListener != null) {
				onInnerClickListener.onClick(v, this, record);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Back to the start, ready to be played again.
		handler.removeCallbacks(progressRunnable);
		start_pause_iv.setImageResource(R.drawable.ic_stat_start);
		if (prepared) {
			// seekTo is only valid on a prepared player.
			player.seekTo(0);
		}
		showProgress(0);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made in code update the text through showProgress instead.
		if (fromUser) {
			curPro.setText(formatTime(progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		tracking = true;
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		tracking = false;
		if (prepared) {
			// The player jumps only when the drag ends. Without a player the bar snaps back to 0.
			player.seekTo(seekBar.getProgress());
		} else {
			showProgress(0);
		}
	}

	public interface OnInnerClickListener {
		void onClick(View v, AbstractDialog dialog, Record record);
	}
}
