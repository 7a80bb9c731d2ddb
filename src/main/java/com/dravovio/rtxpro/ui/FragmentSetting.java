/*
 * Hosts the settings screen as a fragment whose TabHost shows three embedded activities (user
 * info, system settings and help), run through a LocalActivityManager. onCreateView builds the
 * manager, the three launch intents and the tab indicators. The fragment's resume, pause and
 * view-destroy callbacks forward to that manager so the embedded activities follow the fragment's
 * lifecycle. A tab change listener maps the tab tag back to its index and paints only that tab's
 * underline with the highlight colour, and the more button opens the top menu.
 */
package com.dravovio.rtxpro.ui;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseFragment;
import com.dravovio.rtxpro.common.tools.LogUtil;

public class FragmentSetting extends BaseFragment {
	
	private static final String LOGTAG = LogUtil.makeLogTag(FragmentSetting.class);
	/**
	 * Created anew in each onCreateView and used by onResume, onPause and onDestroyView, so those
	 * callbacks rely on the view having been created first.
	 */
	LocalActivityManager localActivityManager;
	//标签
	TabHost tabHost;
	//标签列表
	TabWidget tabWidget;
	//标签-个人信息
	View userInfoTab,sysTab,helpTab;
	//标签-Intent
	Intent userIntent,sysIntent,helpIntent;
	//标签-title
	View[] tabs = {userInfoTab,sysTab,helpTab};
	//标签值
	String[] title = { "个人信息","系统设置","帮助支持"};
	//标签显示页
	Intent[] intents = {userIntent,sysIntent,helpIntent};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	
	ImageView title_more;//更多按钮
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.main_setting, container, false);
		
		//更多按钮
		title_more = (ImageView) view.findViewById(R.id.title_more);
		title_more.setOnClickListener(click);
		
		//标签
		tabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		// Tab ids are the title strings given to newTabSpec, so the tag identifies the index, and
		// an unknown tag falls back to index 0. Every underline is reset to tab_line_00 and only
		// the selected one gets tab_line_bg; for example, choosing 系统设置 gives k = 1 and highlights
		// only tabs[1].
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				int k = 0;
				if(tabId.equals("个人信息")){
					k = 0;
				}else if(tabId.equals("系统设置")){
					k = 1;
				}else if(tabId.equals("帮助支持")){
					k = 2;
				}
				for (int i = 0; i < tabs.length; i++) {
					// A failure on one tab is swallowed here, so the remaining tabs are still
					// repainted.
					try {
						View viewline = tabs[i].findViewById(R.id.tab_viewline);
						viewline.setBackgroundResource(R.color.tab_line_00);
						if(i == k){
							viewline.setBackgroundResource(R.color.tab_line_bg);
						}
					} catch (Exception e) {
						
					}
				}
			}
		});
		tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
		
		// The second argument true runs the manager in single mode, keeping at most one embedded
		// activity resumed; dispatchCreate and setup with this manager must come before addTab,
		// because tabs with Intent content need it.
		localActivityManager = new LocalActivityManager(getActivity(), true);
        localActivityManager.dispatchCreate(savedInstanceState);
		tabHost.setup(localActivityManager);
		getResources();
		
		// Index i pairs title[i], tabs[i] and intents[i], so the three launch targets must stay in
		// the same order as the titles.
		intents[0] = new Intent();
		intents[0].setClass(getActivity(), FragmentSetting_TabUserInfo.class);
		
		intents[1] = new Intent();
		intents[1].setClass(getActivity(), FragmentSetting_TabSys.class);
		
		intents[2] = new Intent();
		intents[2].setClass(getActivity(), FragmentSetting_TabHelp.class);
		
		// Each indicator is a freshly inflated view, and tab 0 starts highlighted to match the
		// first tab TabHost shows.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = LayoutInflater.from(getActivity()).inflate(R.layout.main_setting_tabuserinfo_tabmini, null);
			TextView text = (TextView) tabs[i].findViewById(R.id.tab_label);
			text.setText(title[i]);
			
			View viewline = tabs[i].findViewById(R.id.tab_viewline);
			if(i == 0){
				viewline.setBackgroundResource(R.color.tab_line_bg);
			}else {
				viewline.setBackgroundResource(R.color.tab_line_00);
			}
			// The tag is the title, which is the string onTabChanged compares against.
			tabHost.addTab(tabHost.newTabSpec(title[i]).setIndicator(tabs[i]).setContent(intents[i]));
		}
		
		return view;
	}
	
	//更多button
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the more button is handled; any other view id does nothing.
			case R.id.title_more:
				topMenu.show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Forwarding resume lets the current embedded tab activity resume together with the
		// fragment.
		localActivityManager.dispatchResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// isFinishing tells the manager whether the host activity is going away for good.
		localActivityManager.dispatchPause(getActivity().isFinishing());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The tab activities go with the view whose manager started them (onCreateView makes a new one).
		localActivityManager.dispatchDestroy(getActivity().isFinishing());
	}

	/**
	 * Delegates unchanged to BaseFragment; FrameActivity calls this when the settings page is
	 * current.
	 */
	@Override
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


}
