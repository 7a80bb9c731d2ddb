/*
 * Static state for voice recording and playback, shared across the process: a recorder, a lazily
 * created player, and flags for the current playback path. stop and mediaRelease free the player
 * and reset statePlay and playPath. playSound builds and tears down an AudioTrack within one call.
 * Nothing here synchronizes these fields.
 */
package com.dravovio.rtxpro.common.tools;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;

public class Media {
	public static MediaRecorder mediaRecorder = new MediaRecorder();
	public static MediaPlayer mediaPlayer;

	public static String FilePath = "";
	public static int timeRecord = 0;
	public static boolean stateRecord = false;
	public static boolean statePlay = false;
	public static File myRecAudioDir;
	public static String fileName = "";
	public static String playPath = "";
	public static ViewHolder voicemcontent;
	public static ViewHolder voicemcontent1;
	public static AudioTrack aAudioTrack = null;
	public static float midVol = 0;

	/**
	 * Creates the player on first use and again after a release has set it to null.
	 */
	public static MediaPlayer getMediaPlayer() {
		if (mediaPlayer == null)
			mediaPlayer = new MediaPlayer();
		return mediaPlayer;
	}

	/**
	 * Returns the directory even when mkdirs fails, since any exception is swallowed.
	 */
	public static File getMyRecAudioDir(String userName) {
		String sdcardRootPath = "" + Environment.getExternalStorageDirectory();
		String path = sdcardRootPath + "/" + "RTX" + "/" + userName + "/sound";
		File f = new File(path);
		try {
			if (!f.exists())
				f.mkdirs();
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * With a path, it stops only when that path is playing; without one, whatever plays.
	 */
	public static void stop(String path) {
		if (path != null && !playPath.equals(path))
			return;
		if (path != null) {
			if (playPath.equals(path))
				mediaRelease();
		} else
			mediaRelease();
		// Frees a player left behind even when statePlay is false, a case mediaRelease skips.
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (statePlay) {
			statePlay = false;
			playPath = "";
		}
	}

	public static void mediaRelease() {
		// Acts only while statePlay is set, and clears both view holders along with the player.
		if (statePlay) {
			mediaPlayer.release();
			mediaPlayer = null;
			statePlay = false;
			playPath = "";
			voicemcontent = null;
			voicemcontent1 = null;
		}
	}
	
	public static void playSound(String strPath, int iChannel) 
	{
		//播放在左声道还是右声道
		float lValue = 0;
		float rValue = 0;
		if (aAudioTrack != null) {
			aAudioTrack.release();	//如果正在播放音频就释放掉
			aAudioTrack = null;
		}
		// Minimum stereo 16-bit buffer at 44100 Hz; an error code from the query ends the call
		// silently.
		int iMinBufSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT);
		if (iMinBufSize == AudioTrack.ERROR_BAD_VALUE || iMinBufSize == AudioTrack.ERROR)
			return;
		//申请播放语音的缓冲区
		try {
			aAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
					AudioFormat.ENCODING_PCM_16BIT, iMinBufSize, AudioTrack.MODE_STREAM);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		//先填充一个空的播放缓冲区
		byte[] pcmdata = new byte[iMinBufSize];
		aAudioTrack.write(pcmdata, 0, pcmdata.length);
		aAudioTrack.write(pcmdata, 0, pcmdata.length);
		
		// Channel 0 selects left and 1 selects right; any other value keeps both volumes at 0.
		if (iChannel == 0) {	//设置播放声道
			lValue = 1;
			rValue = 0;
		}
		else if (iChannel == 1) {
			lValue = 0;
			rValue = 1;
		}
		
		//设置扬声器左声道还是右声道
		aAudioTrack.play();	//开始播放
		// The volume is set after play begins, then reset to midVol before the track is released
		// and the field cleared.
		aAudioTrack.setStereoVolume(lValue, rValue);//设置声道
		aAudioTrack.stop();
        aAudioTrack.setStereoVolume(midVol, midVol);
		aAudioTrack.release();	//播放结束后释放音频
		aAudioTrack = null;
	}
}
