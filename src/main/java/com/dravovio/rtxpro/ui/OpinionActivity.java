/*
 * Feedback screen with a back image, a send label and a text box; the back image's click closes
 * the screen.
 */
package com.dravovio.rtxpro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;

/**
 * 意见反馈
 */
public class OpinionActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackImg;
	private TextView mSendTv;
	private EditText mOpinionEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion);
		initView();
	}

	private void initView() {
		mBackImg = (ImageView) findViewById(R.id.opinion_back);
		mSendTv = (TextView) findViewById(R.id.opinion_send);
		mOpinionEt = (EditText) findViewById(R.id.opinion_edit);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; setOnClickListener replaces any earlier listener, so each view
		// keeps a single one.
		initEvent();
	}

	private void initEvent() {
		mBackImg.setOnClickListener(this);
		mSendTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart by id; an id with no case falls to default and nothing happens.
		switch (v.getId()) {
		case R.id.opinion_back:
			finish();
			break;
		default:
			break;
		}
	}

}
