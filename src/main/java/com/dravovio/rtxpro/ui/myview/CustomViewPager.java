/*
 * A ViewPager that has only the XML-inflation constructor, so it can be declared in layouts.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 主界面的ViewPager（FrameActivity用其OnPageChangeListener）
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
