package com.cynolia.app.util;

import com.google.gson.Gson;
import com.cynolia.app.AppInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络请求帮助类
 * 
 * Every call returns the reply body as it came, or null on a failure status or an exception.
 * With the cookie flag the session is sent as the Cookie header.
 */
public class HttpHelper {

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * GET请求
	 */
	public static String Get(String url) {
		return Request(url, "GET", null, null, false);
	}

	/**
	 * GET请求，参数加在url之后
	 */
	public static String Get(String url, Map<String, String> params) {
		String query = Encode(params);
		if (query.length() > 0) {
			url = url + (url.contains("?") ? "&" : "?") + query;
		}
		return Get(url);
	}

	/**
	 * POST请求，无内容
	 */
	public static String Post(String url) {
		return Post(url, "", false);
	}

	/**
	 * POST请求，无内容，cookie为true时带上用户cookie
	 */
	public static String Post(String url, boolean cookie) {
		return Post(url, "", cookie);
	}

	/**
	 * POST请求，内容原样发送
	 */
	public static String Post(String url, String body) {
		return Post(url, body, false);
	}

	/**
	 * POST请求，内容原样发送，cookie为true时带上用户cookie
	 */
	public static String Post(String url, String body, boolean cookie) {
		return Request(url, "POST", body, "application/x-www-form-urlencoded; charset=UTF-8", cookie);
	}

	/**
	 * POST请求，表单参数
	 */
	public static String Post(String url, Map<String, String> params) {
		return Post(url, Encode(params));
	}

	/**
	 * POST请求，对象以json发送
	 */
	public static String Post(String url, Object obj) {
		return Request(url, "POST", new Gson().toJson(obj), "application/json; charset=UTF-8", false);
	}

	private static String Encode(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(Helper.URLEncoder(entry.getKey())).append('=')
						.append(Helper.URLEncoder(entry.getValue() == null ? "" : entry.getValue()));
			}
		}
		return sb.toString();
	}

	private static String Request(String url, String method, String body, String type, boolean cookie) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method);
			if (cookie) {
				conn.setRequestProperty("Cookie", AppInfo.USER_COOKIE);
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
