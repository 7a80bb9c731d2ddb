/*
 * Shows one group's members in a list sorted by the first letter of each user name's spelling. A
 * side letter bar jumps to each letter and a floating letter header follows scrolling. The screen
 * sends a ProtocolA002 request for the group id and waits for a ProtocolA003 broadcast carrying
 * the members. On that reply, the receiver replaces data, assigns sort letters, sorts, builds the
 * letter-to-position index and sets up the side bar. SortAdapter's section methods read that index
 * and sectionList. If the scroll listener finds the list empty before any reply has arrived, it
 * asks again. Tapping a member opens that user's info screen.
 */
package com.dravovio.rtxpro.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.ProtocolA002;
import com.dravovio.rtxpro.common.sqlite.Entity.Group_Member;
import com.dravovio.rtxpro.common.tools.CharacterParser;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.ui.myview.ClearEditText;
import com.dravovio.rtxpro.ui.myview.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressLint("ClickableViewAccessibility")
public class GroupMember extends BaseActivity implements View.OnClickListener {

	public static final String LOGTAG = LogUtil
			.makeLogTag(GroupMember.class);

	String groupid;

	ImageView mBackImg;
	TextView dialog;
	QuickAlphabeticBar sideBar;
	CharacterParser characterParser;
	PinyinComparator pinyinComparator;
	ListView sortListView;
	ClearEditText mClearEditText;
	View headView;
	SortAdapter mAdapter;

	List<Group_Member> data = new ArrayList<Group_Member>();

	AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// 这里要利用adapter.getItem(position)来获取当前position所对应的对象
			String userName = ((Group_Member) mAdapter.getItem(position))
					.getUserName();
			Intent intent = new Intent(GroupMember.this, ChatUserInfo.class);
			intent.putExtra("userInfo", userName);
			startActivity(intent);
		}
	};

	TextView alpha;

	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置

	int barHeight;
	/**
	 * First visible row at the previous scroll callback. The floating letter text is only reset
	 * when this changes.
	 */
	int lastVisibleIndex;

	private String[] sections;// 存放存在的汉语拼音首字母

	private ArrayList<String> sectionList; // 存放存在的汉语拼音首字母
	/**
	 * Becomes true once a ProtocolA003 reply has arrived. While it is false, an empty list in
	 * onScroll triggers another request.
	 */
	boolean isOnce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_memer_view);
		groupid = getIntent().getStringExtra("groupid");

		IntentFilter filter = new IntentFilter();
		filter.addAction("ProtocolA003");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);

		isOnce = false;

		sideBar = (QuickAlphabeticBar) findViewById(R.id.sidrbar);
		alpha = (TextView) findViewById(R.id.alpha);

		mBackImg = (ImageView) findViewById(R.id.group_member_back);
		mBackImg.setOnClickListener(this);

		pinyinComparator = new PinyinComparator();
		characterParser = CharacterParser.getInstance();
		sortListView = (ListView) findViewById(R.id.country_lvcountry);

		// This only sends the request. data stays empty until the ProtocolA003 receiver fills it,
		// so the adapter starts with no rows.
		getData();

		mAdapter = new SortAdapter(this);
		sortListView.setAdapter(mAdapter);

	}

	private void initData() {
		// Sort letters must be set before sorting, because PinyinComparator compares only those
		// letters.
		data = filledData(data);
		/** 按拼音排序group成员数据 */
		Collections.sort(data, pinyinComparator);
		alphaIndexer = new HashMap<String, Integer>();
		sections = new String[data.size()];

		// Because data is already sorted, the first index seen for each letter is where that
		// letter's block starts. For example, letters B, B, C, # map B to 0, C to 2 and # to 3.
		for (int i = 0; i < data.size(); i++) {
			String letter = getAlpha(data.get(i).getSortLetter());
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		// set转换成list并排序
		sectionList = new ArrayList<String>(sectionLetters);
		// Plain string order puts "#" ahead of "A", so "#" becomes section 0 in sectionList.
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sortListView.setOnItemClickListener(itemClick);
		// Shades the bar while it is pressed and clears it on release. Returning false lets the
		// bar's own touch handling still run.
		sideBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundColor(Color.parseColor("#66666666"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundColor(Color.parseColor("#00000000"));
				}
				return false;
			}
		});
		// 延迟设置滚动监听
		sortListView.postDelayed(new Runnable() {
			@Override
			public void run() {
				sortListView.setOnScrollListener(scrollListener);
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	protected void getData() {
		try {
			loading.show();
			ProtocolA002 pA002 = new ProtocolA002();
			// The group id arrives as a string extra and is sent as an int. A value that is not a
			// number throws, and the catch only prints the error.
			pA002.groupid = Integer.parseInt(groupid);

			// 与服务器连接并发送信息
			Message msg = new Message();
			msg.what = 1;
			msg.obj = pA002;
			application.getConnection().revHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.group_member_back:
			this.finish();
			break;
		default:
			break;
		}
	}

	private List<Group_Member> filledData(List<Group_Member> data) {
		for (int i = 0; i < data.size(); i++) {
			Group_Member gm = data.get(i);
			// 汉字转换成拼音
			String sortString = characterParser.getSpelling(gm.getUserName())
					.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				gm.setSortLetter(sortString.toUpperCase());
			} else {
				gm.setSortLetter("#");
			}
		}
		return data;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ProtocolA003")) {
				isOnce = true;
				data.clear();
				// data now refers to the list taken from the intent, and the adapter reads the new
				// list through the outer field.
				data = intent.getParcelableArrayListExtra("group");
				initData();
				mAdapter.notifyDataSetChanged();
				loading.dismiss();
				sideBar.setVisibility(View.VISIBLE);
				// 设置右侧触摸监听
				barHeight = sideBar.getHeight();

				sideBar.setHeight(barHeight);
				sideBar.init(GroupMember.this);
				sideBar.setListView(sortListView);
				sideBar.setAlphaIndexer(alphaIndexer);

			}
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView lw, final int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// With no members yet, the else branch runs instead of the floating-header code, which
			// needs a first child row.
			if (data.size() > 0 && null != lw) {

				// The floating letter shows the section of the first visible row. It is hidden
				// while that row's top is at or below the list top, and shown once the row scrolls
				// partly out.
				int section = mAdapter.getSectionForPosition(firstVisibleItem);
				if (section == 0) {
					alpha.setText(mAdapter.getSectionName(section));
				}
				int nextSectionPosition = mAdapter
						.getPositionForSection(section + 1);

				float titleY = lw.getY();
				int top = lw.getChildAt(0).getTop();

				if (top >= 0) {
					alpha.setVisibility(View.GONE);
				} else {
					alpha.setVisibility(View.VISIBLE);
				}

				if (lastVisibleIndex != firstVisibleItem) {
					alpha.setText(mAdapter.getSectionName(section));
				}

				// When the row after the first visible one starts the next section, the floating
				// letter is pushed up by however much the first row's bottom sits above the
				// letter's height. For example, a height of 40 and a bottom of 25 give titleY =
				// -15.
				if (firstVisibleItem + 1 == nextSectionPosition) {
					View firstView = lw.getChildAt(0);
					int bottom = firstView.getBottom();
					if (bottom < alpha.getHeight()) {
						titleY = bottom - alpha.getHeight();
					}
				}
				alpha.setY(titleY);

				lastVisibleIndex = firstVisibleItem;

			} else {
				// Before any reply has arrived, each scroll callback on an empty list sends
				// another request and rebuilds the empty index.
				if (!isOnce) {
					getData();
					initData();
					mAdapter.notifyDataSetChanged();
				}

			}
		}
	};

	public class PinyinComparator implements Comparator<Group_Member> {

		public int compare(Group_Member o1, Group_Member o2) {
			if (o1.getSortLetter().equals(o2.getSortLetter())) {
				return 0; // one letter (two "#" too): they keep the order they came in
			} else if (o1.getSortLetter().equals("@")
					|| o2.getSortLetter().equals("#")) {
				// "@" sorts ahead of every other letter and "#" after every other letter. For
				// example, "#" against "B" returns 1, so "B" comes first, and letters are
				// otherwise compared alphabetically.
				return -1;
			} else if (o1.getSortLetter().equals("#")
					|| o2.getSortLetter().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetter().compareTo(o2.getSortLetter());
			}
		}

	}

	public class SortAdapter extends BaseAdapter implements SectionIndexer {

		private Context mContext;

		public SortAdapter(Context mContext) {
			this.mContext = mContext;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			Group_Member member = data.get(position);
			ViewHolder mHolder;
			if (view == null) {
				view = View.inflate(mContext, R.layout.group_member_item, null);
				mHolder = new ViewHolder();
				mHolder.userIco = (ImageView) view
						.findViewById(R.id.group_member_icon);
				mHolder.nameInfo = (TextView) view
						.findViewById(R.id.group_member_name);
				mHolder.memberProperty = (TextView) view
						.findViewById(R.id.group_member_property);
				mHolder.alpha = (TextView) view.findViewById(R.id.alpha);
				view.setTag(mHolder);

			} else {
				mHolder = (ViewHolder) view.getTag();
			}

			// A row shows its letter header only when its letter differs from the row above. The
			// first row compares against " " and so always shows one.
			String currentStr = getAlpha(member.getSortLetter());
			String previousStr = "";
			if ((position - 1) >= 0) {
				previousStr = getAlpha(data.get(position - 1).getSortLetter());
			} else {
				previousStr = " ";
			}
			if (!previousStr.equals(currentStr)) {
				mHolder.alpha.setVisibility(View.VISIBLE);
				mHolder.alpha.setText(currentStr);
			} else {
				mHolder.alpha.setVisibility(View.GONE);
			}

			String userLoginState = member.getUserLoginState();
			if ("在线".equals(userLoginState)) {
				mHolder.userIco.setImageResource(R.drawable.send_head);
			} else if ("离开".equals(userLoginState)) {
				mHolder.userIco.setImageResource(R.drawable.send_head);
			} else if ("离线".equals(userLoginState)) {
				mHolder.userIco.setImageResource(R.drawable.outline_head);
			}
			mHolder.nameInfo.setText(data.get(position).getName());
			mHolder.memberProperty.setText(member.getMemberProperty());

			return view;
		}

		public Object[] getSections() {
			return new Object[0];
		}

		/**
		 * 返回拼音首字母
		 */
		public String getSectionName(int section) {
			String l;
			// With no sections yet, "A" is returned, so an empty list never indexes into
			// sectionList.
			if (sectionList.size() > 0) {
				l = sectionList.get(section);
			} else {
				l = "A";
			}
			return l;
		}

		public int getPositionForSection(int section) {
			int pos = 0;
			if (sectionList.size() > 0) {
				// A section past the end is clamped to the last one. For example, with sections
				// [#, A, B], asking for section 3 returns B's first position.
				if (section >= sectionList.size()) {
					section = sectionList.size() - 1;
				}
				pos = alphaIndexer.get(sectionList.get(section));
			}
			return pos;
		}

		public int getSectionForPosition(int position) {
			int sec = 0;
			if (data.size() > 0) {
				String letter = getAlpha(data.get(position).getSortLetter());
				sec = sectionList.indexOf(letter);
			}
			return sec;
		}
	}

	static final class ViewHolder {
		TextView alpha;
		ImageView userIco;
		TextView nameInfo;
		TextView memberProperty;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	public String getAlpha(String str) {
		// Null or blank input gives "#". Otherwise the first non-space character is upper-cased if
		// it is an ASCII letter, so " li" gives "L" and "3x" gives "#".
		if (null == str) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);

		// 正则表达式，判断首字母是否是英文字母
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	public void refresh() {
		try {
			// 删除数据库中当前群成员数据
			String whereClause = "groupid = ?";
			String[] whereArgs = { groupid + "" };
			application.getDataManager().deleteData("Group_Member", whereClause,
					whereArgs);

			ProtocolA002 pA002 = new ProtocolA002();
			pA002.groupid = Integer.parseInt(groupid);

			// 与服务器连接并发送信息
			Message msg = new Message();
			msg.what = 1;
			msg.obj = pA002;
			application.getConnection().revHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
