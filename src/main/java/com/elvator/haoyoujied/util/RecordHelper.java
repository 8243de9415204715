package com.elvator.haoyoujied.util;

import java.io.File;
import java.io.IOException;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Records a voice message (AMR) into the chat sound folder and reports its state to the chat
 * screen: IDLE_STATE, then RECORDING_STATE until stop(); errors through onError.
 */
public class RecordHelper {
	public static final int IDLE_STATE = 0;
	public static final int RECORDING_STATE = 1;
	public static final int PLAYING_STATE = 2;

	public static final int INTERNAL_ERROR = 2;

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onError(int error);
	}

	private OnStateChangedListener mListener;
	private MediaRecorder mRecorder;
	private int mState = IDLE_STATE;

	public void setOnStateChangedListener(OnStateChangedListener listener) {
		mListener = listener;
	}

	/** Starts recording into the file of that name in FileUtils.getChatSoundDir(). */
	public void startRecording(Context context, String name) {
		stop();
		File dir = new File(FileUtils.getChatSoundDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(new File(dir, name).getAbsolutePath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (IOException e) {
			fail();
			return;
		} catch (RuntimeException e) {
			fail();
			return;
		}
		setState(RECORDING_STATE);
	}

	/** The loudest level since the last call (0 when not recording), for the level meter. */
	public int getMaxAmplitude() {
		if (mState != RECORDING_STATE || mRecorder == null) {
			return 0;
		}
		return mRecorder.getMaxAmplitude();
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(e.getMessage());
			}
			mRecorder.release();
			mRecorder = null;
		}
		setState(IDLE_STATE);
	}

	private void fail() {
		mRecorder.release();
		mRecorder = null;
		setState(IDLE_STATE);
		if (mListener != null) {
			mListener.onError(INTERNAL_ERROR);
		}
	}

	private void setState(int state) {
		if (state == mState) {
			return;
		}
		mState = state;
		if (mListener != null) {
			mListener.onStateChanged(state);
		}
	}
}
