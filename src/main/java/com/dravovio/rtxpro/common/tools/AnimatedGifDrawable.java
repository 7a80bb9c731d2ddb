/*
 * Shows a GIF decoded by ImageDecoder as the only frame of an AnimationDrawable, and turns each
 * redraw the decoded image asks for into an UpdateListener.update() call. The constructor reads
 * the whole stream, decodes it, sizes the bounds by screen density and installs mCallback, and
 * only then starts playback when the result is an AnimatedImageDrawable. Scheduling and redraw
 * requests from the frame reach mCallback through this container, and its frame timing runs on the
 * main thread through mHandler.
 */
package com.dravovio.rtxpro.common.tools;

import android.content.Context;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 动画GIF表情：由系统的ImageDecoder解码（动画GIF得到自行换帧的AnimatedImageDrawable），
 * 作为本AnimationDrawable的画面；每换一帧调用UpdateListener.update()，由显示它的控件重绘。
 */
public class AnimatedGifDrawable extends AnimationDrawable {

	public interface UpdateListener {
		void update();
	}

	private UpdateListener mListener;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	// 换帧的定时与重绘通知；Drawable只弱引用其回调，所以这里保存一份
	private Callback mCallback = new Callback() {
		public void invalidateDrawable(Drawable who) {
			mListener.update();
		}

		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// The drawable is the token, so unscheduleDrawable removes only that drawable's
			// pending frames.
			mHandler.postAtTime(what, who, when);
		}

		public void unscheduleDrawable(Drawable who, Runnable what) {
			mHandler.removeCallbacks(what, who);
		}
	};

	public AnimatedGifDrawable(InputStream source, UpdateListener listener, Context context) throws IOException {
		mListener = listener;
		Drawable gif = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(source.readAllBytes())));
		// A duration of Integer.MAX_VALUE keeps AnimationDrawable on this one frame; the decoded
		// drawable does the animating itself.
		addFrame(gif, Integer.MAX_VALUE);
		selectDrawable(0);
		// GIF的像素按dp显示
		float density = context.getResources().getDisplayMetrics().density;
		// For example, a 24x24 GIF at density 2.0 gets bounds of 48x48 pixels.
		setBounds(0, 0, (int) (gif.getIntrinsicWidth() * density), (int) (gif.getIntrinsicHeight() * density));
		// Installed before start() so that the first scheduled frame already has a handler to post
		// to.
		setCallback(mCallback);
		// 静态GIF解成普通图片，不需要播放
		if (gif instanceof AnimatedImageDrawable) {
			((AnimatedImageDrawable) gif).setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
			((AnimatedImageDrawable) gif).start();
		}
	}
}
