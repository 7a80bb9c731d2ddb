/*
 * Help tab activity shown inside the settings TabHost, which lays out a phone row and a website
 * row and hands them to the system dialer and a browser when tapped.
 */
package com.dravovio.rtxpro.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;

/**
 * 帮助支持
 *
 */
public class FragmentSetting_TabHelp extends BaseActivity implements View.OnClickListener{

	private RelativeLayout mPhoneLayout, mWebsiteLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting_tabhelp);
		
		//init view
		initView();
	
	}
	
	/**
	 * init view
	 */
	private void initView(){
		mPhoneLayout = (RelativeLayout) findViewById(R.id.phone);
		mWebsiteLayout = (RelativeLayout) findViewById(R.id.website);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume, after onCreate has found the rows; setting the
		// same listener again just replaces it.
		initEvent();
	}
	
	/**
	 * init listener
	 */
	private void initEvent(){
		mPhoneLayout.setOnClickListener(this);
		mWebsiteLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone:
			// ACTION_DIAL opens the dialer with the number filled in without placing the call, so
			// no call permission is needed.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10000000000")));
			break;
		case R.id.website:
			// ACTION_VIEW with an http URI goes to whichever app handles web links; startActivity
			// throws if none is installed.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example")));
			break;
		default:
			break;
		}
	}
	
}
