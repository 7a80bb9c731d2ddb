/*
 * Grid adapter for one page of smiley icons. The constructor copies up to PAGE_SIZE keys from
 * SmileyParser.keyList, starting at the page's offset. getView maps each key through the given map
 * to an image file name, turns that name into a drawable resource name, and loads the drawable
 * through an android.resource URI.
 */
package com.dravovio.rtxpro.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.common.tools.SmileyParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class SmileyAdapter extends BaseAdapter 
{
	public SmileyAdapter(Context context,HashMap<String, String> list,int section) 
	{
		mContext = context;
		mList = new ArrayList<String>();
		// Keys are taken in the order of SmileyParser.keyList, so that order decides which page
		// and cell each smiley lands on.
		klist=SmileyParser.keyList;
		kmlist=list;
		
		// The page starts at PAGE_SIZE * section. For example, section 2 starts at index 54
		// and stops at 81 or at the end of the list, so the last page may be shorter.
		for (int i = PAGE_SIZE * section, j = 0; i < klist.size()&& j < PAGE_SIZE; j++, i++) {
			mList.add(klist.get(i));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SmileyItem smileyItem;
		View v = null;
		
		if (convertView == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.chat_smiley_item, null);
			smileyItem = new SmileyItem();
			smileyItem.mSmileyIcon = (ImageView) v.findViewById(R.id.ivAppIcon);
			
			v.setTag(smileyItem);
			convertView = v;
		} else {
			smileyItem = (SmileyItem) convertView.getTag();
		}
		
		// Example: if the key maps to "01.png", sname becomes "face01.png" and then "face01" after
		// the extension is stripped below.
		String imageFile=kmlist.get(mList.get(position));//获取表情图片key
		String sname="face"+imageFile;
		
		// lastIndexOf removes only the final extension; a name with no dot is used unchanged.
		int k = sname.lastIndexOf(".");
		if (k != -1) 
		{
			sname = sname.substring(0, k);
		}
		
		Uri uri=Uri.parse("android.resource://" + mContext.getPackageName() + "/" + mContext.getResources().getIdentifier(sname, "drawable", mContext.getApplicationInfo().packageName));
        ImageSpan im = new ImageSpan(mContext, uri);
        Drawable d = im.getDrawable();
		
	    // The height is used for both width and height, so the icon is drawn square.
	    d.setBounds(0, 0, d.getIntrinsicHeight(), d.getIntrinsicHeight());
		smileyItem.mSmileyIcon.setImageDrawable(d);
		
		return convertView;
	}

	private List<String> mList;
	private List<String> klist;
	private HashMap<String,String> kmlist;
	
	private Context mContext;
	/**
	 * Page n covers key indices 27n to 27n+26.
	 */
	public static final int PAGE_SIZE = 27;
	class SmileyItem {
		TextView mSmileyName;
		ImageView mSmileyIcon;
	}

}
