package com.photoselector.model;

import java.io.Serializable;

/**
 * 替身（stand-in）：代替 PhotoSelector 库的 PhotoModel，一张选中的图片。
 */
public class PhotoModel implements Serializable {

	private static final long serialVersionUID = 1L;
	private String originalPath;

	public PhotoModel(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getOriginalPath() {
		return originalPath;
	}
}
