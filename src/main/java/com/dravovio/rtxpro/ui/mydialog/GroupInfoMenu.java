/*
 * Builds a group-info popup menu on a MyDialog pinned to the top-right of the window. All four
 * buttons report to one caller-supplied listener, which must tell them apart by view id. show and
 * dismiss delegate to the dialog, and a short tap reaching MyDialog's onTouchEvent also dismisses
 * it.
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

public class GroupInfoMenu {
	
	private Dialog mDialog;
	
	public GroupInfoMenu(Context context,View.OnClickListener click) {
		mDialog = new MyDialog(context, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.TOP | Gravity.RIGHT;
		
		int yoffInPx = ScreenTools.instance(context).dip2px(50);
		// With RIGHT gravity, x counts inward from the right edge; it is a raw pixel value, while
		// y is converted from 50 by ScreenTools.
		wl.x = 10;
		wl.y = yoffInPx;
		
		window.setAttributes(wl);
		// The content must be set before the findViewById calls below, or they would find no
		// buttons.
		mDialog.setContentView(R.layout.group_info_menu);
		
		mDialog.findViewById(R.id.btn1).setOnClickListener(click);;
		mDialog.findViewById(R.id.btn2).setOnClickListener(click);;
		mDialog.findViewById(R.id.btn3).setOnClickListener(click);;
		mDialog.findViewById(R.id.btn4).setOnClickListener(click);;
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
