/*
 * Lists a directory on external storage in this ListView and moves through directories on tap.
 * refresh rebuilds the shared list of name/path/img maps that the adapter reads, then notifies the
 * adapter. onItemClick enters a folder and reports flag 1, or reports flag 0 for a file, with path
 * and name in a Bundle.
 */
package com.dravovio.rtxpro.ui.myview;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dravovio.rtxpro.R;
import com.dravovio.rtxpro.ui.adapter.ChooseFileAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 浏览存储卡的文件夹和文件。点文件夹进入并回调flag 1，点文件回调flag 0；bundle中有"path"和"name"。
 * 存储卡根目录的路径以"/"结尾，子目录中列表前两项为"/"（回到根目录）和".."（上一层）。
 */
public class FileSelectView extends ListView implements AdapterView.OnItemClickListener {

	/**
	 * 选择的回调
	 */
	public interface CallbackBundle {
		void callback(Bundle bundle, int flag);
	}

	private CallbackBundle callback;
	/**
	 * The trailing slash affects only the stored root text; isRoot compares File objects, and File
	 * drops the trailing separator.
	 */
	private String root = Environment.getExternalStorageDirectory().getPath() + "/";
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public FileSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdapter(new ChooseFileAdapter(list, context));
		setOnItemClickListener(this);
		refresh(root);
	}

	public void setCallback(CallbackBundle callback) {
		this.callback = callback;
	}

	/** 列出一个目录 */
	private void refresh(String path) {
		list.clear();
		if (!isRoot(path)) {
			String parent = new File(path).getParent();
			list.add(item("/", root, R.drawable.file_select_folder));
			// From a first-level folder the parent is the root, so ".." gets the same root path as
			// "/".
			list.add(item("..", isRoot(parent) ? root : parent, R.drawable.file_select_folder));
		}
		// listFiles gives null for an unreadable path or a non-directory; the list then holds only
		// the navigation entries, or nothing at the root.
		File[] files = new File(path).listFiles();
		if (files != null) {
			// 文件夹在前，同类按名称
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					// Directories come before files, then names are compared ignoring case; a
					// folder "b" and a file "A" order as b, then A.
					if (a.isDirectory() != b.isDirectory()) {
						return a.isDirectory() ? -1 : 1;
					}
					return a.getName().compareToIgnoreCase(b.getName());
				}
			});
			for (File f : files) {
				list.add(item(f.getName(), f.getPath(),
						f.isDirectory() ? R.drawable.file_select_folder : R.drawable.file_select_file));
			}
		}
		((ChooseFileAdapter) getAdapter()).notifyDataSetChanged();
	}

	private boolean isRoot(String path) {
		return new File(path).equals(new File(root));
	}

	private Map<String, Object> item(String name, String path, int img) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name", name);
		map.put("path", path);
		map.put("img", img);
		return map;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map<String, Object> map = list.get(position);
		String path = (String) map.get("path");
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		bundle.putString("name", (String) map.get("name"));
		if (new File(path).isDirectory()) {
			refresh(path);
			// refresh runs before the callback, so the list already shows the new folder when flag
			// 1 is reported.
			callback.callback(bundle, 1);
		} else {
			callback.callback(bundle, 0);
		}
	}
}
