/*
 * Feeds a grid from a list of icon-and-label pairs: each position maps to one Tools entry, and
 * getView fills a chat_tool cell with that entry's image resource and text.
 */
package com.dravovio.rtxpro.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import java.util.List;

/**
 * 聊天工具栏（图片、照相、文件）一页的网格，每格一个图标和文字
 */
@SuppressLint("InflateParams")
public class ToolAdapter extends BaseAdapter {

	/**
	 * 一个工具：图标和名称
	 */
	public static class Tools {
		/**
		 * Drawable resource id that is handed to setImageResource.
		 */
		int icon;
		String text;

		public Tools(int icon, String text) {
			this.icon = icon;
			this.text = text;
		}
	}

	private Context mContext;
	private List<Tools> list;

	public ToolAdapter(Context context, List<Tools> list) {
		this.mContext = context;
		// The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
		this.list = list;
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
		// Inflates only when the grid offers no recycled cell. A reused cell is refilled below, so
		// it never keeps an older tool.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_tool, null);
		}
		Tools tool = list.get(position);
		((ImageView) convertView.findViewById(R.id.tool_icon)).setImageResource(tool.icon);
		((TextView) convertView.findViewById(R.id.tool_text)).setText(tool.text);
		return convertView;
	}
}
