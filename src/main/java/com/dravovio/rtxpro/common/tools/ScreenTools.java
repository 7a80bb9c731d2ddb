/*
 * Reads a Context's display metrics once per object. instance() builds a new object on each call.
 */
package com.dravovio.rtxpro.common.tools;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与dp换算
 */
public class ScreenTools {
	private DisplayMetrics dm;

	private ScreenTools(Context context) {
		dm = context.getResources().getDisplayMetrics();
	}

	public static ScreenTools instance(Context context) {
		return new ScreenTools(context);
	}

	/** 屏幕宽度(px) */
	public int getScreenWidth() {
		return dm.widthPixels;
	}

	public int dip2px(int dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 3 dp at density 1.5
		// is 4.5, which becomes 5, not 4.
		return (int) (dip * dm.density + 0.5f);
	}
}
