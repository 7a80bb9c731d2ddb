/*
 * Turns a list of maps into file-chooser rows, each with an icon and a name. getView reuses row
 * views through a ViewHolder stored as the view tag. It shows "/" and ".." as fixed labels for the
 * root and the parent directory. For the icon it uses a "bitmap" entry when there is one and
 * otherwise an "img" drawable resource id.
 */
package com.dravovio.rtxpro.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class ChooseFileAdapter extends BaseAdapter {
	/**
	 * Each map needs a String under "name" and either a Bitmap under "bitmap" or an Integer
	 * resource id under "img". The caller's list is stored, not copied, so the caller's changes
	 * appear after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = null;
	private Context mContext;

	public ChooseFileAdapter(List<Map<String, Object>> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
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
		// The position doubles as the id, so ids move when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView != null) {
			// A reused row already carries the holder that was set when it was inflated, so
			// findViewById is not repeated.
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_file_item, null);
			holder = new ViewHolder();
			
			holder.mImageView = (ImageView) convertView.findViewById(R.id.fileicon);
			holder.mTextView = (TextView) convertView.findViewById(R.id.filetext);
			
			convertView.setTag(holder);
		}
		
		Map<String, Object> map = list.get(position);

	//set the text name
		String fileText = (String) map.get("name");
		// "name" must be non-null here, since equals is called on it.
		if(fileText.equals("/")) {
			holder.mTextView.setText("根目录");
		} else if(fileText.equals("..")) {
			holder.mTextView.setText("上一层");
		} else {
			holder.mTextView.setText(fileText);
		}
		
	//set the icon image	
		Bitmap fileImgBitmap = (Bitmap) map.get("bitmap");
		if(fileImgBitmap != null) {
			holder.mImageView.setImageBitmap(fileImgBitmap);
		} else {
			// Reached only when "bitmap" is absent or null; "img" must then hold an Integer, and
			// unboxing a missing entry throws.
			holder.mImageView.setImageResource((Integer) map.get("img"));
		}
		
		
		return convertView;
	}


	static class ViewHolder {
		ImageView mImageView;
		TextView mTextView;
	}
}
