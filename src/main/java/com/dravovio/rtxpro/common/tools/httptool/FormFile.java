/*
 * Describes one file part of a multipart upload: the File that supplies the bytes, the filename
 * and content type written into the part headers, and the form field name. The fields are set only
 * in the constructor, and SocketHttpRequester.post reads all four.
 */
package com.dravovio.rtxpro.common.tools.httptool;

import java.io.File;

/**
 * 表单中上传的文件
 */
public class FormFile {

	private String filename; // 文件名
	private File file; // 文件
	private String parameterName; // 表单字段名
	private String contentType; // 内容类型

	public FormFile(String filename, File file, String parameterName, String contentType) {
		this.filename = filename;
		this.file = file;
		this.parameterName = parameterName;
		this.contentType = contentType;
	}

	public String getFilename() {
		return filename;
	}

	public File getFile() {
		return file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public String getContentType() {
		return contentType;
	}
}
