/*
 * Grows a header by dragging down at the top, and a footer's bottom margin by dragging up at the
 * bottom. On release it starts a refresh or load-more through the listener. The header content's
 * height and the footer content's bottomMargin hold the pull state. mPullRefreshing and
 * mPullLoading block new pulls until stopRefresh or stopLoadMore resets them.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 构造时先加入自己的刷新头（位置0），界面再加的头在它之后；加载更多的尾在setAdapter时加入。
 */
public class XListView extends ListView {

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * An 18px finger move stretches the header or footer by 10px.
	 */
	private static final float OFFSET_RATIO = 1.8f; // 手指移动距离与拉伸距离之比
	private static final int PULL_LOAD_MORE_DELTA = 50; // 上拉超过此距离(px)松开即加载更多

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener; // 界面的滚动监听
	/**
	 * -1 means no gesture is in progress; a MOVE that arrives first starts from its own position.
	 */
	private float mLastY = -1;

	// 刷新头
	private View mHeaderContent, mHeaderArrow, mHeaderProgress;
	private TextView mHeaderHint, mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多的尾
	private View mFooterView, mFooterContent, mFooterProgress;
	private TextView mFooterHint;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// 布局中的高度即完全拉出时的高度，平时收起为0
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderHeight(0);
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);

		// 列表布局、滚动时转给界面的滚动监听
		super.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mScrollListener != null) {
					mScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (mScrollListener != null) {
					mScrollListener.onScroll(view, first, visibleCount, totalCount);
				}
			}
		});
	}

	/**
	 * 只记下监听，不像 ListView 那样在设置时立即回调 onScroll：界面常在取到它用的控件之前设置监听
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾只加一次，保证在所有数据之后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// GONE frees the footer content's space, while the header uses INVISIBLE and keeps its
		// layout.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		// Guarded, so a call made while no refresh is running changes nothing.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			setHeaderState(R.string.xlistview_header_hint_normal);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header wins when both ends qualify: if all rows fit, a downward move with the
			// header at 0 goes to the header and an upward one goes to the footer.
			int headerHeight = getHeaderHeight();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (headerHeight > 0 || deltaY > 0)) {
				// 在顶部下拉：拉出刷新头
				setHeaderHeight(headerHeight + (int) (deltaY / OFFSET_RATIO));
				setHeaderState(getHeaderHeight() > mHeaderHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Pins the list to the top so the growing header is not scrolled away.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// 在底部上拉：拉长尾部
				setFooterPull(getFooterPull() - (int) (deltaY / OFFSET_RATIO));
			}
			break;
		// Every other action, including CANCEL, counts as a release.
		default: // 松开
			mLastY = -1;
			// A pull past the full header height triggers a refresh and holds the header at that
			// height; a shorter pull collapses. During a refresh the height is left as it is.
			if (!mPullRefreshing && getHeaderHeight() > mHeaderHeight) {
				mPullRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				setHeaderState(R.string.xlistview_header_hint_loading);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			// The margin must pass 50px, about 90px of finger travel, and it resets to 0 either
			// way.
			if (getFooterPull() > PULL_LOAD_MORE_DELTA) {
				mPullLoading = true;
				mFooterHint.setVisibility(View.GONE);
				mFooterProgress.setVisibility(View.VISIBLE);
				if (mListener != null) {
					mListener.onLoadMore();
				}
			}
			setFooterPull(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so upward drags never give a negative height.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
	}

	/** 刷新头的状态：提示文字，箭头或进度圈 */
	private void setHeaderState(int hint) {
		boolean loading = hint == R.string.xlistview_header_hint_loading;
		mHeaderHint.setText(hint);
		mHeaderArrow.setVisibility(loading ? View.GONE : View.VISIBLE);
		mHeaderArrow.setRotation(hint == R.string.xlistview_header_hint_ready ? 180 : 0);
		mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(pull, 0);
		mFooterContent.setLayoutParams(lp);
		// The hint turns to ready once the margin passes the same threshold the release checks.
		mFooterHint.setText(lp.bottomMargin > PULL_LOAD_MORE_DELTA ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
