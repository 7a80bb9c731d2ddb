package com.dravovio.rtxpro.ui;

import static com.dravovio.rtxpro.Host.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dravovio.rtxpro.Host;
import com.dravovio.rtxpro.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A user's profile from sys_user, fetched with C000 when unknown; "send message" opens Chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatUserInfoTest {
	@Rule
	public Host.StandIn standIn = new Host.StandIn();

	@Test
	public void profileFromTheOrgTreeOrFetchedSendsMessages() throws Exception {
		// Host.page logs in and switches to the radio_button2 page, where the org list lives.
		FrameActivity frame = Host.page(standIn.server.chatPort, "wangwu", "ww123", R.id.radio_button2);
		ListView list = (ListView) frame.fragmentOrgList.getView().findViewById(R.id.xListView);
		FragmentOrgListactivityTest.waitFor(list, "总经办 研发中心 市场部");
		// Positions count XListView's header and the screen's own header first, so position 4 is
		// the third department, 市场部.
		list.performItemClick(null, 4, 4);
		FragmentOrgListactivityTest.waitFor(list, "周敏 吴静");
		// Position 2 is the first user row, 周敏.
		list.performItemClick(null, 2, 2);

		// The profile is the activity that the row click started.
		Activity info = Host.startNextActivity();
		assertEquals("周敏", text(info, R.id.userinfo_uname));
		assertEquals("zhoumin", text(info, R.id.userinfo_uname2));
		assertEquals("13800000012", text(info, R.id.userinfo_mobile));
		assertEquals("zhoumin@example.com", text(info, R.id.userinfo_mail));
		assertEquals("暂未填写", text(info, R.id.userinfo_work));
		info.findViewById(R.id.userinfo_mobileSmsBtn_layout).performClick();
		assertEquals("tel:13800000012", shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.userinfo_mailSmsBtn_layout).performClick();
		// The mail button starts a wrapping intent, so the mail intent itself is read from the
		// started intent's EXTRA_INTENT.
		Intent mail = shadowOf(info).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType()); // what mail apps take
		assertEquals("zhoumin@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		info.findViewById(R.id.userinfo_send_message).performClick();
		// These are the same three extras that ChatTest.open puts in its bundle.
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
		assertEquals("zhoumin", chat.getStringExtra("UserName"));
		assertEquals("周敏", chat.getStringExtra("name"));
		assertEquals("chatPersonal", chat.getStringExtra("chatType"));

		// a user not stored yet, as a personal chat's title button opens it (flag 1: no "send message")
		Intent unknown = new Intent(frame, ChatUserInfo.class).putExtra("userInfo", "chenming").putExtra("flag", 1);
		Activity fetched = Robolectric.buildActivity(ChatUserInfo.class, unknown).setup().get();
		// The wait's result is not checked here; the assertEquals below reports the shown name if
		// the fetch did not land within 5000 ms.
		Host.idleUntil(() -> "陈明".equals(text(fetched, R.id.userinfo_uname)), 5000);
		assertEquals("陈明", text(fetched, R.id.userinfo_uname));
		assertEquals("chenming@example.com", text(fetched, R.id.userinfo_mail));
		assertEquals(View.GONE, fetched.findViewById(R.id.userinfo_send_message).getVisibility());
	}
}
