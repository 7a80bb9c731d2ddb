/*
 * Shows the phone's contacts sorted by pinyin, with a letter bar for quick jumps. onCreate loads
 * and sorts everything once through getData, then gives the same alphaIndexer map to
 * QuickAlphabeticBar, and the adapter reads that map too, so both agree on where each letter
 * starts. The adapter shows a letter header only on the row whose position equals that letter's
 * entry in the map.
 */
package com.dravovio.rtxpro.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.tools.CharacterParser;
import com.dravovio.rtxpro.ui.myview.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 通讯录：手机联系人的姓名和号码，按拼音首字母排序，右侧字母条
 */
public class ContactsList extends BaseActivity {

	ListView contactList;
	QuickAlphabeticBar alphabeticBar;
	List<Contact> data = new ArrayList<Contact>();
	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();// 字母 -> 该字母第一行的位置

	static class Contact {
		String letter;// 拼音首字母，非字母为"#"
		String pinyin;
		String name;
		String number;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_list_view);
		findViewById(R.id.contact_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contactList = (ListView) findViewById(R.id.contact_list);
		// Must run before the bar is given alphaIndexer, so that the map is already filled.
		getData();
		contactList.setAdapter(new ContactAdapter());
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		alphabeticBar.init(this);
		alphabeticBar.setListView(contactList);
		alphabeticBar.setAlphaIndexer(alphaIndexer);
	}

	/**
	 * 读取手机联系人，排序（"#"在最后），记下每个字母的第一行
	 */
	private void getData() {
		Cursor cursor = getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Contact c = new Contact();
				c.name = cursor.getString(0);
				c.number = cursor.getString(1);
				c.pinyin = CharacterParser.getInstance().getSpelling(c.name);
				// Example: "张三" gives pinyin "zhangsan" and letter Z. A name starting with a digit
				// keeps the digit first in its pinyin and gets "#".
				String letter = c.pinyin.substring(0, 1).toUpperCase();
				c.letter = letter.matches("[A-Z]") ? letter : "#";
				data.add(c);
			}
			cursor.close();
		}
		Collections.sort(data, new Comparator<Contact>() {
			@Override
			public int compare(Contact a, Contact b) {
				// A "#" entry sorts after every letter group. All other pairs, including two "#"
				// entries, are ordered by full pinyin, ignoring case.
				if (!a.letter.equals(b.letter) && (a.letter.equals("#") || b.letter.equals("#"))) {
					return a.letter.equals("#") ? 1 : -1;
				}
				return a.pinyin.compareToIgnoreCase(b.pinyin);
			}
		});
		// Because data is already sorted, the first index seen for a letter is that group's first
		// row, for example {A=0, B=4, #=20}.
		for (int i = 0; i < data.size(); i++) {
			if (!alphaIndexer.containsKey(data.get(i).letter)) {
				alphaIndexer.put(data.get(i).letter, i);
			}
		}
	}

	class ContactAdapter extends BaseAdapter {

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
				convertView = LayoutInflater.from(ContactsList.this).inflate(R.layout.contact_list_item, null);
			}
			Contact c = data.get(position);
			// 该字母的第一行显示字母标题
			TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
			alpha.setText(c.letter);
			// Rows are recycled, so the header must be shown or hidden on every bind.
			alpha.setVisibility(alphaIndexer.get(c.letter) == position ? View.VISIBLE : View.GONE);
			((TextView) convertView.findViewById(R.id.name)).setText(c.name);
			((TextView) convertView.findViewById(R.id.number)).setText(c.number);
			return convertView;
		}
	}
}
