/*
 * Voice-recording tip dialog: a MyDialog showing the chat_voice layout, with its volume ImageView
 * exposed so callers can change the image while the dialog is shown.
 */
package com.dravovio.rtxpro.ui.mydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dravovio.rtxpro.R;

public class TipVoiceDialog {
	
	private Dialog mDialog;
	private ImageView imageView;
	
	public TipVoiceDialog(Context context) {
		mDialog = new MyDialog(context, R.style.dialog);
		Window window = mDialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();

		window.setAttributes(wl);
		
		View view = LayoutInflater.from(context).inflate(R.layout.chat_voice, null);
		
		// The view is looked up on the inflated layout before setContentView, so getImageView
		// works even before show.
		imageView = (ImageView) view.findViewById(R.id.volume);
		
		mDialog.setContentView(view);
	}
	
	/**
	 * Returns the same view on every call while this dialog exists.
	 */
	public ImageView getImageView() {
		return imageView;
	}
	
	public void show(){
		mDialog.show();
	}
	
	public void dismiss(){
		mDialog.dismiss();
	}

}
