package com.photoselector.util;

import android.app.Activity;
import android.content.Intent;

/**
 * 替身（stand-in）：代替 PhotoSelector 库的 CommonUtils，只有 Chat 调用的 launchActivityForResult。
 */
public class CommonUtils {

	public static void launchActivityForResult(Activity activity, Class<?> cls, int requestCode) {
		activity.startActivityForResult(new Intent(activity, cls), requestCode);
	}
}
