/*
 * Wraps a MyDialog styled R.style.dialog that holds the loading layout; show and dismiss pass
 * straight through to it.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;

import com.dravovio.rtxpro.R;

/**
 * 加载中的提示框
 */
public class TipLoading {
	
	private Dialog mDialog;
	
	public TipLoading(Context context) {
		mDialog = new MyDialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.loading);
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
