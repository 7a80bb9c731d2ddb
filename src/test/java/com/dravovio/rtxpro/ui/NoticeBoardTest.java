/*
 * Opens NoticeBoard and checks that it lists one notice with the expected title. It then feeds
 * made-up touch sequences to the notice list. A short right swipe and a left swipe must leave the
 * screen open; a right swipe across nearly the whole width must finish it.
 */
package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The notice is listed; a fast right swipe over half the screen goes back. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

	/** Down at x0, moves every 10 ms to x1 in steps, up there; y stays. */
	static void swipe(ListView list, float x0, float x1, int steps) {
		// All events share the down time t0, so they form one gesture; event times step by 10 ms,
		// so a 5-step swipe lasts 50 ms.
		long t0 = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x0, 100, 0));
		for (int i = 1; i <= steps; i++) {
			// Move i lands at x0 + (x1 - x0) * i / steps; for example, 10 to 470 in 5 steps gives
			// 102, 194, 286, 378 and 470.
			list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * i, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / steps, 100, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * steps, MotionEvent.ACTION_UP, x1, 100, 0));
	}

	@Test
	public void noticeIsListedAndAFastLongRightSwipeGoesBack() {
		NoticeBoard board = Robolectric.buildActivity(NoticeBoard.class).setup().get();
		ListView list = (ListView) board.findViewById(R.id.listView1);
		assertEquals(1, list.getAdapter().getCount());
		TextView title = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title);
		assertEquals("关于公司放假日期的安排", title.getText().toString());

		int width = board.getResources().getDisplayMetrics().widthPixels;
		// Going from 10 to a third of the width covers less than half the screen.
		swipe(list, 10, width / 3, 5); // too short
		swipe(list, width - 10, 10, 5); // leftwards
		assertFalse(board.isFinishing());
		// From 10 to width - 10, rightwards within 50 ms, covers more than half the width, so the
		// board must finish.
		swipe(list, 10, width - 10, 5);
		assertTrue(board.isFinishing());
	}
}
