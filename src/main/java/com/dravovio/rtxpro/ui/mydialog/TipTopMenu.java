/*
 * Builds a dialog pinned below the title bar at the top-right corner, whose exit button runs the
 * listener given to the constructor.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.common.tools.ScreenTools;

/**
 * 标题栏右上角弹出的菜单（退出）
 */
public class TipTopMenu {
	
	private Dialog mDialog;
	
	public TipTopMenu(Context context,View.OnClickListener click) {
		mDialog = new MyDialog(context, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// 右上角，标题栏之下
		wl.gravity = Gravity.TOP | Gravity.RIGHT;
		// With gravity TOP|RIGHT, x and y are pixel offsets from the right and top edges; y is
		// 50dp to clear the title bar.
		wl.x = 10;
		wl.y = ScreenTools.instance(context).dip2px(50);
		window.setAttributes(wl);
		mDialog.setContentView(R.layout.main_top_menu);
		
		// The button exists only after setContentView above, so the content must be set first.
		mDialog.findViewById(R.id.btnExit).setOnClickListener(click);
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
