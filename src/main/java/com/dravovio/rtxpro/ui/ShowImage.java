/*
 * Shows one image file full-screen: the path comes from the "ImgPath" intent extra, ImageUtil
 * decodes it using the application's screen pixel value, and a PhotoViewAttacher is bound to the
 * ImageView. The same zoomin/zoomout animation pair runs when the screen opens and when Back
 * closes it, and the decoded bitmap is recycled when the activity is destroyed.
 */
package com.dravovio.rtxpro.ui;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.tools.ImageUtil;
import com.dravovio.rtxpro.common.tools.previewpicture.PhotoViewAttacher;

/**
 * 显示图片
 */
public class ShowImage extends BaseActivity {
	int screenPixels;
	private ImageView mImageView;
	private String path;
	private Bitmap bitmap;
	PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		
		screenPixels = application.getScreenPixels();
		
		mImageView = (ImageView) findViewById(R.id.iv);
		
		path = getIntent().getStringExtra("ImgPath");
		// screenPixels has to be read first because it is passed to the decoder; the bitmap is
		// kept in a field so onDestroy can recycle it.
		bitmap = ImageUtil.scaleImageAbsolutePath2(path, screenPixels);
		mImageView.setImageBitmap(bitmap);

        mAttacher = new PhotoViewAttacher(mImageView);
		// Build.VERSION.SDK is the API level as a string; it is stored in a field so onKeyDown can
		// repeat the same check, where a value above 5 means API level 6 or later.
		version = Integer.valueOf(Build.VERSION.SDK);
		if (version > 5) {
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmap.recycle();
	}

	private int version;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// finish() comes before overridePendingTransition so the animation applies to this
			// closing activity; returning true consumes Back so the superclass does not handle it
			// again.
			finish();
			if (version > 5) {
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
            return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
