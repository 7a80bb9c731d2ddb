/*
 * Builds a bare activity holding a TextView with id fast_position and a 40-row list, then touches
 * a QuickAlphabeticBar. A down at y 25 on a 270 px bar must show "C" in that view. It must also
 * scroll the list so that row 25, the index given for C, comes first. The up event must hide the
 * view again.
 */
package com.dravovio.rtxpro.ui.myview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickAlphabeticBarTest {

	@Test
	public void touchingALetterShowsItAndSelectsItsFirstRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout root = new LinearLayout(activity);
		TextView popup = new TextView(activity);
		popup.setId(R.id.fast_position);
		root.addView(popup);
		activity.setContentView(root);

		// Forty rows, so position 25 exists in the list.
		String[] rows = new String[40];
		for (int i = 0; i < rows.length; i++) rows[i] = "row" + i;
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		HashMap<String, Integer> indexer = new HashMap<String, Integer>();
		// Only A and C are given; the bar looks up the touched letter in this map to find the list
		// position.
		indexer.put("A", 0);
		indexer.put("C", 25);

		QuickAlphabeticBar bar = new QuickAlphabeticBar(activity, null);
		bar.setHeight(270); // 27 letters, 10 px each: "C" is the third
		bar.init(activity);
		bar.setListView(list);
		bar.setAlphaIndexer(indexer);

		long t = SystemClock.uptimeMillis();
		// At 10 px per letter, y 25 falls in the third slot (20 to 30), which is C.
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 25, 0));
		assertEquals("C", popup.getText().toString());
		assertEquals(View.VISIBLE, popup.getVisibility());
		// ListView applies a pending selection on layout, so the list is measured and laid out at
		// 480x400 before the first visible position is read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 400);
		assertEquals(25, list.getFirstVisiblePosition());

		// Lifting at the same point must hide the letter view, setting it to INVISIBLE.
		bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 25, 0));
		assertEquals(View.INVISIBLE, popup.getVisibility());
	}
}
