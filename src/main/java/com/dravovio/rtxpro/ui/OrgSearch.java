/*
 * Searches the organisation's users by name or pinyin in two steps. The button, relabelled 搜索
 * (search), converts the trimmed text to pinyin and, when connected, shows the loading indicator
 * and posts a ProtocolC000 request carrying it to the connection's handler. When a ProtocolC001
 * broadcast arrives, the receiver queries the local sys_user table with the saved pinyin,
 * refreshes the list and dismisses the loading indicator. Tapping a result opens ChatUserInfo for
 * that username. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.ProtocolC000;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;
import com.dravovio.rtxpro.common.tools.CharacterParser;
import com.dravovio.rtxpro.common.tools.PinyinUtils;
import com.dravovio.rtxpro.ui.myview.ClearEditText;
import com.dravovio.rtxpro.ui.myview.XListView;

import java.util.ArrayList;
import java.util.List;

public class OrgSearch extends BaseActivity implements XListView.IXListViewListener {

	Button mBtnCancel;
	ClearEditText mEtSearch;
	FrameLayout mSearchContent;
	TextView emptyView;
	XListView mListView;
	MyAdapter mAdapter;
	List<sys_user> mDatas = new ArrayList<sys_user>();
	Handler mHandler;
	/**
	 * Runs for each ProtocolC001 broadcast and searches with the pinyin saved by the last button
	 * press; the adapter already holds mDatas, so updateListView chiefly triggers the redraw.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ProtocolC001")) {
				getData(pinyin);
				mAdapter.updateListView(mDatas);
				loading.dismiss();
			}
		}
	};
	/**
	 * Pinyin of the last searched text; set only in cancelClick and read when the reply broadcast
	 * arrives.
	 */
	String pinyin;
	/**
	 * 汉字转换成拼音的类
	 */
	CharacterParser characterParser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		IntentFilter filter = new IntentFilter();
		filter.addAction("ProtocolC001");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		mHandler = new Handler();
		characterParser = CharacterParser.getInstance();
		mBtnCancel = (Button) findViewById(R.id.search_cancel);
		mBtnCancel.setText("搜索");
		mSearchContent = (FrameLayout) findViewById(R.id.search_content);
		mEtSearch = (ClearEditText) findViewById(R.id.seart_edit);
		mSearchContent.setBackgroundResource(R.drawable.cont_bg);
		mBtnCancel.setOnClickListener(cancelClick);
		emptyView = (TextView) findViewById(R.id.search_empty);
		// Blank until a search finds nothing, so the list shows no message before the first
		// search.
		emptyView.setText("");
		mListView = (XListView) findViewById(R.id.xListView);
		// Both pull actions are turned off; the matching listener methods below are left empty.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new MyAdapter(mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(itemClick);
		mListView.setEmptyView(emptyView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Blank input does nothing. When not connected, no request is sent and no loading is shown.
	 * The message has what 1 and the request as obj; any exception is only logged.
	 */
	View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String s = mEtSearch.getText().toString().trim();
			if (s != null && !s.equals("")) {
				pinyin = PinyinUtils.getPinyin(s.toString());
				try {
					if (application.isConn()) {
						loading.show();
						ProtocolC000 pC000 = new ProtocolC000();
						pC000.userName = pinyin;
						Message msg = new Message();
						msg.what = 1;
						msg.obj = pC000;
						application.getConnection().revHandler
								.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long arg3) {
			// Clicks come through a HeaderViewListAdapter whose positions count one header row, so
			// position 1 is the first user, at index 0.
			HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) parent
					.getAdapter();
			MyAdapter adapter = (MyAdapter) hvadapter.getWrappedAdapter();
			sys_user n = (sys_user) adapter.getItem(position - 1);
			Intent intent = new Intent(OrgSearch.this, ChatUserInfo.class);
			intent.putExtra("userInfo", n.getUsername());
			startActivity(intent);
		}

	};

	/**
	 * Rebuilds mDatas from users whose userName or pinyin starts with the text, highest userlevel
	 * first. E.g. text ab matches a user whose pinyin is abc. Quotes are doubled as in the
	 * conversation search, and any failure is only logged.
	 */
	private void getData(String search) {
		try {
			mDatas.clear();
			// 转义单引号，防止拼接进SQL语句时出错
			String escaped = search == null ? null : search.replace("'", "''");
			String sql;
			sql = "select * from " + sys_user.class.getSimpleName()
					+ " where userName like '" + escaped + "%'" + " or pinyin"
					+ " like '" + escaped + "%' order by userlevel desc";
			List<Object> userList = application.getDataManager()
					.queryData2Object(sql, null, new sys_user());
			if (userList.size() > 0) {
				for (int i = 0; i < userList.size(); i++) {
					sys_user sysUser = (sys_user) userList.get(i);
					// The signed-in user's own entry is left out of the results.
					if (sysUser.getUsername().equals(application.getUserName())) {
					} else {
						mDatas.add(sysUser);
					}
				}
			}
			// The message is set only when nothing matched; when matches exist, the empty view is
			// hidden by the list anyway.
			if (mDatas.size() <= 0) {
				emptyView.setText("没有找到匹配的对象");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {

	}

	private class MyAdapter extends BaseAdapter {
		private List<sys_user> list;

		public MyAdapter(List<sys_user> list) {
			this.list = list;
		}

		/**
		 * Swaps in the given list and redraws; the receiver passes mDatas, the list this adapter
		 * already holds.
		 */
		public void updateListView(List<sys_user> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(OrgSearch.this).inflate(
						R.layout.org_search_item, parent, false);
				holder.userIco = (ImageView) convertView
						.findViewById(R.id.user_icon);
				holder.nameInfo = (TextView) convertView
						.findViewById(R.id.user_name_info);
				holder.userInfo = (TextView) convertView
						.findViewById(R.id.user_username_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			sys_user user = list.get(position);
			holder.nameInfo.setText(user.getName());
			holder.userInfo.setText(user.getUsername());
			return convertView;
		}

	}

	/**
	 * Caches a row's views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView userIco;
		TextView nameInfo;
		TextView userInfo;
	}
}
