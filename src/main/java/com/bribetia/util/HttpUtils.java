/*
 * Appends URL-encoded query parameters to a url.
 */
package com.bribetia.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

	/**
	 * 把参数拼到url后面
	 */
	public static String getUrl(Map<String, Object> params, String url) {
		StringBuilder sb = new StringBuilder(url);
		try {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// The first parameter gets "?" unless the url already contains one, and each later
				// parameter gets "&". For example, url "u" with a=1 and b="x y" gives
				// "u?a=1&b=x+y", in the map's iteration order.
				sb.append(sb.indexOf("?") == -1 ? "?" : "&");
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
