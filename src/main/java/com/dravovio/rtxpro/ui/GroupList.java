/*
 * Lists the groups of type '1' that belong to the signed-in user, read from the local database. It
 * opens a group chat when a row is tapped and passes the loaded list to the search screen.
 * Pull-to-refresh sends a ProtocolA000 request through the shared connection handler. A
 * ProtocolA001 broadcast makes the screen re-run the database query and redraw. A fast rightward
 * swipe of more than half the screen width closes the screen.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.ProtocolA000;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.tools.ScreenTools;
import com.dravovio.rtxpro.ui.myview.XListView;

import java.util.ArrayList;
import java.util.List;

public class GroupList extends BaseActivity implements XListView.IXListViewListener,
		View.OnTouchListener {
	String userName = "";

	XListView listView;
	GroupListAdapter groupListAdapter;
	Handler mHandler;
	View headView;
	RelativeLayout search;
	Boolean bl = true;
	/**
	 * Rows the adapter shows and the search screen receives. getData refills this same list in
	 * place, so the adapter always reads the current contents.
	 */
	ArrayList<group_list> data = new ArrayList<group_list>();

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long arg3) {
			HeaderViewListAdapter hvadapter = (HeaderViewListAdapter) parent
					.getAdapter();
			GroupListAdapter adapter = (GroupListAdapter) hvadapter
					.getWrappedAdapter();
			// The list's positions count header rows ahead of the data, so two are subtracted:
			// position 2 maps to data index 0.
			group_list item = (group_list) adapter.getItem(position - 2);

			Intent intent = new Intent();
			intent.setClass(GroupList.this, Chat.class);
			Bundle bundle = new Bundle();
			bundle.putString("UserName", item.getGroupid());
			bundle.putString("name", item.getName());
			bundle.putString("count", item.getNumber());
			// 设置聊天类型为群聊
			bundle.putString("chatType", "chatGroup");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉了顶部上默认的上topbar
		setContentView(R.layout.group_list);
		userName = application.getUserName();
		mHandler = new Handler();

		IntentFilter filter = new IntentFilter();
		filter.addAction("ProtocolA001");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);

		// Half the screen width is the horizontal distance a closing swipe must exceed, for
		// example 540 px on a screen 1080 px wide.
		XDISTANCE_MIN = ScreenTools.instance(application).getScreenWidth() / 2;

		listView = (XListView) findViewById(R.id.listView1);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(itemClick);
		listView.setOnTouchListener(this);

		groupListAdapter = new GroupListAdapter(this);
		listView.setAdapter(groupListAdapter);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		headView = LayoutInflater.from(this).inflate(R.layout.search_img, null);
		// The header is added as not selectable, so taps on the search row go to its own click
		// listener and not to itemClick.
		listView.addHeaderView(headView, null, false);

		search = (RelativeLayout) headView.findViewById(R.id.search);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GroupList.this, GroupSearch.class);
				// The search screen gets the current group list in its intent rather than reading
				// the database again.
				intent.putParcelableArrayListExtra("group_list", data);
				startActivity(intent);
			}
		});

		// Fills data synchronously from the database before the first draw.
		getData();
		groupListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	public void getData() {
		try {
			loading.show();
			// The list is cleared in place rather than replaced, because the adapter and any later
			// search intent read this same object.
			data.clear();
			// The user name is escaped and quoted with sqlEscapeString, so a quote inside the name
			// cannot end the literal.
			String sql = "select * from group_list where groupType = '1' and Access = "
					+ DatabaseUtils.sqlEscapeString(userName) + " ";
			List<Object> objList = application.getDataManager()
					.queryData2Object(sql, null, new group_list());
			for (int i = 0; i < objList.size(); i++) {
				data.add((group_list) objList.get(i));
			}
			loading.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新
	 */
	public void refresh() {
		try {
			ProtocolA000 pA000 = new ProtocolA000();
			pA000.userName = userName;

			// 与服务器连接并发送信息
			Message msg = new Message();
			msg.what = 1;
			msg.obj = pA000;
			// The request goes to the connection's handler as message 1 with the protocol object
			// attached, and no result comes back here. The list only changes when the ProtocolA001
			// receiver reloads it.
			application.getConnection().revHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		refresh();
		// The refresh indicator stops after a fixed 2 seconds, whether or not a reply has arrived
		// by then.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				onLoad();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The broadcast is only a signal to reload: the list is read again from the database,
			// not from the intent.
			if (intent.getAction().equals("ProtocolA001")) {
				getData();
				groupListAdapter.notifyDataSetChanged();
			}
		}
	};

	public class GroupListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public GroupListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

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
			group_list item = data.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.group_list_item, null);
				holder.userIco = (ImageView) convertView
						.findViewById(R.id.org_user_icon);
				holder.nameInfo = (TextView) convertView
						.findViewById(R.id.user_name_info);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 姓名
			holder.nameInfo.setText(item.getName());
			return convertView;
		}
	}

	static class ViewHolder {
		ImageView userIco;
		TextView nameInfo;
	}

	/**
	 * Minimum horizontal speed for a closing swipe, in pixels per second, because
	 * getScrollVelocity uses a 1000 ms unit.
	 */
	private static final int XSPEED_MIN = 200;
	private int XDISTANCE_MIN;
	private float yDown;
	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float xMove;
	private float yMove;
	/**
	 * Set on every MOVE event from the current horizontal speed, so only the speed at the last
	 * move before UP counts.
	 */
	private boolean back;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int disX = 0;
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// The tracker is released on UP and created again on the next event. The speed test
			// has already been stored in back by the last MOVE.
			recycleVelocityTracker();
			xMove = event.getRawX();
			yMove = event.getRawY();
			disX = (int) (xMove - xDown);
			int distanceX = (int) Math.abs(xMove - xDown);
			int distanceY = (int) Math.abs(yMove - yDown);

			// The screen closes only if the swipe goes right, covers more than XDISTANCE_MIN, is
			// more horizontal than vertical, and was fast at its last move. For example, a 600 px
			// rightward and 100 px vertical swipe at 300 px/s on a 1080 px screen closes it.
			if (distanceX > XDISTANCE_MIN && distanceX > distanceY && back
					&& disX > 0) {
				finish();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScrollVelocity() > XSPEED_MIN) {
				back = true;
			} else {
				back = false;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	private int getScrollVelocity() {
		// The speed is measured in pixels per second, and its absolute value is taken so that the
		// direction check rests on disX.
		mVelocityTracker.computeCurrentVelocity(1000);
		return Math.abs((int) mVelocityTracker.getXVelocity());
	}
}
