/*
 * Base for fragments. It holds the application, a loading tip and a top menu whose click handler
 * closes the menu and, for the exit button, asks for confirmation. On confirm it broadcasts the
 * exit action, opens Login and queues a message carrying the user name to the connection's
 * handler.
 */
package com.dravovio.rtxpro.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.common.protocol.send.ProtocolE000;
import com.dravovio.rtxpro.ui.Login;
import com.dravovio.rtxpro.ui.mydialog.TipLoading;
import com.dravovio.rtxpro.ui.mydialog.TipTopMenu;
import com.dravovio.rtxpro.ui.myview.MyRadioGroup;

public class BaseFragment extends Fragment{
	protected RtxApplication application;
	protected TipLoading loading;//加载动画
	protected TipTopMenu topMenu;//TOP MENU
	protected MyRadioGroup radioGroup; //最底部控件
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = ((RtxApplication) this.getActivity().getApplication());
		// clickMenu is assigned by its field initializer, which runs before onCreate, so it is
		// already non-null when handed to the menu here.
		this.topMenu = new TipTopMenu(this.getActivity(), clickMenu);
		loading = new TipLoading(this.getActivity());
	}
	
	public OnClickListener clickMenu = new OnClickListener() {
		@Override
		public void onClick(View v) {
			topMenu.dismiss();
			switch (v.getId()) {
			case R.id.btnExit:
				dialog();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * This default reports the key as not handled; subclasses override it to consume keys.
	 */
	protected boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	protected void dialog() {  //信息，提示对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("确定要退出吗?");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction(Constant.exit);
				// The broadcast goes out before Login starts, so receivers registered for
				// Constant.exit hear it first.
				getActivity().sendBroadcast(intent);
				startActivity(new Intent(getActivity(), Login.class));
				try {
					ProtocolE000 pE000 = new ProtocolE000();
					pE000.userName = application.getUserName();

					Message msg = new Message();
					// The logout is handed to the connection's revHandler rather than sent here.
					// If getConnection() returns null, the NullPointerException is caught and
					// printed, and the dialog still completes.
					msg.what = 1;
					msg.obj = pE000;
					application.getConnection().revHandler
							.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
