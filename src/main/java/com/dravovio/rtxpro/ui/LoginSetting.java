/*
 * Settings screen that loads two server addresses, a port, which address is selected, and the
 * voice, vibration and remember-password switches from the application object. The user can edit
 * them, and the submit row saves them back. networkSwitch records the choice: true checks txtWip's
 * image, false checks txtNip's, and tapping either image flips it. Touching the background or the
 * scroll view hides the keyboard.
 */
package com.dravovio.rtxpro.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;

public class LoginSetting extends BaseActivity implements View.OnTouchListener {
	ToggleButton tbVoice, tbVibration,tbRememberPassword;
	RelativeLayout  screen, rlKeepSet;
	ScrollView sv;
	EditText txtWip, txtNip,txtPort;
	/**
	 * true selects txtWip's address and false selects txtNip's. It is changed only by setIP and
	 * saved only by keepSetting.
	 */
	Boolean networkSwitch;
	ImageView imgWip, imgNip;

	View.OnClickListener click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Both images call setIP, which flips the choice rather than selecting the tapped one.
			// Tapping the already checked image therefore moves the check to the other.
			case R.id.setting_ip_ckImg:
				setIP();
				break;
			case R.id.setting_nip_ckImg:
				setIP();
				break;
			case R.id.screen:
				hideSoftInputView();
				break;
			case R.id.setting_layout_submit:
				keepSetting();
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
		this.setContentView(R.layout.login_setting);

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
		
		rlKeepSet = (RelativeLayout) this.findViewById(R.id.setting_layout_submit);
		rlKeepSet.setOnClickListener(click);

		screen = (RelativeLayout) this.findViewById(R.id.screen);
		sv = (ScrollView) this.findViewById(R.id.sv);
		screen.setOnClickListener(click);
		sv.setOnTouchListener(this);

		String wip = application.getWip();
		String nip = application.getNip();
		application.getIpnow();
		// The stored port is an int and is shown as its decimal text.
		String port = String.valueOf(application.getPort());
		networkSwitch = application.isNetworkSwitch();
		Boolean Voice = application.isIsVoice();
		Boolean Vibration = application.isIsVibration();
		Boolean rememberPassword = application.isRememberPassword();

		txtWip.setText(wip);
		txtNip.setText(nip);
		txtPort.setText(port);
		// Images start in the state matching the saved choice, so setIP's flip keeps them
		// consistent.
		if (networkSwitch) {
			imgWip.setImageResource(R.drawable.ck_ok);
			imgNip.setImageResource(R.drawable.ck_no);
		} else {
			imgWip.setImageResource(R.drawable.ck_no);
			imgNip.setImageResource(R.drawable.ck_ok);
		}

		tbVoice.setChecked(Voice);
		tbVibration.setChecked(Vibration);
		tbRememberPassword.setChecked(rememberPassword);
	}

	/**
	 * Flag and images change together, so what is shown is what keepSetting will store.
	 */
	private void setIP() {
		if (networkSwitch) {
			imgWip.setImageResource(R.drawable.ck_no);
			imgNip.setImageResource(R.drawable.ck_ok);
			networkSwitch = false;
		} else {
			imgWip.setImageResource(R.drawable.ck_ok);
			imgNip.setImageResource(R.drawable.ck_no);
			networkSwitch = true;
		}
	}

	private void keepSetting() {
		// These three switches are stored before the port is checked. They stay saved even when a
		// rejected port keeps the screen open.
		application.setEditVoice(tbVoice.isChecked());
		application.setEditVibration(tbVibration.isChecked());
		application.setEditRememberPassword(tbRememberPassword.isChecked());
		String wip = txtWip.getText().toString().trim();
		String nip = txtNip.getText().toString().trim();
		String port = txtPort.getText().toString().trim();
		if (!port.matches("\\d{1,5}")) { // empty or no number: stays open to be put right
			Toast.makeText(LoginSetting.this, "请输入正确的端口号", Toast.LENGTH_SHORT).show();
			return;
		}
		// The pattern admits only 1 to 5 digits, so parseInt cannot throw. For example, "8080" and
		// "99999" pass, while "80a" and "123456" are rejected.
		application.setNetworkSwitch(networkSwitch, wip, nip, Integer.parseInt(port));
		// Clears the connection flag after saving; Login.submit sends nothing while isConn reports
		// false.
		application.setConn(false);
		LoginSetting.this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hideSoftInputView();
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Hides the keyboard only when a view has focus, because its window token is needed.
	 */
	public void hideSoftInputView() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
		if (getCurrentFocus() != null)
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
