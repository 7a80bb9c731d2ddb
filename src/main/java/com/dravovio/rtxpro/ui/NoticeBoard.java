/*
 * Shows a notice board list, filled from one built-in notice, and closes the screen on a fast,
 * long rightward swipe across the list. Every touch on the list is fed to a VelocityTracker. Each
 * move records whether the horizontal speed is above XSPEED_MIN, and the finger-up compares the
 * whole drag with half the screen width before finishing. The tracker is recycled on each
 * finger-up and obtained again on the next touch.
 */
package com.dravovio.rtxpro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.tools.ScreenTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeBoard extends BaseActivity implements View.OnTouchListener {
	private ImageView board_back;
	private ListView listView;
	private List<Map<String, Object>> mData;
	/**
	 * Set on each ACTION_MOVE from the latest horizontal speed, so only the speed near the end of
	 * the drag decides the swipe.
	 */
	private boolean back;

	private VelocityTracker mVelocityTracker;
	private float xDown;
	private float yDown;
	private float xMove;
	private float yMove;
	/**
	 * Half the screen width in pixels, set in onCreate; a 1080-pixel-wide screen needs a drag of
	 * more than 540.
	 */
	private int XDISTANCE_MIN;
	/**
	 * Minimum horizontal speed, in pixels per second, for the swipe to count.
	 */
	private static final int XSPEED_MIN = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.board);
		XDISTANCE_MIN = ScreenTools.instance(application).getScreenWidth() / 2;
		listView = (ListView) findViewById(R.id.listView1);
		mData = getData();
		listView.setAdapter(new MyAdapter(this));
		listView.setOnTouchListener(this);
		board_back = (ImageView) findViewById(R.id.board_back);
		board_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The keys title, date, img and content must match those read in MyAdapter.getView; img holds
	 * a drawable resource id as an Integer.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "关于公司放假日期的安排");
		map.put("date", "2月3日");
		map.put("img", R.drawable.holiday);// 图片
		map.put("content",
				"在很长一段时间内，同事朋友们都认为这是一件微不足道的事情，使得我老远看上去脑袋上像有一些光，额头上闪烁着“人性化”三个大字。");
		list.add(map);
		return list;
	}

	// 列表项中的各个控件
	public final class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView content;

		public ImageView img;
	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// 根据context上下文加载布局
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// mData is set from getData() in onCreate before this adapter is attached to the list.
			return mData.size();
		}

		/**
		 * Item and id are not used by this screen; getView reads mData by position directly.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int index) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.board_item, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.img = (ImageView) convertView.findViewById(R.id.img);

				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				convertView.setTag(holder);
			} else {
				// 复用已有的item，避免重复创建控件
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText((String) mData.get(position).get("title"));
			holder.date.setText((String) mData.get(position).get("date"));
			// The image is set as the view's background from the Integer resource id stored under
			// img.
			holder.img.setBackgroundResource((Integer) mData.get(position).get(
					"img"));
			holder.content.setText((String) mData.get(position).get("content"));
			return convertView;
		}
	}

	/**
	 * The screen closes only when, on finger-up, the drag is longer than XDISTANCE_MIN, more
	 * horizontal than vertical, the last move was faster than XSPEED_MIN and it went right. E.g.
	 * with XDISTANCE_MIN 540, a drag from x 100 to 700 with y changing by 50 and a last speed of
	 * 800 finishes; the same drag to the left does not.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			yDown = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getScrollVelocity() > XSPEED_MIN) {
				back = true;
			} else {
				back = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// The tracker is released here; the next touch's createVelocityTracker obtains a new
			// one before any move reads it.
			recycleVelocityTracker();
			xMove = event.getRawX();
			yMove = event.getRawY();
			int disX = (int) (xMove - xDown);
			int distanceX = (int) Math.abs(xMove - xDown);
			int distanceY = (int) Math.abs(yMove - yDown);
			// 快速向右滑动足够距离时关闭页面
			if (distanceX > XDISTANCE_MIN && distanceX > distanceY && back) {
				if (disX > 0)
					finish();
			}
			break;
		default:
			break;
		}
		// The event is not consumed here; the activity's own onTouchEvent result is returned, so
		// when that is false the ListView still handles the touch and scrolls.
		return super.onTouchEvent(event);
	}

	/**
	 * 创建VelocityTracker
	 *
	 * @param event
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 回收VelocityTracker
	 */
	private void recycleVelocityTracker() {
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 获取手指在touchView上的滑动速度
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位
	 */
	private int getScrollVelocity() {
		mVelocityTracker.computeCurrentVelocity(1000);
		// The absolute value drops the direction; onTouch checks the direction separately from the
		// x positions.
		return Math.abs((int) mVelocityTracker.getXVelocity());
	}

}
