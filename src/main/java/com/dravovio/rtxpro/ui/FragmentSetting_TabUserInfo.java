/*
 * Shows the logged-in user's name, account, mobile, mail and work fields from the local sys_user
 * table. onCreate registers a receiver for the Protocol0009 broadcast and then queries the table.
 * If a row exists the fields are filled at once; otherwise a Protocol0008 request for the user is
 * queued on the connection and a loading indicator is shown. When Protocol0009 arrives, the
 * receiver hides the indicator and repeats the same query and fill, sending no further request if
 * the row is still missing.
 */
package com.dravovio.rtxpro.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.Protocol0008;
import com.dravovio.rtxpro.common.sqlite.Entity.sys_user;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 个人信息
 *
 */
public class FragmentSetting_TabUserInfo extends BaseActivity {
	
	TextView userinfo_uname,userinfo_username,userinfo_mobile,userinfo_mail,userinfo_work;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting_tabuserinfo);
		
		// The receiver is registered before the request below is sent, so the reply broadcast is
		// not missed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("Protocol0009");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(receiver, filter);
		
		userinfo_uname = (TextView) findViewById(R.id.userinfo_name);
		userinfo_username = (TextView) findViewById(R.id.userinfo_uname);
		userinfo_mobile = (TextView) findViewById(R.id.userinfo_mobile);
		userinfo_mail = (TextView) findViewById(R.id.userinfo_mail);
		userinfo_work = (TextView) findViewById(R.id.userinfo_work);
		
		//单引号转义,防止SQL注入
		String sql = "select * from sys_user where userName = '"+StringUtils.replace(application.getUserName(), "'", "''")+"' ";
		try {
			List<Object> rtxUser = application.getDataManager().queryData2Object(sql, null, new sys_user());
			if(rtxUser.size() > 0){
				// Only the first matching row is used.
				sys_user rtxuser = (sys_user) rtxUser.get(0);
				// Each field becomes empty when it is missing, empty or the literal text null in
				// any letter case; for example, a stored NULL mobile shows as blank.
				String name = StringUtils.isEmpty(rtxuser.getName())?"":rtxuser.getName();
				if("null".equalsIgnoreCase(name)){
					name = "";
				}
				userinfo_uname.setText(name);
				// The account shown is the session's user name, not a column from the row.
				userinfo_username.setText(application.getUserName());
				String mobile = StringUtils.isEmpty(rtxuser.getMobile())?"":rtxuser.getMobile();
				if("null".equalsIgnoreCase(mobile)){
					mobile = "";
				}
				userinfo_mobile.setText(mobile);
				String mail = StringUtils.isEmpty(rtxuser.getEmail())?"":rtxuser.getEmail();
				if("null".equalsIgnoreCase(mail)){
					mail = "";
				}
				userinfo_mail.setText(mail);
				String work = StringUtils.isEmpty(rtxuser.getWork())?"":rtxuser.getWork();
				if("null".equalsIgnoreCase(work)){
					work = "";
				}
				userinfo_work.setText(work);
			}else {
				Protocol0008 p0008 = new Protocol0008();
				p0008.userName = application.getUserName();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = p0008;
				// The request goes through the connection's handler as message what = 1, and the
				// loading indicator stays until the Protocol0009 broadcast dismisses it.
				application.getConnection().revHandler.sendMessage(msg);
				loading.show();
			}

		} catch (Exception e) {
			// Query or send failures are only logged, which leaves the fields blank.
			e.printStackTrace();
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			//从服务器获取相关信息
			if(intent.getAction().equals("Protocol0009")){
				// Dismissed before re-querying, so the indicator closes even if the row is still
				// absent or the query throws.
				loading.dismiss();
				String sql = "select * from sys_user where userName = '"+StringUtils.replace(application.getUserName(), "'", "''")+"' ";
				try {
					List<Object> rtxUser = application.getDataManager().queryData2Object(sql, null, new sys_user());
					if(rtxUser.size() > 0){
						sys_user rtxuser = (sys_user) rtxUser.get(0);
						String name = StringUtils.isEmpty(rtxuser.getName())?"":rtxuser.getName();
						if("null".equalsIgnoreCase(name)){
							name = "";
						}
						userinfo_uname.setText(name);
						userinfo_username.setText(application.getUserName());
						String mobile = StringUtils.isEmpty(rtxuser.getMobile())?"":rtxuser.getMobile();
						if("null".equalsIgnoreCase(mobile)){
							mobile = "";
						}
						userinfo_mobile.setText(mobile);
						String mail = StringUtils.isEmpty(rtxuser.getEmail())?"":rtxuser.getEmail();
						if("null".equalsIgnoreCase(mail)){
							mail = "";
						}
						userinfo_mail.setText(mail);
						String work = StringUtils.isEmpty(rtxuser.getWork())?"":rtxuser.getWork();
						if("null".equalsIgnoreCase(work)){
							work = "";
						}
						userinfo_work.setText(work);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver lives exactly as long as the
		// activity.
		unregisterReceiver(receiver);
	}
	

}
