/*
 * Main screen that starts the chat service and then shows three fragments (the message list,
 * organisation list and settings) in a NoScroolViewPager switched by three buttons. The selected
 * page index is kept in the application object: it is written on every page change and read back
 * on resume and when routing key presses, so the last page survives leaving and returning to the
 * screen. Button clicks, page changes and the mysetting broadcast all move the pager, and page
 * changes repaint the buttons so only one shows title_bg. An exit broadcast finishes the activity.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.base.BaseFragment;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.ui.myview.CustomViewPager;
import com.dravovio.rtxpro.ui.myview.MyRadioGroup;
import com.dravovio.rtxpro.ui.myview.NoScroolViewPager;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity extends BaseActivity {
	
	private static final String LOGTAG = LogUtil.makeLogTag(FrameActivity.class);
	MyRadioGroup main_radio;
	NoScroolViewPager vpager;
	myFragmentPagerAdapter fpa;
	//V4页面
	FragmentMsgListActivity fragmentMsgList;
	FragmentOrgListactivity fragmentOrgList;
	FragmentSetting fragmentSetting;
	ArrayList<BaseFragment> flist = new ArrayList<BaseFragment>();
	Button rb1,rb2,rb4;
	int mainNumber = 0;
	private static final int DEFAULT_OFFSCREEN_PAGES = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(LOGTAG, "onCreate" + toString());
		// The explicit package keeps the service intent inside this app; newer Android versions
		// reject implicit service intents.
		Intent startIntent = new Intent("com.rtxpro.chat.server");
		startIntent.setPackage(getPackageName());
		startService(startIntent);
		//启动服务
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置没有标题栏
		setContentView(R.layout.main_tabs);
		// This value is not used to choose the page in onCreate; onResume applies the stored
		// index.
		mainNumber = application.getMainNumber();
		main_radio = (MyRadioGroup)findViewById(R.id.main_radio);		
		fragmentMsgList = new FragmentMsgListActivity();
		fragmentOrgList = new FragmentOrgListactivity();
		fragmentSetting = new FragmentSetting();
		// List order fixes the page indices: 0 messages, 1 organisation, 2 settings. This matches
		// rb1, rb2, rb4 and the onKeyDown switch.
		flist.add(fragmentMsgList);
		flist.add(fragmentOrgList);
		flist.add(fragmentSetting);
		
		vpager = (NoScroolViewPager)findViewById(R.id.viewpager);
		vpager.setOffscreenPageLimit(DEFAULT_OFFSCREEN_PAGES);
		vpager.setOnPageChangeListener(changeListener);
		
		// Gives the message list fragment the unread badge view from the bottom bar.
		fragmentMsgList.setNewTextView(main_radio.findViewById(R.id.new_msg_munber));
		rb1 = (Button) main_radio.findViewById(R.id.radio_button1);
		rb1.setOnClickListener(click);
		rb2 = (Button) main_radio.findViewById(R.id.radio_button2);
		rb2.setOnClickListener(click);
		rb4 = (Button) main_radio.findViewById(R.id.radio_button4);
		rb4.setOnClickListener(click);
		
		fpa = new myFragmentPagerAdapter(getSupportFragmentManager(), flist);
		vpager.setAdapter(fpa);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("mysetting");
		filter.addAction("exit");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		
		// Starts on page 0 here; onResume, which runs after onCreate, then moves to the stored
		// page.
		vpager.setCurrentItem(0);
		setBtnBackground(rb1);
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The clicked button is highlighted at once; setCurrentItem then triggers
			// onPageSelected when the page actually changes, which highlights the same button
			// again.
			setBtnBackground((Button) v);
			switch (v.getId()) {
			case R.id.radio_button1:
				vpager.setCurrentItem(0);
				break;
			case R.id.radio_button2:
				vpager.setCurrentItem(1);
				break;
			case R.id.radio_button4:
				vpager.setCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};
	
	CustomViewPager.OnPageChangeListener changeListener = new CustomViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Storing the position lets onResume and onKeyDown find the current page; for example,
			// moving to settings stores 2, so key presses go to fragmentSetting first.
			application.setEditMainNumber(position);
			switch (position) {
			case 0:
				setBtnBackground(rb1);
				break;
			case 1:
				setBtnBackground(rb2);
				break;
			case 2:
				setBtnBackground(rb4);
				break;
			default:
				break;
			}
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		mainNumber = application.getMainNumber();
		// Restores the page last stored; for example, a stored 2 reopens settings.
		vpager.setCurrentItem(mainNumber);
	}
	
	/**
	 * Serves the fragments from the shared list by position, so the page count is the list size.
	 */
	class myFragmentPagerAdapter extends FragmentPagerAdapter{
		FragmentManager fm;
		List<BaseFragment> flist;
		public myFragmentPagerAdapter(FragmentManager fm,List<BaseFragment> flist) {
			super(fm);
			this.fm = fm;	
			this.flist = flist;
		}
		
		@Override
		public Fragment getItem(int position) {
			return flist.get(position);
		}
		
		@Override
		public int getCount() {
			return flist.size();
		}
		
	}
	
	/**
	 * Clears all three buttons to transparent_white before marking the given one, so only one
	 * button stays highlighted.
	 */
	private void setBtnBackground(Button btn){
		rb1.setBackgroundResource(R.color.transparent_white);
		rb2.setBackgroundResource(R.color.transparent_white);
		rb4.setBackgroundResource(R.color.transparent_white);
		btn.setBackgroundResource(R.drawable.title_bg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The current page's fragment sees the key first, and only when it returns false does the
		// activity's own handling run. For example, Back on settings goes to FragmentSetting, then
		// to BaseActivity if unhandled.
		boolean flag = false;
		switch (application.getMainNumber()) {
		case 0:
			flag = fragmentMsgList.onKeyDown(keyCode, event);
			break;
		case 1:
			flag = fragmentOrgList.onKeyDown(keyCode, event);
			break;
		case 2:
			flag = fragmentSetting.onKeyDown(keyCode, event);
			break;
		default:
			break;
		}
		if(!flag){
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			//打开设置界面
			if(intent.getAction().equals("mysetting")){
				// mysetting jumps to the settings page, index 2.
				vpager.setCurrentItem(2);
			}else if(intent.getAction().equals("exit")){
				//退出应用程序
				finish();
			} 
		}
		
	};
	
	//退出程序时
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);//撤销广播
	}
	
}
