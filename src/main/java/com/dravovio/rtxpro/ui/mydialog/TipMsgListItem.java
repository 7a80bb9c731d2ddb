/*
 * Pop-up for a message-list item: a MyDialog with the dialog_bg style and a single delete button
 * wired to the caller's listener; show and dismiss delegate to the dialog.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dravovio.rtxpro.R;

public class TipMsgListItem {
	
	private Dialog mDialog;
	
	public TipMsgListItem(Context context,View.OnClickListener click) {
		mDialog = new MyDialog(context, R.style.dialog_bg);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		window.setAttributes(wl);
		mDialog.setContentView(R.layout.main_msglist_tipitem);
		
		// Nothing here dismisses the dialog on click, so the listener or a short tap must close
		// it.
		mDialog.findViewById(R.id.btnDelete).setOnClickListener(click);
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
