/*
 * Adds pinch zoom and drag to an ImageView by editing one Matrix that both gestures share. On the
 * first touch it copies the view's current image matrix and switches the view to the MATRIX scale
 * type, so the image stays where it was. After that, the scale listener and the drag code each
 * post changes onto mMatrix and push it back to the view.
 */
package com.dravovio.rtxpro.common.tools.previewpicture;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 给ImageView加上双指缩放和拖动：两者都改图片的Matrix。
 * 第一次触摸时从控件当前的显示方式（如居中适应）开始。
 */
public class PhotoViewAttacher implements View.OnTouchListener {
	private ImageView mImageView;
	private Matrix mMatrix = new Matrix();
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	/**
	 * Number of pointers at the previous event; when it changes, the drag starting point is reset.
	 */
	private int mLastPointerCount;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						mMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
								detector.getFocusX(), detector.getFocusY());
						mImageView.setImageMatrix(mMatrix);
						return true;
					}
				});
		imageView.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
			mMatrix.set(mImageView.getImageMatrix());
			mImageView.setScaleType(ImageView.ScaleType.MATRIX);
			mImageView.setImageMatrix(mMatrix);
		}
		mScaleDetector.onTouchEvent(event);

		// 拖动：跟随各手指的中心点；手指数变化时重新取起点
		float x = 0, y = 0;
		int count = event.getPointerCount();
		for (int i = 0; i < count; i++) {
			x += event.getX(i) / count;
			y += event.getY(i) / count;
		}
		// Translating only when the finger count is unchanged stops the image from jumping when a
		// finger is added or lifted, because the centre point moves at that moment.
		if (count == mLastPointerCount && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			mMatrix.postTranslate(x - mLastX, y - mLastY);
			mImageView.setImageMatrix(mMatrix);
		}
		mLastX = x;
		mLastY = y;
		mLastPointerCount = count;
		return true;
	}
}
