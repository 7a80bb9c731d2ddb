package com.dravovio.rtxpro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The org page's groups row lists the user's groups (A000/A001); search filters by pinyin. */
@RunWith(RobolectricTestRunner.class)
public class GroupListTest {
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	/** The names of the rows after XListView's header and the search header. */
	static String rows(ListView list) {
		// Index 2 is the first group row, after XListView's header and the search header; the loop
		// stops before any footers.
		ListAdapter a = list.getAdapter();
		String s = "";
		for (int i = 2; i < a.getCount() - list.getFooterViewsCount(); i++)
			s += " " + ((TextView) a.getView(i, null, list).findViewById(R.id.user_name_info)).getText();
		// Names are joined by single spaces, so an empty list gives "" and two groups give "研发群
		// 新项目讨论组".
		return s.trim();
	}

	/**
	 * Checks that the next activity started from the given screen is Chat with the group's id and
	 * name. It returns the intent so callers can check further extras.
	 */
	static Intent assertOpensGroupChat(Activity from, String id, String name) {
		Intent chat = shadowOf(from).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals(id, chat.getStringExtra("UserName"));
		assertEquals(name, chat.getStringExtra("name"));
		assertEquals("chatGroup", chat.getStringExtra("chatType"));
		return chat;
	}

	/**
	 * Setting the text refilters the hit list before the adapter is read; hits are joined by
	 * spaces, and "" means no hit.
	 */
	static String found(GroupSearch search, String text) {
		((EditText) search.findViewById(R.id.seart_edit)).setText(text);
		ListAdapter a = search.contentView.getAdapter();
		String s = "";
		for (int i = 0; i < a.getCount(); i++)
			s += " " + ((TextView) a.getView(i, null, search.contentView).findViewById(R.id.search_item_text)).getText();
		return s.trim();
	}

	@Test
	public void groupsAreListedOpenTheirChatAndSearchFiltersByPinyin() throws Exception {
		FrameActivity frame = Host.page(standIn.server.chatPort, "wangwu", "ww123", R.id.radio_button2);
		frame.fragmentOrgList.headView.findViewById(R.id.org_group).performClick();
		GroupList groups = (GroupList) Host.startNextActivity();
		ListView list = (ListView) groups.findViewById(R.id.listView1);
		// The groups arrive from the server asynchronously; a space in the joined names means at
		// least two rows are there, polled for up to 5000 ms.
		Host.idleUntil(() -> rows(list).contains(" "), 5000);
		assertEquals("研发群 新项目讨论组", rows(list));

		// Position 3 is the second group: 0 and 1 are the two headers, 2 is 研发群 and 3 is 新项目讨论组.
		// The chat started for it must also carry the count extra "4".
		list.performItemClick(null, 3, 3);
		assertEquals("4", assertOpensGroupChat(groups, "2", "新项目讨论组").getStringExtra("count"));

		groups.findViewById(R.id.search).performClick();
		GroupSearch search = (GroupSearch) Host.startNextActivity();
		assertEquals("研发群", found(search, "研"));
		assertEquals("新项目讨论组", found(search, "项目"));
		// 钱 appears in neither group name, so the joined result is the empty string.
		assertEquals("", found(search, "钱"));
		// The pinyin "xiang" must find 新项目讨论组 as the first hit. The click goes to that hit's
		// search_item_content view rather than to the row.
		found(search, "xiang");
		search.contentView.getAdapter().getView(0, null, search.contentView).findViewById(R.id.search_item_content)
				.performClick();
		assertOpensGroupChat(search, "2", "新项目讨论组");
	}
}
