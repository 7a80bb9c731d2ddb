/*
 * Sends a multipart/form-data POST over a plain Socket and reports whether the status line says
 * 200. The body is built in three pieces: a text head holding every parameter part plus the file
 * part's headers, the file bytes streamed from disk, and the closing boundary. Because the head
 * and end pieces are byte arrays, Content-Length can be worked out from them and the file length
 * before anything is written.
 */
package com.dravovio.rtxpro.common.tools.httptool;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * 通过Socket发送HTTP请求
 */
public class SocketHttpRequester {

	private static final String BOUNDARY = "---------------------------7da2137580612"; // 数据分隔线

	/**
	 * 以 multipart/form-data 方式 POST 文本参数和一个文件，服务器返回200时为true
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			text.append("--").append(BOUNDARY).append("\r\n");
			text.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n");
			text.append(entry.getValue()).append("\r\n");
		}
		text.append("--").append(BOUNDARY).append("\r\n");
		text.append("Content-Disposition: form-data; name=\"").append(file.getParameterName())
				.append("\"; filename=\"").append(file.getFilename()).append("\"\r\n");
		text.append("Content-Type: ").append(file.getContentType()).append("\r\n\r\n");
		byte[] head = text.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		// Content-Length counts bytes, not characters, which is why head and end are encoded as
		// UTF-8 before their lengths are added.
		long length = head.length + file.getFile().length() + end.length;

		URL url = new URL(path);
		// A URL without an explicit port uses 80.
		int port = url.getPort() == -1 ? 80 : url.getPort();
		Socket socket = new Socket(url.getHost(), port);
		try {
			OutputStream out = socket.getOutputStream();
			// url.getFile() returns the query string along with the path, so both go into the
			// request line.
			String request = "POST " + url.getFile() + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + ":" + port + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + BOUNDARY + "\r\n"
					+ "Content-Length: " + length + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			InputStream in = new FileInputStream(file.getFile());
			try {
				byte[] buffer = new byte[8 * 1024];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			out.write(end);
			out.flush();
			// 状态行如 "HTTP/1.1 200 OK"
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String status = reader.readLine();
			// Example: "HTTP/1.1 200 OK" splits into ["HTTP/1.1", "200", "OK"], so index 1 is the
			// status code. Only the first response line is read.
			return status != null && status.split(" ")[1].equals("200");
		} finally {
			socket.close();
		}
	}
}
