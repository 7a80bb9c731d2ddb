/*
 * Lists the current user's conversations from Chart_list, newest first, each with its unread count
 * from Chart_Msg, and shows the sum of those counts on a badge view that the host supplies.
 * getData rebuilds the list and the badge; it runs on resume, after a conversation is deleted from
 * the long-press menu, and whenever the receiver gets one of the two message broadcasts. The
 * connection broadcasts only show or hide the network bar. Groups set to never prompt are left out
 * of the badge total and show no count in their rows. Tapping a row opens Chat with the partner's
 * user name, display name and source type.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseFragment;
import com.dravovio.rtxpro.base.Constant;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_list;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.common.tools.StringUtils;
import com.dravovio.rtxpro.ui.mydialog.TipMsgListItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息列表：当前用户的会话，最新的在前，带未读条数；底部栏显示未读总数
 */
public class FragmentMsgListActivity extends BaseFragment {
	TextView newTextView;// 底部栏的未读总数
	View networkPrompt;// 网络断开提示条
	ListView mListView;
	MsgListAdapter adapter;
	TipMsgListItem tipItem;// 长按菜单
	Chart_list selected;// 长按的会话
	ArrayList<Chart_list> data = new ArrayList<Chart_list>();

	/**
	 * Must be called before the first onResume, because getData sets this view's text without
	 * checking it.
	 */
	public void setNewTextView(View view) {
		newTextView = (TextView) view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		// The two message actions reload the list; UNCONN and CONN only change the network bar.
		filter.addAction(Constant.Protocol0109);
		filter.addAction(Constant.ProtocolA109);
		filter.addAction(Constant.UNCONN);
		filter.addAction(Constant.CONN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			getActivity().registerReceiver(receiver, filter);
		tipItem = new TipMsgListItem(getActivity(), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipItem.dismiss();
				// Deletes only this partner's Chart_list rows for the current account and then
				// reloads the list. Chart_Msg is not touched here.
				application.getDataManager().deleteData("Chart_list", "ToUserName=? and Access=?",
						new String[] { selected.getToUserName(), application.getUserName() });
				getData();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration made in onCreate on the same activity.
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main_msglist, container, false);
		view.findViewById(R.id.title_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topMenu.show();
			}
		});
		networkPrompt = view.findViewById(R.id.network_prompt);
		mListView = (ListView) view.findViewById(R.id.msg_listview);
		// 搜索框作为列表头，点击打开对话查询
		View headView = inflater.inflate(R.layout.search_img, null);
		// Added as a header that cannot be selected, which shifts list positions by one. The click
		// listeners use getItemAtPosition, which allows for the header, where data.get(position)
		// would not.
		mListView.addHeaderView(headView, null, false);
		headView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MsgSearch.class));
			}
		});
		adapter = new MsgListAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Chart_list n = (Chart_list) parent.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), Chat.class);
				intent.putExtra("UserName", n.getToUserName());
				intent.putExtra("name", n.getRealName());
				intent.putExtra(Constant.chatType, n.getMsgSource());
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved here because the delete click in tipItem reads it later.
				selected = (Chart_list) parent.getItemAtPosition(position);
				tipItem.show();
				return true;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		getData();
	}

	/**
	 * 读取会话列表及各会话的未读条数（Chart_Msg 中 IsRead='0' 的消息），刷新列表和未读总数
	 */
	private void getData() {
		// Clearing first makes each call rebuild the list from the database instead of appending
		// to it.
		data.clear();
		String me = application.getUserName();
		// The new Chart_list only tells queryData2Object which class to create for each row.
		List<Object> list = application.getDataManager().queryData2Object(
				"select * from Chart_list where Access = ? order by AddTime desc", new String[] { me },
				new Chart_list());
		int total = 0;
		for (Object o : list) {
			Chart_list n = (Chart_list) o;
			// 群消息的接收方是群号，单聊未读消息的发送方是对方
			Cursor c = application.getDataManager().queryData2Cursor(
					"select count(*) from Chart_Msg where IsRead='0' and Access=? and MsgSource=? and (Send=? or Receiving=?)",
					new String[] { me, n.getMsgSource(), n.getToUserName(), n.getToUserName() });
			// count(*) always returns exactly one row, so moveToFirst needs no check.
			c.moveToFirst();
			n.msgCount = c.getInt(0);
			c.close();
			// Example: counts of 3, 2 and 5, where the 2 belongs to a never-prompt group, give a
			// badge of 8.
			if (!isNeverPro(n)) {
				total += n.msgCount;
			}
			data.add(n);
		}
		adapter.notifyDataSetChanged();
		newTextView.setText(total + "");
		// The badge is hidden at zero, so it never shows "0".
		newTextView.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 永久屏蔽的群不显示未读数
	 */
	private boolean isNeverPro(Chart_list n) {
		// Single chats are never treated as muted; only group conversations check the stored group
		// state.
		return n.getMsgSource().equals(Constant.chatGroup)
				&& application.getGroupMsgState(n.getToUserName()).equals(Constant.MsgNeverPro);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any action other than the two connection actions is a message action, so it reloads
			// the list.
			if (action.equals(Constant.UNCONN)) {
				networkPrompt.setVisibility(View.VISIBLE);
			} else if (action.equals(Constant.CONN)) {
				networkPrompt.setVisibility(View.GONE);
			} else {
				getData();
			}
		}
	};

	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	class MsgListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.main_msglist_item, null);
			}
			Chart_list n = data.get(position);
			TextView msgNews = (TextView) convertView.findViewById(R.id.msgCount);
			msgNews.setText(n.msgCount + "");
			// Hidden when nothing is unread or the group is muted, which matches what getData
			// leaves out of the total.
			msgNews.setVisibility(n.msgCount == 0 || isNeverPro(n) ? View.GONE : View.VISIBLE);
			((ImageView) convertView.findViewById(R.id.org_user_icon)).setImageResource(
					n.getMsgSource().equals(Constant.chatGroup) ? R.drawable.grouphead : R.drawable.send_head);
			((TextView) convertView.findViewById(R.id.user_name_info)).setText(
					StringUtils.isEmpty(n.getRealName()) ? n.getToUserName() : n.getRealName());
			// 图片、文件、语音显示为标签，其余按表情解析
			TextView msginfo = (TextView) convertView.findViewById(R.id.msg_info_msglist);
			// Type codes 1, 2 and 3 show image, file and voice labels. Any other type shows the
			// content with its smileys.
			if (n.getType().equals("1")) {
				msginfo.setText("<图片>");
			} else if (n.getType().equals("2")) {
				msginfo.setText("<文件>");
			} else if (n.getType().equals("3")) {
				msginfo.setText("<语音>");
			} else {
				msginfo.setText(SmileyParser.replaceWithGif(getActivity(), n.getContent(), msginfo));
			}
			// 今天显示时间，昨天显示"昨天"，更早显示月日
			String day = n.getAddTime().substring(0, 10);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			long now = System.currentTimeMillis();
			String dtime;
			if (day.equals(df.format(new Date(now)))) {
				dtime = n.getAddTime().substring(11, 16);
			} else if (day.equals(df.format(new Date(now - 24 * 60 * 60 * 1000)))) {
				dtime = "昨天";
			} else {
				// Older dates show as month and day, taken from characters 5–7 and 8–10 of the
				// date, in the form "MM月dd日".
				dtime = day.substring(5, 7) + "月" + day.substring(8, 10) + "日";
			}
			((TextView) convertView.findViewById(R.id.dtime)).setText(dtime);
			return convertView;
		}
	}
}
