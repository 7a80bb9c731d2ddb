/*
 * Holds an application's display name, icon Drawable and package name through paired setters and
 * getters; nothing is checked, so each may be null.
 */
package com.dravovio.rtxpro.common.tools;

import android.graphics.drawable.Drawable;

public class AppInfoData {
	private String name;
	private Drawable icon;
	private String pkgName;

	public void setAppname(String appnm) {
		name = appnm;
	}

	public String getAppname() {
		return name;
	}

	public void setAppicon(Drawable ico) {
		icon = ico;
	}

	public Drawable getAppicon() {
		return icon;
	}

	public void setApppackage(String pkg) {
		pkgName = pkg;
	}

	public String getApppackage() {
		return pkgName;
	}
}
