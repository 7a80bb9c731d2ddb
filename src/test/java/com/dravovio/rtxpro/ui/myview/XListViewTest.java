package com.dravovio.rtxpro.ui.myview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The refresh header before the screen's own header, and pulls that refresh / load more. */
@RunWith(RobolectricTestRunner.class)
public class XListViewTest {
	/**
	 * JUnit makes a new instance for each test, so both counts start at 0 in every test.
	 */
	int refreshes, loads;

	/**
	 * Each call builds its own activity, so lists from two calls share nothing.
	 */
	XListView list(String... rows) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		XListView list = new XListView(activity, null);
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { refreshes++; }
			public void onLoadMore() { loads++; }
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		return list;
	}

	void layout(XListView list) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	/** Down at fromY, one move to toY, up there. */
	void drag(XListView list, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		for (Object[] e : new Object[][] { { MotionEvent.ACTION_DOWN, fromY }, { MotionEvent.ACTION_MOVE, toY },
				{ MotionEvent.ACTION_UP, toY } }) {
			// x stays at 100 and only y changes; the boxed array entries are cast back to the int
			// action and the float y that obtain takes.
			MotionEvent ev = MotionEvent.obtain(t, t, (Integer) e[0], 100, (Float) e[1], 0);
			list.dispatchTouchEvent(ev);
			ev.recycle();
		}
	}

	@Test
	public void ownHeaderComesBeforeTheScreensHeader() {
		// As GroupList: adapter first, then the screen's search header.
		XListView list = list("a", "b");
		TextView search = new TextView(list.getContext());
		list.addHeaderView(search, null, false);
		// Two headers: XListView's own at position 0 and the search view at 1.
		assertEquals(2, list.getHeaderViewsCount());
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
		// The wrapped adapter counts no headers: list position 2, minus the 2 headers, is data row
		// 0.
		assertEquals("a", adapter.getWrappedAdapter().getItem(2 - 2));
		assertEquals("a", list.getItemAtPosition(2));
		assertEquals(search, adapter.getView(1, null, list));
		// As OrgSearch: no header of its own, so data starts at 1.
		assertEquals("a", list("a").getItemAtPosition(1));
	}

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		XListView list = list("a", "b", "c");
		// The list needs a size before the drags; three rows do not fill 800 px, so the list is at
		// its top and its end at once.
		layout(list);
		drag(list, 100, 130); // too short to pass the header's height
		assertEquals(0, refreshes);
		// A 300 px pull passes the header's height and starts a refresh.
		drag(list, 100, 400);
		assertEquals(1, refreshes);
		// Ends the refresh so that the list is idle again before the pull up.
		list.stopRefresh();

		// Dragging up 200 px while the list is at its end asks for more.
		drag(list, 500, 300); // load more is enabled by default
		assertEquals(1, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		// With load more off, the same pull up calls neither listener method, and it never counts
		// as a refresh.
		drag(list, 500, 300);
		assertEquals(1, loads);
		assertEquals(1, refreshes);
	}
}
