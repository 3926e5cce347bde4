/*
 * Performs blocking HTTP GET, form POST and file download over HttpURLConnection, each opened with
 * the shared timeouts and disconnected in a finally block. Response bodies are read wholly into
 * memory and decoded as UTF-8, and getParams builds the URL-encoded form body that doPost sends.
 */
package cn.com.renrovan.base.util;

import cn.com.renrovan.Constant;
import cn.com.renrovan.beans.Param;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpUtils {

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
		conn.setReadTimeout(Constant.SOCKET_TIMEOUT);
		return conn;
	}

	/**
	 * Reads to the end of the stream, closes it and returns all bytes, so the whole body stays in
	 * memory.
	 */
	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	public static String doGet(String url) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			return new String(read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/** 表单提交 */
	public static String doPost(String url, String body) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			conn.setRequestMethod("POST");
			// setDoOutput must come before getOutputStream, and the body is written and closed
			// before the response is read.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			return new String(read(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static String getParams(List<Param> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Param p : params) {
			if (sb.length() > 0) sb.append('&');
			// Example: (a, 1) and (b, null) give a=1&b=, because a null value becomes an empty
			// one.
			sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** 下载文件 */
	public static void download(String url, File to) throws Exception {
		HttpURLConnection conn = open(url);
		try {
			// The body is read fully before the file is opened, so a failed read leaves any
			// existing file untouched.
			byte[] data = read(conn.getInputStream());
			to.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(to);
			out.write(data);
			out.close();
		} finally {
			conn.disconnect();
		}
	}
}
