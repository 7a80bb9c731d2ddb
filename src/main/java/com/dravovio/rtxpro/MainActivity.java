/*
 * Splash screen that caches the smiley table and stores the screen width in the application. On
 * resume it either jumps straight to FrameActivity, or runs a short background delay and then
 * opens FrameActivity or Login depending on the login flag. The splash field holds that delay task
 * so onDestroy can cancel it.
 */
package com.dravovio.rtxpro;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.common.tools.SmileyParser;
import com.dravovio.rtxpro.ui.FrameActivity;
import com.dravovio.rtxpro.ui.Login;

public class MainActivity extends BaseActivity {

	private static final String LOGTAG = LogUtil.makeLogTag(MainActivity.class);
	int screenPixels = 0;
	// The splash's delay, started once per screen, so a second resume does not start another.
	AsyncTask<Void, Void, Boolean> splash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// 缓存表情符号
		Log.i(LOGTAG, "欢迎界面");
		// smileyMap is static, so the parse runs once per process and later visits to this screen
		// reuse it.
		if (SmileyParser.smileyMap == null)
			SmileyParser.initSmileyMap(this);

        //获取像素    屏幕适配:  根据分辨率区别 获取工作区面宽度
		if (screenPixels == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenPixels = dm.widthPixels;
			// The width is pushed into the application so other screens read it from there.
			// setScreenPixels only sets a field and writes nothing to preferences.
			application.setScreenPixels(screenPixels);
		}
	}

	protected void onResume() {
		super.onResume();
		Log.i(LOGTAG, "开始跳转");
		// once is set true only in onPostExecute. The immediate jump therefore happens only after
		// a splash has completed in this process; a cold start always waits for the delay.
		if (application.isLogin() && application.once) {
			startActivity(new Intent(this, FrameActivity.class));
			finish();
		} else if (splash == null) {
			splash = new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					int staytime = 0;
					// Three sleeps of 800 ms give about 2.4 s in total. An InterruptedException is
					// caught and the loop goes on to its remaining passes.
					while (staytime < 3) {
						staytime++;
						try {
							Thread.sleep(800);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					return false;
				}

				@Override
				protected void onPostExecute(Boolean result) {
					// onPostExecute runs on the UI thread and, after a cancel, does not run at
					// all.
					application.once = true;
					if (application.isLogin()) {
						startActivity(new Intent(MainActivity.this,
								FrameActivity.class));
					} else {
						startActivity(new Intent(MainActivity.this,
								Login.class));
					}
					finish();
				}
			}.execute();
		}
	}

	@Override
	protected void onDestroy() {
		// A splash recreated (rotated) starts its own delay; this one's must open nothing.
		if (splash != null)
			splash.cancel(true);
		super.onDestroy();
	}
}
