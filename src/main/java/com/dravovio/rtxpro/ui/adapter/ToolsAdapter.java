/*
 * Pages a ViewPager through a prebuilt list of GridViews. instantiateItem adds the grid to the
 * container and returns the grid itself as the page key, so isViewFromObject is an identity check
 * and destroyItem removes that same grid.
 */
package com.dravovio.rtxpro.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

public class ToolsAdapter extends PagerAdapter {

	ArrayList<GridView> tools;

	@Override
	public int getCount() {
		return tools.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(tools.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		// The default returns POSITION_UNCHANGED, so existing pages are not rebuilt on
		// notifyDataSetChanged.
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must have removed this grid before it is
		// added again.
		container.addView(tools.get(position));
		return tools.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	public ToolsAdapter(ArrayList<GridView> tools) {
		super();
		this.tools = tools;
	}

}
