/*
 * Wraps a MyDialog styled R.style.dialog that holds the chat_voicewarning layout; show and dismiss
 * pass straight through to it.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;

import com.dravovio.rtxpro.R;

/**
 * 录音时间太短的提示框
 */
public class TipVoiceWarningDialog {
	
	private Dialog mDialog;
	
	public TipVoiceWarningDialog(Context context) {
		mDialog = new MyDialog(context, R.style.dialog);
		mDialog.setContentView(R.layout.chat_voicewarning);
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
