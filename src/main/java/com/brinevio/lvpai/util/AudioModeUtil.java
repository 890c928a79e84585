package com.brinevio.lvpai.util;

import android.content.Context;
import android.media.AudioManager;

import com.brinevio.lvpai.app.MyApplication;

public class AudioModeUtil {

	/**
	 * ttms（听筒模式）为true时用听筒播放，否则用扬声器
	 */
	public static void setAudioMode(boolean ttms) {
		AudioManager am = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
		am.setMode(ttms ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		am.setSpeakerphoneOn(!ttms);
	}
}
