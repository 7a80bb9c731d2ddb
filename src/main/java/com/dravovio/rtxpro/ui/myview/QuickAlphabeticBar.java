/*
 * Draws A–Z and # evenly down its height and maps a touch's y to one letter. While pressed, it
 * shows that letter in the Activity's fast_position view and selects the list row stored for it.
 * init, setListView and setAlphaIndexer must be called before a press.
 */
package com.dravovio.rtxpro.ui.myview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;

import java.util.HashMap;

/**
 * 列表右侧的字母条：按住一个字母，中间弹出该字母，列表跳到该字母的第一行
 */
public class QuickAlphabeticBar extends View {
	// 与列表的排序一致，"#"排在最后
	private static final String[] letters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private TextView mDialogText; // 弹出的字母
	private ListView mList;
	/**
	 * Letters with no entry are skipped on touch, and the list stays where it is.
	 */
	private HashMap<String, Integer> alphaIndexer; // 字母 -> 该字母第一行的位置
	private int mHeight;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	public void init(Activity ctx) {
		mDialogText = (TextView) ctx.findViewById(R.id.fast_position);
		mDialogText.setVisibility(View.INVISIBLE);
	}

	public void setListView(ListView mList) {
		this.mList = mList;
	}

	public void setHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 字母条刚显示时传入的高度可能还是0
		int height = mHeight > 0 ? mHeight : getHeight();
		// Each letter takes height/27 pixels; with height 540 and y 105, 105*27/540 = 5, which is
		// "F". Clamping keeps drags above or below the bar on A or on #.
		int idx = Math.min(Math.max((int) (event.getY() * letters.length / height), 0), letters.length - 1);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDialogText.setVisibility(View.INVISIBLE);
		} else {
			mDialogText.setText(letters[idx]);
			mDialogText.setVisibility(View.VISIBLE);
			Integer position = alphaIndexer.get(letters[idx]);
			if (position != null) {
				mList.setSelection(position);
			}
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			// The baseline is half a text size below the slot's middle, which roughly centers each
			// letter in its h-tall slot.
			canvas.drawText(letters[i], getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
		}
	}
}
