/*
 * Lets the user browse for a file with FileSelectView and returns the chosen path to the caller.
 * The view reports through callback: flag 0 means a file was picked and is sent back as the
 * filePath result. Any other flag means the browser moved into a directory, which is shown in the
 * title.
 */
package com.dravovio.rtxpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.base.BaseActivity;
import com.dravovio.rtxpro.common.tools.LogUtil;
import com.dravovio.rtxpro.ui.myview.FileSelectView;

public class ChatFile extends BaseActivity implements FileSelectView.CallbackBundle{
	private Intent intent;
	TextView mTvTitle;
	// 调试Log
	private static final String LOGTAG = LogUtil.makeLogTag(ChatFile.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.chat_file);
		 final FileSelectView fileSelectView = (FileSelectView) findViewById(R.id.fsv);
		 mTvTitle = (TextView) findViewById(R.id.title_text);
		 fileSelectView.setCallback(this);
		
		ImageView title_back = (ImageView)findViewById(R.id.title_back);
		title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatFile.this.finish();
			}
		});
	}

	@Override
	public void callback(Bundle bundle, int flag) {
		String filepath = bundle.getString("path");
		bundle.getString("name");
		Log.i(LOGTAG, filepath);
		if(flag == 0){
			intent = new Intent();
			intent.putExtra("filePath", filepath);
			setResult(RESULT_OK, intent);
			finish();
		}else{
			// Keeps the text after the last slash, so /sdcard/Download gives Download. A path
			// ending in a slash, such as /, gives an empty string and the 根目录 label.
			String path = filepath.substring(filepath.lastIndexOf("/") + 1);
			if (path.equals("")) {
				path = "根目录";
			}
			mTvTitle.setText(path);
		}
	}

	

}
