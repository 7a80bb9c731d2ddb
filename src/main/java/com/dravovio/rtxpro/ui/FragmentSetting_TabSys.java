/*
 * System settings tab. onResume loads the two stored addresses, the port, the network choice and
 * the voice, vibration and remember-password switches from the application object into the form,
 * and either check image toggles which address is in use. Saving writes the switches straight away
 * and then checks the port. When nothing about the connection changed and it is up, saving only
 * confirms; otherwise it queues a ProtocolE000 message for the connection, stores the new network
 * settings, marks the connection down and shows a progress dialog that a 15-second timer closes
 * with a failure message if it is still open.
 */
package com.dravovio.rtxpro.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.protocol.send.ProtocolE000;
import com.dravovio.rtxpro.common.tools.PromptManager;

/**
 * 系统设置
 *
 */
public class FragmentSetting_TabSys extends BaseActivity {
	
	ImageView imgWip,imgNip;
	EditText txtWip,txtNip,txtPort;
	ToggleButton tbVoice,tbVibration,tbRememberPassword;
	RelativeLayout rlKeepSet;
	/**
	 * Values as last loaded in onResume, which keepSetting compares with the form to detect edits.
	 */
	String wip,nip,port;
	/**
	 * true means the first address is selected (imgWip checked) and false the second; setIP flips
	 * it.
	 */
	Boolean networkSwitch;
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_setting_tabsys);
		
		
		txtWip = (EditText) findViewById(R.id.setting_txt_ip);
		imgWip = (ImageView) findViewById(R.id.setting_ip_ckImg);
		imgWip.setOnClickListener(click);
		
		txtNip = (EditText) findViewById(R.id.setting_txt_nip);
		imgNip = (ImageView) findViewById(R.id.setting_nip_ckImg);
		imgNip.setOnClickListener(click);
		
		tbVoice = (ToggleButton) findViewById(R.id.setting_voice_tb);
		tbVibration = (ToggleButton) findViewById(R.id.setting_vibration_tb);
		tbRememberPassword = (ToggleButton) findViewById(R.id.setting_rememberPassword_tb);
		
		txtPort = (EditText) findViewById(R.id.setting_txt_port);
		
		rlKeepSet = (RelativeLayout) findViewById(R.id.setting_layout_submit);
		rlKeepSet.setOnClickListener(click);
	
	}
	
	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_ip_ckImg:
				setIP();
				break;
			case R.id.setting_nip_ckImg:
				setIP();
				break;
			case R.id.setting_layout_submit:
				keepSetting();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Flips on each tap of either check image, so two taps bring it back to false and count as no
	 * change.
	 */
	boolean hasChange = false;
	
	/**
	 * Both images call this, so tapping the image that is already checked still switches the
	 * selection.
	 */
	private void setIP(){
		hasChange = !hasChange;
		if(networkSwitch){
			imgWip.setImageResource(R.drawable.ck_no);
			imgNip.setImageResource(R.drawable.ck_ok);
			networkSwitch = false;
		}else {
			imgWip.setImageResource(R.drawable.ck_ok);
			imgNip.setImageResource(R.drawable.ck_no);
			networkSwitch = true;
		}
	}
	
	private void keepSetting(){
		application.setEditVoice(tbVoice.isChecked());
		application.setEditVibration(tbVibration.isChecked());
		application.setEditRememberPassword(tbRememberPassword.isChecked());
		String wipnow = txtWip.getText().toString().trim();
		String nipnow = txtNip.getText().toString().trim();
		String portnow = txtPort.getText().toString().trim();
		// One to five digits only, so parseInt further down cannot fail; for example, 8080 passes,
		// while 80a or 123456 shows the toast.
		if(!portnow.matches("\\d{1,5}")){ // empty or no number: nothing is sent, the page stays to be put right
			Toast.makeText(FragmentSetting_TabSys.this, "请输入正确的端口号", Toast.LENGTH_SHORT).show();
			return;
		}
		// All five conditions must hold for the quick path: same two addresses, same port as
		// loaded, an even number of check taps and an open connection. Any difference forces a
		// reconnect.
		if(wip.equals(wipnow) && nip.equals(nipnow) && port.equals(portnow) && !hasChange && application.isConn()){
			Toast.makeText(FragmentSetting_TabSys.this, "保存成功", Toast.LENGTH_SHORT).show();
		}else {
			try {
				ProtocolE000 pE000 = new ProtocolE000();
				pE000.userName = application.getUserName();
				// what = 1 with a protocol object in obj is the same message shape
				// FragmentSetting_TabUserInfo sends for Protocol0008.
				Message msg = new Message();
				msg.what = 1;
				msg.obj = pE000;
				application.getConnection().revHandler.sendMessage(msg);
				
			} catch (Exception e) {
				// A failure to queue the message is only logged, and the new settings below are
				// still saved.
				e.printStackTrace();
			}
			
			// parseInt cannot throw here, because the port already matched one to five digits.
			application.setNetworkSwitch(networkSwitch,wipnow,nipnow,Integer.parseInt(portnow));
			application.setConn(false);
			PromptManager.showProgressDialog(FragmentSetting_TabSys.this, "正在连接服务器,请稍后...");
			hasChange = false;
			// Drops any earlier pending timeout, so only the timer from this save can close the
			// dialog.
			mHandler.removeCallbacksAndMessages(null);
			haspost = false;
			if(!haspost){
				haspost = true;
				// After 15*1000 ms = 15 s, a dialog that is still showing gets closed with a
				// failure toast; if the dialog was already closed, the runnable does nothing.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if(PromptManager.dialog != null && PromptManager.dialog.isShowing()){
							PromptManager.closeProgressDialog();
							Toast.makeText(FragmentSetting_TabSys.this, "连接失败 !", Toast.LENGTH_SHORT).show();
							haspost = false;
						}
					}
				}, 15*1000);
			}
		}
	}
	
	boolean haspost = false;

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloaded on every resume, so both the form and the comparison baseline match the stored
		// values when the user returns to the tab.
		wip = application.getWip();
		nip = application.getNip();
		port = String.valueOf(application.getPort());
		networkSwitch = application.isNetworkSwitch();
		Boolean Voice = application.isIsVoice();
		Boolean Vibration = application.isIsVibration();
		Boolean rememberPassword = application.isRememberPassword();
		
		txtWip.setText(wip);
		txtNip.setText(nip);
		txtPort.setText(port);
		if(networkSwitch){
			imgWip.setImageResource(R.drawable.ck_ok);
			imgNip.setImageResource(R.drawable.ck_no);
		}else {
			imgWip.setImageResource(R.drawable.ck_no);
			imgNip.setImageResource(R.drawable.ck_ok);
		}
		
		tbVoice.setChecked(Voice);
		tbVibration.setChecked(Vibration);
		tbRememberPassword.setChecked(rememberPassword);
	}
	
}
