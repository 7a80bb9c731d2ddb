/*
 * Inserts conversation rows directly into the Chart_list table, two for the current user zs and
 * one for another user. It then types into MsgSearch and checks the popup's list. A prefix of a
 * pinyin or Chinese name matches, text from the middle of a name does not, and rows of other users
 * never show. Empty text hides the popup.
 */
package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.RtxApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Prefix search over the names of the current user's conversations. */
@RunWith(RobolectricTestRunner.class)
public class MsgSearchTest {

	/**
	 * Adds a Chart_list row owned by access for the conversation with user; content and time are
	 * fixed because only the name is searched.
	 */
	static void conversation(RtxApplication app, String access, String user, String realName) {
		ContentValues v = new ContentValues();
		v.put("Access", access);
		v.put("ToUserName", user);
		v.put("RealName", realName);
		v.put("Content", "你好");
		v.put("AddTime", "2024-01-02 10:00:00");
		app.getDataManager().insertData("Chart_list", v);
	}

	/**
	 * Reads the displayed name of the first hit; callers check the count first, so position 0
	 * exists.
	 */
	String firstName(MsgSearch search) {
		return ((TextView) search.contentView.getAdapter().getView(0, null, search.contentView)
				.findViewById(R.id.user_name_info)).getText().toString();
	}

	@Test
	public void typedTextListsConversationsWhoseNameStartsWithIt() {
		RtxApplication app = (RtxApplication) RuntimeEnvironment.getApplication();
		app.setUserName("zs");
		conversation(app, "zs", "lisi", "李四");
		conversation(app, "zs", "wangwu", "王五");
		// 李莎 (lisa) would match "li" but belongs to "other", so the single hit for "li" shows the
		// search keeps to the current user's rows.
		conversation(app, "other", "lisa", "李莎");
		MsgSearch search = Robolectric.buildActivity(MsgSearch.class).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.seart_edit);

		edit.setText("li");
		assertTrue(search.pw.isShowing());
		assertEquals(1, search.contentView.getAdapter().getCount());
		assertEquals("李四", firstName(search));
		edit.setText("王");
		assertEquals(1, search.contentView.getAdapter().getCount());
		assertEquals("王五", firstName(search));
		// "si" occurs in lisi but not at its start, so nothing matches.
		edit.setText("si");
		assertEquals(0, search.contentView.getAdapter().getCount());
		edit.setText("");
		assertFalse(search.pw.isShowing());
	}
}
