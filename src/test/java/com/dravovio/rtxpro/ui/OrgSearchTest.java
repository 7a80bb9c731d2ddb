/*
 * Logs in as wangwu, opens the search from the org page header and sends the typed text with the
 * search_cancel button. It then waits for the server's reply to fill the XListView. 刘 must find
 * only 刘洋, and tapping that row opens ChatUserInfo for liuyang. 王 finds nobody to show, which
 * leaves only the header and footer and shows the empty-result text.
 */
package com.dravovio.rtxpro.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The org page's search sends C000 with the pinyin of the text and lists the matches. */
@RunWith(RobolectricTestRunner.class)
public class OrgSearchTest {
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void pinyinOfTheTextFindsUsersAndATapOpensTheProfile() throws Exception {
		FrameActivity frame = Host.page(standIn.server.chatPort, "wangwu", "ww123", R.id.radio_button2);
		frame.fragmentOrgList.headView.findViewById(R.id.search).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600)); // the list slides up, then the search opens
		Activity search = Host.startNextActivity();
		ListView list = (ListView) search.findViewById(R.id.xListView);
		TextView empty = (TextView) search.findViewById(R.id.search_empty);

		((EditText) search.findViewById(R.id.seart_edit)).setText("刘");
		// Here search_cancel sends the query; the answer comes over the network, so the list is
		// polled rather than read at once.
		search.findViewById(R.id.search_cancel).performClick();
		// A count above 2 means at least one hit besides the refresh header and the footer.
		Host.idleUntil(() -> list.getAdapter().getCount() > 2, 5000);
		assertEquals(3, list.getAdapter().getCount()); // refresh header, 刘洋, footer
		TextView name = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.user_name_info);
		assertEquals("刘洋", name.getText().toString());
		// Position 1 is the first hit, just after the refresh header.
		list.performItemClick(null, 1, 1);
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(ChatUserInfo.class.getName(), profile.getComponent().getClassName());
		assertEquals("liuyang", profile.getStringExtra("userInfo"));

		((EditText) search.findViewById(R.id.seart_edit)).setText("王"); // only 王五, who searches
		search.findViewById(R.id.search_cancel).performClick();
		// A count back at 2 means the list holds only the header and footer.
		Host.idleUntil(() -> list.getAdapter().getCount() == 2, 5000);
		assertEquals("没有找到匹配的对象", empty.getText().toString());
	}
}
