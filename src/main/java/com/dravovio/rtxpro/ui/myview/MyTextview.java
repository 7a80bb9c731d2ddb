/*
 * A TextView subclass that adds only the XML-inflation constructor.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 聊天气泡中的消息文字
 */
public class MyTextview extends TextView {

	public MyTextview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
