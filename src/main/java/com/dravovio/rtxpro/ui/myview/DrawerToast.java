/*
 * Shows a message as a custom toast view across the top of the window, slides it in, and after a
 * delay slides it out and cancels it. One shared instance holds the colors and a main-looper
 * handler; each show clears that handler's pending steps and cancels the previous toast first.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 抽屉式提示：从窗口顶部滑出一条提示，停留一段时间后滑回。
 * 背景、文字颜色设置一次后对以后的提示都有效。
 */
public class DrawerToast {
	private static final long DEFAULT_TIME = 2000; // 默认停留时间(ms)
	private static DrawerToast instance;

	private Context context;
	/**
	 * Bound to the main looper, so the delayed exit and cancel run on the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Toast toast;
	private int backgroundResource = 0; // 0：用默认的深灰底色
	private int textColor = Color.WHITE;

	public static DrawerToast getInstance(Context context) {
		if (instance == null) {
			instance = new DrawerToast();
		}
		// Each call stores the application context in place of any earlier one, so the singleton
		// holds no activity.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public void setDefaultBackgroundResource(int resid) {
		backgroundResource = resid;
	}

	public void setDefaultTextColor(int color) {
		textColor = color;
	}

	public void show(String msg) {
		show(msg, DEFAULT_TIME);
	}

	public void show(String msg, long time) {
		// With the default animations, slide(-1,0) enters from one view-height above and
		// slide(0,-1) leaves back upward.
		show(msg, time, null, slide(-1, 0), slide(0, -1));
	}

	/** icon：文字左边的图标，可为null */
	public void show(String msg, Drawable icon, Animation in, Animation out) {
		show(msg, DEFAULT_TIME, icon, in, out);
	}

	private void show(String msg, long time, Drawable icon, Animation in, final Animation out) {
		// 新的提示替换正在显示的
		handler.removeCallbacksAndMessages(null);
		if (toast != null) {
			toast.cancel();
		}
		final TextView view = new TextView(context);
		// 10dp in pixels; for example, 20px at density 2.
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding, padding, padding);
		view.setGravity(Gravity.CENTER);
		view.setText(msg);
		view.setTextColor(textColor);
		if (backgroundResource != 0) {
			view.setBackgroundResource(backgroundResource);
		} else {
			view.setBackgroundColor(0xE0333333);
		}
		view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

		final Toast shown = new Toast(context);
		shown.setView(view);
		shown.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
		shown.setDuration(Toast.LENGTH_LONG);
		shown.show();
		toast = shown;
		view.startAnimation(in);
		// 停留time后播放退出动画，动画结束后关闭
		handler.postDelayed(new Runnable() {
			public void run() {
				view.startAnimation(out);
				handler.postDelayed(new Runnable() {
					public void run() {
						shown.cancel();
					}
				}, out.getDuration());
			}
		}, time);
	}

	/** 竖直滑动的动画，位置以自身高度计 */
	private Animation slide(float fromY, float toY) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		anim.setDuration(300);
		// Fill-after holds the view at the end position, so after the exit it stays above the
		// window until the cancel.
		anim.setFillAfter(true);
		return anim;
	}
}
