/*
 * Press-and-hold voice recorder button. A press starts a MediaRecorder that writes to the path set
 * by setSavePath and shows a hint dialog. Dragging outside the button switches the hint to the
 * cancel area. Release deletes the file if the finger is outside, the touch is cancelled, or the
 * hold was shorter than MIN_INTERVAL_TIME; otherwise the path goes to the listener. The dialog and
 * its three hint areas are built on the first press and reused, and setSavePath must be called
 * before that press because mFileName is both the output file and the file deleted on cancel.
 */
package com.wo.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.wo.app.R;

import java.io.File;

/**
 * 按住录音按钮
 */
public class RecordButton extends Button {

	// 最短录音时间(毫秒)
	private static final int MIN_INTERVAL_TIME = 1000;

	/**
	 * Output path for the next recording; it is replaced after each successful recording, so a
	 * file already delivered is never written again.
	 */
	private String mFileName;
	private OnFinishedRecordListener finishedListener;

	private MediaRecorder recorder;
	private Dialog recordIndicator;
	private View rcdingArea;
	private View cancelArea;
	private View tooShortArea;

	/**
	 * Posted after the too-short hint so the dialog stays up for one second; startRecord removes
	 * it so a quick new press is not closed by a dismiss still pending.
	 */
	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			recordIndicator.dismiss();
		}
	};

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	/**
	 * Returns true for every event so the button keeps getting MOVE and UP after its DOWN.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText("松开 结束");
			startRecord();
			break;
		case MotionEvent.ACTION_MOVE:
			// 手指移出按钮提示松开取消
			showArea(isOutside(event) ? cancelArea : rcdingArea);
			break;
		case MotionEvent.ACTION_UP:
			setText("按住 说话");
			if (isOutside(event)) {
				cancelRecord();
			} else {
				// The duration is measured from the press itself, e.g. down at 5000 ms and up at
				// 5800 ms gives 800, which finishRecord treats as too short.
				finishRecord(event.getEventTime() - event.getDownTime());
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			setText("按住 说话");
			cancelRecord();
			break;
		}
		return true;
	}

	private boolean isOutside(MotionEvent event) {
		return event.getX() < 0 || event.getY() < 0 || event.getX() > getWidth() || event.getY() > getHeight();
	}

	private void startRecord() {
		if (recordIndicator == null) {
			recordIndicator = new Dialog(getContext(), R.style.Dialog);
			View view = LayoutInflater.from(getContext()).inflate(R.layout.voice_rcd_hint_window, null);
			rcdingArea = view.findViewById(R.id.voice_rcd_hint_rcding);
			cancelArea = view.findViewById(R.id.voice_rcd_hint_cancel_area);
			tooShortArea = view.findViewById(R.id.voice_rcd_hint_tooshort);
			recordIndicator.setContentView(view);
		}
		removeCallbacks(dismissRunnable);
		showArea(rcdingArea);
		recordIndicator.show();

		// A new recorder for each press; the previous one was released and nulled by
		// stopRecording.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(mFileName);
		// A failed prepare or start is only logged; the recorder stays non-null and is still
		// released when the touch ends.
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void stopRecording() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// 未录到数据时stop会抛异常
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * The recorder is stopped first so the file is closed before it is deleted or handed out.
	 */
	private void finishRecord(long interval) {
		stopRecording();
		if (interval < MIN_INTERVAL_TIME) {
			// 录音时间太短
			showArea(tooShortArea);
			postDelayed(dismissRunnable, 1000);
			new File(mFileName).delete();
			return;
		}
		// On success the dialog closes at once and the listener gets the path; the path then moves
		// to a new millisecond-named .mp4 in the same directory, e.g. /sdcard/voice/a.mp4 becomes
		// /sdcard/voice/<current millis>.mp4.
		recordIndicator.dismiss();
		if (finishedListener != null) {
			finishedListener.onFinishedRecord(mFileName);
		}
		// 已交出的录音不再覆盖或删除，下一次录到同目录的新文件
		mFileName = new File(mFileName).getParent() + File.separator + System.currentTimeMillis() + ".mp4";
	}

	private void cancelRecord() {
		stopRecording();
		recordIndicator.dismiss();
		new File(mFileName).delete();
	}

	// 只显示提示框中的一块
	private void showArea(View area) {
		// Compares by identity, so passing any other view hides all three areas.
		rcdingArea.setVisibility(area == rcdingArea ? View.VISIBLE : View.GONE);
		cancelArea.setVisibility(area == cancelArea ? View.VISIBLE : View.GONE);
		tooShortArea.setVisibility(area == tooShortArea ? View.VISIBLE : View.GONE);
	}

	public interface OnFinishedRecordListener {
		public void onFinishedRecord(String audioPath);
	}
}
