package com.brinevio.lvpai.util;

import android.media.MediaRecorder;

/**
 * 从麦克风录音到path（MPEG-4/AAC）
 */
public class RecordUtil {

	private String path;
	private MediaRecorder recorder;

	public RecordUtil(String path) {
		this.path = path;
	}

	// 不能录音时（如没有权限）返回false
	public synchronized boolean start() {
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			return false;
		}
	}

	// 音量由录音线程读取，可能刚好在stop之后
	public synchronized double getAmplitude() {
		return recorder == null ? 0 : recorder.getMaxAmplitude();
	}

	public synchronized void stop() {
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时还没有录到数据
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}
}
