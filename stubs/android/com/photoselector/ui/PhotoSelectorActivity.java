package com.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.photoselector.model.PhotoModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 替身（stand-in）：代替 PhotoSelector 库（一个 Android 库工程，无处可取）的选图界面。
 * 列出存储卡上的图片文件；点一张即以 RESULT_OK 结束，extra "photos" 为含这张图的 PhotoModel 列表。
 */
public class PhotoSelectorActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String[] imagesType = { ".png", ".gif", ".jpg", ".bmp", ".jpeg" };
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findImages(Environment.getExternalStorageDirectory());
		Collections.sort(paths);
		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	private void findImages(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				findImages(f);
			} else {
				String name = f.getName().toLowerCase();
				for (String ext : imagesType) {
					if (name.endsWith(ext)) {
						paths.add(f.getPath());
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
		photos.add(new PhotoModel(paths.get(position)));
		setResult(RESULT_OK, new Intent().putExtra("photos", photos));
		finish();
	}
}
