/*
 * Filters a group list passed in the launching intent as the user types, and shows the matches in
 * a drop-down popup under the search header. Tapping a match opens a group chat and closes this
 * screen. On each text change, searchData is cleared and refilled from groupData by comparing the
 * converted query with each group's pinyin name. showInfo then builds a fresh adapter over that
 * same list. The popup is created on the first search and is dismissed when the text becomes empty
 * or the activity is destroyed.
 */
package com.dravovio.rtxpro.ui;

import android.content.Context;
import android.content.Intent;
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

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.sqlite.Entity.group_list;
import com.dravovio.rtxpro.common.tools.PinyinUtils;
import com.dravovio.rtxpro.common.tools.StringUtils;

import java.util.ArrayList;

public class GroupSearch extends BaseActivity {

	RelativeLayout mSearchHead;
	FrameLayout mSearchContent;
	EditText mEtSearch;
	Button mBtnCancel;
	/**
	 * Null until the first search reaches showInfo, which creates it once.
	 */
	PopupWindow pw;
	ListView contentView;
	TextView emptyView;
	Bundle bundle;
	MyAdapter adapter;
	/**
	 * Holds the matches for the current text. It is cleared and refilled on every change, and the
	 * adapter is given this same list object.
	 */
	ArrayList<group_list> searchData;
	/**
	 * The full list from the "group_list" extra. It is only read here, and it is scanned in full
	 * on every keystroke.
	 */
	ArrayList<group_list> groupData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		setContentView(R.layout.search);
		mBtnCancel = (Button) this.findViewById(R.id.search_cancel);
		mSearchContent = (FrameLayout) this.findViewById(R.id.search_content);
		mEtSearch = (EditText) this.findViewById(R.id.seart_edit);
		mSearchHead = (RelativeLayout) this.findViewById(R.id.search_head);
		emptyView = (TextView) this.findViewById(R.id.search_empty);
		emptyView.setText("没有找到匹配的对象");
		searchData = new ArrayList<group_list>();
		bundle = this.getIntent().getExtras();
		mSearchContent.setBackgroundResource(R.color.transparent_background);
		// Callers must put the list under the "group_list" key; every search iterates it.
		groupData = bundle.getParcelableArrayList("group_list");
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInputView();
				GroupSearch.this.finish();
			}
		});
		mEtSearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				searchData.clear();
				// Empty text dismisses the popup only when it is already showing. In every other
				// case the search below runs.
				if (StringUtils.isEmpty(s) && pw.isShowing()) {
					pw.dismiss();
					emptyView.setVisibility(View.GONE);
				} else {
					for (group_list group : groupData) {
						// The typed text goes through PinyinUtils.getPinyin and is tested as a
						// substring of each group's pinyin name. Matches keep the order they have
						// in groupData.
						if (group.getGroupnamepy().contains(
								PinyinUtils.getPinyin(s.toString())))
							searchData.add(group);
					}
					// Runs even when nothing matched, so the popup still opens and emptyView can
					// show the no-match text.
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

	private void showInfo() {
		// Width and height are read from mSearchContent only at creation. Later calls reuse the
		// same popup and list view.
		if (pw == null) {
			contentView = new ListView(this);
			pw = new PopupWindow(contentView, mSearchContent.getWidth(),
					mSearchContent.getHeight());
		}
		contentView.setBackgroundResource(R.drawable.cont_bg);
		// A new adapter on each call keeps the list in step with searchData without
		// notifyDataSetChanged.
		adapter = new MyAdapter(GroupSearch.this, searchData);
		contentView.setAdapter(adapter);
		// emptyView belongs to the activity layout, so the no-match text appears there whenever
		// searchData is empty. The empty-text branch hides it again.
		contentView.setEmptyView(emptyView);
		// A non-focusable popup leaves key input with mEtSearch. INPUT_METHOD_NEEDED keeps the
		// keyboard in use while the list is open.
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
	 * Hides the keyboard only when some view has focus, because the window token comes from that
	 * view.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Binds each matching group's name into a group_search_item row. It reads the list it was
	 * given, which is searchData.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<group_list> datas;
		private Context context;

		public MyAdapter(Context context, ArrayList<group_list> datas) {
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
			// Position doubles as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder = null;
			// A recycled row already carries its ViewHolder as its tag, so the lookups below run
			// once per inflated row.
			if (convertView != null) {
				mHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.group_search_item, parent, false);
				mHolder = new ViewHolder();
				mHolder.ivImg = (ImageView) convertView
						.findViewById(R.id.search_item_img);
				mHolder.tvName = (TextView) convertView
						.findViewById(R.id.search_item_text);
				mHolder.rlContent = (RelativeLayout) convertView
						.findViewById(R.id.search_item_content);
				convertView.setTag(mHolder);
			}
			final group_list group = datas.get(position);
			mHolder.tvName.setText(group.getName());
			// A fresh listener per bind captures this row's group, so a recycled row opens the
			// chat for its current group.
			mHolder.rlContent
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(GroupSearch.this, Chat.class);
							Bundle bundle = new Bundle();
							// The group id is passed under the "UserName" key, with chatType
							// "chatGroup".
							bundle.putString("UserName", group.getGroupid());
							bundle.putString("name", group.getName());
							bundle.putString("chatType", "chatGroup");
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing also runs onDestroy, which dismisses the results popup.
							finish();
						}
					});
			return convertView;
		}

	}

	/**
	 * Caches the row's views and is stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		RelativeLayout rlContent;
	}
}
