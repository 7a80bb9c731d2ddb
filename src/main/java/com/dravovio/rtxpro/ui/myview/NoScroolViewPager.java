/*
 * Turns off paging by touch: both touch hooks return false, so pages change only through
 * setCurrentItem and touches reach the page contents.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能左右滑动翻页的ViewPager，只通过setCurrentItem换页
 */
public class NoScroolViewPager extends CustomViewPager {

	public NoScroolViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 不拦截，触摸事件交给页面里的控件
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
