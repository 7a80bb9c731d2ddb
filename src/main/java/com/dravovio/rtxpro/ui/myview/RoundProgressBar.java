/*
 * A bare View subclass that has only the inflation constructor and no drawing of its own.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条（聊天图片上传进度，ViewHolder中声明）
 */
public class RoundProgressBar extends View {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
