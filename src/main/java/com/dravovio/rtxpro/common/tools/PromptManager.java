package com.dravovio.rtxpro.common.tools;

import android.app.ProgressDialog;
import android.content.Context;

public class PromptManager {

	public static ProgressDialog dialog;
	
	/**
	 * Dismisses a dialog already showing and replaces the shared one; a blank or null message
	 * falls back to a default text.
	 */
	public static void showProgressDialog(Context ctx, String msg) {
		closeProgressDialog();
		dialog = new ProgressDialog(ctx);
		if (msg == null || msg.trim().equals("")) {
			msg = "请等候,数据加载中...";
		}
		dialog.setMessage(msg);
		dialog.show();
	}
	
	public static void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
