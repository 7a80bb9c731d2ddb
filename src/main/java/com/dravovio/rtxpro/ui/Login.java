/*
 * Login screen that starts the chat service and sends the typed credentials in two steps through
 * the connection's handler. It reacts to replies that arrive as broadcasts. submit sends a
 * Protocol1002 carrying only the user name. A Protocol1003 reply with regResult -1 makes the
 * receiver send a Protocol0002 with name and password. A Protocol0003 reply with loginResult -1
 * stores the credentials and file server address and opens FrameActivity. Other results show a
 * toast. The receiver lives from onCreate to onDestroy.
 */
package com.dravovio.rtxpro.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.receive.Protocol0003;
import com.dravovio.rtxpro.common.protocol.receive.Protocol1003;
import com.dravovio.rtxpro.common.protocol.send.Protocol0002;
import com.dravovio.rtxpro.common.protocol.send.Protocol1002;

@SuppressLint("DefaultLocale")
public class Login extends BaseActivity {
	RelativeLayout screen;
	EditText userNameTxt;
	EditText passwordTxt;

	/**
	 * Any edit to the user name clears the password field.
	 */
	TextWatcher tw = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			passwordTxt.setText("");
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions carry their reply as a Serializable under the "Protocol" key.
			if (intent.getAction().equals("Protocol0003")) {
				// Dismissed before the result is checked, so the dialog closes on both success and
				// failure.
				progressDialog.dismiss();
				Bundle bundle = intent.getExtras();
				Protocol0003 p0003 = (Protocol0003) bundle.getSerializable("Protocol");
				// -1 is treated as success; any other value shows the reply's msg text.
				if (p0003.loginResult == -1) {
					// Normalized the same way as in submit: trimmed and lowercased, so " Alice "
					// is stored as "alice".
					String userName = userNameTxt.getText().toString().trim().toLowerCase();
					String pwd = passwordTxt.getText().toString().trim();
					application.setUserNameAndPwd(userName, pwd);
					// The file server address and port come from the login reply, not from the
					// settings screen.
					application.setEditFileIp(p0003.fileServerIp,p0003.fileServerPort);
					application.initUserSetting();
					Login.this.startActivity(new Intent(Login.this, FrameActivity.class));
					Login.this.finish();
				} else {//连接网络后登录失败
					Toast.makeText(Login.this, p0003.msg, Toast.LENGTH_LONG).show();
				}
			} else if (intent.getAction().equals("Protocol1003")) {
				Bundle bundle = intent.getExtras();
				Protocol1003 p1003 = (Protocol1003) bundle.getSerializable("Protocol");
				// The same -1 success code is used here. Only now does the password leave the
				// device, in the second message.
				if (p1003.regResult == -1) {
					Message msg = new Message();
					Protocol0002 p0002 = new Protocol0002();
					p0002.userName = userNameTxt.getText().toString().trim().toLowerCase();
					p0002.pwd = passwordTxt.getText().toString().trim();
					p0002.loginAddress = "";
					// Uses the same what = 1 code that submit uses for Protocol1002.
					msg.what = 1;
					msg.obj = p0002;
					application.getConnection().revHandler.sendMessage(msg);
				} else {
					// Only this failure path closes the dialog here. On success it stays open
					// until a Protocol0003 reply arrives.
					progressDialog.dismiss();
					Toast.makeText(Login.this, "服务器连接注册失败!", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	

	/**
	 * Shared by the submit button and the settings icon; the view id picks the action.
	 */
	View.OnClickListener submitClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_layout_submit:
				submit();
				break;
			case R.id.login_set:
				Intent intent = new Intent();
				intent.putExtra("url", "login");
				intent.setClass(Login.this, LoginSetting.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		this.setContentView(R.layout.login);
		// setPackage limits the implicit service action to this app's own package.
		this.startService(new Intent("com.rtxpro.chat.server").setPackage(getPackageName()));
		IntentFilter filter = new IntentFilter();
		filter.addAction("Protocol1003");
		filter.addAction("Protocol0003");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) // other apps' broadcasts of these names do not reach it
			this.registerReceiver(mReceiver, filter, RECEIVER_NOT_EXPORTED);
		else
			this.registerReceiver(mReceiver, filter);
		
		screen = (RelativeLayout) this.findViewById(R.id.screen);
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.screen) {
					hideSoftInputView();
				}
			}
		});
		userNameTxt = (EditText) this.findViewById(R.id.login_text_username);
		userNameTxt.setText(application.getUserName());
		passwordTxt = (EditText) this.findViewById(R.id.login_text_password);
		if (application.isRememberPassword()) {
			passwordTxt.setText(application.getPwd());
		}
		// Attached only after both fields are filled, so restoring the saved name does not clear
		// the restored password.
		userNameTxt.addTextChangedListener(tw);
		RelativeLayout submit = (RelativeLayout) this.findViewById(R.id.login_layout_submit);
		submit.setOnClickListener(submitClick);
		ImageView loginSet = (ImageView) this.findViewById(R.id.login_set);
		loginSet.setOnClickListener(submitClick);
		// An application that already counts as logged in gets the saved password filled in,
		// whatever the remember setting is. Login then starts without a tap.
		if (application.isLogin()) {
			passwordTxt.setText(application.getPwd());
			submit();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mReceiver);
	}
	
	private void submit() {
		hideSoftInputView();
		// Without a connection, nothing is sent and the progress dialog is not shown.
		if (application.isConn()) {
			progressDialog.setTitle("");
			progressDialog.setMessage("正在登陆...");
			progressDialog.show();
			Protocol1002 p1002 = new Protocol1002();
			// Only the name goes in this first message; the password waits for the Protocol1003
			// reply.
			p1002.userName = userNameTxt.getText().toString().trim().toLowerCase();
			Message msg = new Message();
			msg.what = 1;
			msg.obj = p1002;
			application.getConnection().revHandler.sendMessage(msg);
		} else {
			Toast.makeText(this, "服务器连接失败!", Toast.LENGTH_SHORT).show();
		}
	}

	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
