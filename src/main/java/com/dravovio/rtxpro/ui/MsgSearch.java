/*
 * Searches the signed-in user's conversation list as the user types and shows the matches in a
 * drop-down popup under the search header. Each text change clears searchData, refills it from the
 * local Chart_list table by name prefix, and sets a new adapter over that same list on the popup's
 * ListView. The popup is built on the first search and sized to the content frame. It is dismissed
 * when the text is cleared or the activity is destroyed. Each row shows an unread badge, an icon,
 * a name, a message preview and a relative time.
 */
package com.dravovio.rtxpro.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.sqlite.Entity.Chart_list;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.common.tools.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 对话查询
 */
public class MsgSearch extends BaseActivity {

	Button mBtnCancel;
	FrameLayout mSearchContent;
	EditText mEtSearch;
	RelativeLayout mSearchHead;
	/**
	 * Stays null until the first search reaches showInfo; later searches reuse this popup and its
	 * ListView.
	 */
	PopupWindow pw;
	ListView contentView;
	TextView emptyView;
	MyAdapter adapter;
	Bundle bundle;
	/**
	 * Filled by getData and read by the adapter; onTextChanged clears it before every refill so
	 * results from earlier text do not pile up.
	 */
	ArrayList<Chart_list> searchData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		mBtnCancel = (Button) findViewById(R.id.search_cancel);
		mSearchContent = (FrameLayout) findViewById(R.id.search_content);
		mEtSearch = (EditText) findViewById(R.id.seart_edit);
		mSearchHead = (RelativeLayout) findViewById(R.id.search_head);
		emptyView = (TextView) findViewById(R.id.search_empty);
		// Becomes the empty view of the popup list in showInfo, so this text appears only after a
		// search returns no rows.
		emptyView.setText("没有找到匹配的对象");
		searchData = new ArrayList<Chart_list>();
		bundle = getIntent().getExtras();
		mSearchContent.setBackgroundResource(R.color.transparent_background);

		mBtnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSoftInputView();
				finish();
			}
		});

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Cleared first so that neither branch keeps stale rows. Emptying the box while
				// the popup shows closes it and hides the no-match text; any other change runs a
				// new search and shows it.
				searchData.clear();
				if (StringUtils.isEmpty(s) && pw.isShowing()) {
					pw.dismiss();
					emptyView.setVisibility(View.GONE);
				} else {
					getData(s.toString());
					showInfo();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Appends to searchData the conversations whose ToUserName or RealName starts with the text.
	 * Only rows whose Access equals the current user are kept, oldest AddTime first, and the table
	 * is named after the entity class. For input ab'c the pattern becomes 'ab''c%'. The caller
	 * must clear searchData first.
	 */
	protected void getData(String search) {
		try {
			// 转义单引号，防止拼接进SQL语句时出错
			String escaped = search == null ? null : search.replace("'", "''");
			String sql = "select * from "
					+ Chart_list.class.getSimpleName()
					+ " where (ToUserName like '"
					+ escaped
					+ "%' or RealName like '"
					+ escaped
					+ "%')"
					+ " and Access = '"
					+ application.getUserName()
					+ "'"
					+ " order by AddTime asc";
			List<Object> list = application.getDataManager()
					.queryData2Object(sql, null, new Chart_list());
			for (int i = 0; i < list.size(); i++) {
				searchData.add((Chart_list) list.get(i));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(MsgSearch.this, "查询失败", Toast.LENGTH_SHORT).show(); // not "no match"
		}
	}

	/**
	 * The popup takes the content frame's width and height as they are at the first search only.
	 * Each call sets a fresh adapter over the same searchData. The popup is not focusable, so the
	 * edit box keeps focus and typing goes on while results show; the input settings keep the
	 * popup working alongside the soft keyboard.
	 */
	private void showInfo() {
		if (pw == null) {
			contentView = new ListView(MsgSearch.this);
			pw = new PopupWindow(contentView, mSearchContent.getWidth(),
					mSearchContent.getHeight());
		}
		contentView.setBackgroundResource(R.drawable.cont_bg);
		adapter = new MyAdapter(MsgSearch.this, searchData);
		contentView.setAdapter(adapter);
		contentView.setEmptyView(emptyView);
		pw.setFocusable(false);
		pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);  
		pw.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		pw.showAsDropDown(mSearchHead);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (pw != null) // cancel, back or a result: the results popup goes with the screen
			pw.dismiss();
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

	/**
	 * Holds searchData by reference, so clearing and refilling that list changes what this adapter
	 * shows.
	 */
	private class MyAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Chart_list> datas;

		public MyAdapter(Context context, ArrayList<Chart_list> datas) {
			this.context = context;
			this.datas = datas;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Chart_list n = datas.get(position);
			// New rows inflate the item layout and cache their views in a ViewHolder tag; recycled
			// rows take the views back from the tag before being filled for this item.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.main_msglist_item, null);
				holder.userIco = (ImageView) convertView
						.findViewById(R.id.org_user_icon);
				holder.msgNews = (TextView) convertView
						.findViewById(R.id.msgCount);
				holder.nameInfo = (TextView) convertView
						.findViewById(R.id.user_name_info);
				holder.msginfo = (TextView) convertView
						.findViewById(R.id.msg_info_msglist);
				holder.msgtime = (TextView) convertView
						.findViewById(R.id.dtime);
				holder.stateIco = (ImageView) convertView
						.findViewById(R.id.org_user_state);
				holder.computerIco = (ImageView) convertView
						.findViewById(R.id.org_user_computer);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The badge is hidden when the count is zero, and also for a group chat whose message
			// state is MsgNeverPro; otherwise it shows the count, so msgCount 3 shows 3.
			if (n.msgCount != 0) {
				if (application.getGroupMsgState(n.getReceiving()).equals(
						"MsgNeverPro")
						&& n.getMsgSource().equals("chatGroup")) {
					holder.msgNews.setText("0");
					holder.msgNews.setVisibility(View.GONE);
				} else {
					holder.msgNews.setText(n.msgCount + "");
					holder.msgNews.setVisibility(View.VISIBLE);
				}
			} else {
				holder.msgNews.setText("0");
				holder.msgNews.setVisibility(View.GONE);
			}

			// Group rows show the group icon, the others the person's (a recycled row may have had either).
			if (n.getMsgSource().equals("chatGroup")) {
				holder.userIco.setImageResource(R.drawable.grouphead);
			} else {
				holder.userIco.setImageResource(R.drawable.send_head);
			}

			String toUserName;
			// The real name is preferred; ToUserName is used only when the real name is empty.
			if (StringUtils.isEmpty(n.getRealName())) {
				toUserName = n.getToUserName();
			} else {
				toUserName = n.getRealName();
			}

			holder.nameInfo.setText(toUserName);
			try {
				// The preview is the content with smileys replaced, but types 1, 2 and 3 swap it
				// for the image, file and voice placeholders. Any exception here, such as a null
				// type, blanks the preview.
				CharSequence sb = SmileyParser.replaceWithGif(context, n.getContent(),
						holder.msginfo);
				if (n.getType().equals("1")) {
					sb = "<图片>";
				} else if (n.getType().equals("2")) {
					sb = "<文件>";
				} else if (n.getType().equals("3")) {
					sb = "<语音>";
				}
				holder.msginfo.setText(sb);
			} catch (Exception e) {
				holder.msginfo.setText("");
			}

			SimpleDateFormat df = new SimpleDateFormat("MM月dd日");
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date d1 = sdf.parse(n.getAddTime());
				String dtime = "";
				Date d2 = new Date();
				// diff is the start of today minus the message time, with today's date built from
				// the Date getters whose year counts from 1900 and month from 0. diff <= 0 means
				// today and shows the time of day; days 0 means within the 24 hours before
				// midnight and shows 昨天 (yesterday); older messages show month and day. E.g. 23:00
				// the day before gives 3,600,000 ms, days 0; 12:00 two days back gives 36 h, days
				// 1.
				long diff = sdf.parse(
						(d2.getYear() + 1900) + "-" + (d2.getMonth() + 1)
								+ "-" + (d2.getDate()) + " 00:00:00").getTime()
						- d1.getTime();
				long days = diff / (1000 * 60 * 60 * 24);
				if (diff <= 0) {
					dtime = format.format(d1);
					holder.msgtime.setText(dtime);
				} else if (days < 1) {
					dtime = "昨天";
					holder.msgtime.setText(dtime);
				} else {
					dtime = df.format(sdf.parse(n.getAddTime()));
					holder.msgtime.setText(dtime);
				}
			} catch (Exception e) {
				// On any failure above, fall back to month and day; if AddTime itself cannot be
				// parsed, the time text is left as it was.
				try {
					holder.msgtime.setText(df.format(sdf.parse(n.getAddTime())));
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
			return convertView;
		}

	}

	/**
	 * Caches a row's views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView msgNews;
		ImageView userIco;
		TextView nameInfo;
		TextView msginfo;
		TextView msgtime;
		ImageView stateIco;
		ImageView computerIco;
	}
}
