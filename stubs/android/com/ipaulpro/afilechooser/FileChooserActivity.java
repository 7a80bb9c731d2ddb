package com.ipaulpro.afilechooser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dravovio.rtxpro.ui.ChatFile;

import java.io.File;

/**
 * 替身（stand-in）：代替 aFileChooser 库（一个 Android 库工程，无处可取）的选文件界面。
 * 借用本应用的 ChatFile（FileSelectView 浏览存储卡）；选中文件后以 RESULT_OK 结束，data 为该文件的 Uri。
 */
public class FileChooserActivity extends ChatFile {

	@Override
	public void callback(Bundle bundle, int flag) {
		if (flag == 0) {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(bundle.getString("path")))));
			finish();
		} else {
			super.callback(bundle, flag);
		}
	}
}
