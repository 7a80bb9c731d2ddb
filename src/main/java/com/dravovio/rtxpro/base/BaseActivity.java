/*
 * Base for screens. onCreate caches the RtxApplication, records the app files directory in
 * Constant.absolutePath, and builds a progress dialog and loading tip. Subclasses must call
 * super.onCreate before touching these fields.
 */
package com.dravovio.rtxpro.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dravovio.rtxpro.ui.mydialog.TipLoading;

public class BaseActivity extends FragmentActivity {
	protected RtxApplication application;// 应用程序
	protected TipLoading loading;// 加载动画
	protected ProgressDialog progressDialog = null;// 加载对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = ((RtxApplication) this.getApplication());

		// 应用文件目录路径
		Constant.absolutePath = getApplicationContext().getFilesDir().getAbsolutePath();
		progressDialog = new ProgressDialog(this);
		loading = new TipLoading(this);
	}

	protected void onResume() {
		super.onResume();
	}
}
