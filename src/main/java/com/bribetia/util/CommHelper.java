/*
 * Regex helpers for HTML that contains img tags. They split content into alternating text and tag
 * pieces, prefix relative image sources with a base, and extract a tag's src.
 */
package com.bribetia.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommHelper {

	/**
	 * 按img标签把内容切开：文字和img标签交替
	 */
	public static String[] decodeHtml(String content) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<img [^>]*>").matcher(content);
		int start = 0;
		while (m.find()) {
			// Empty text before a tag or between adjacent tags is skipped. For example, "a<img
			// x>b" gives ["a", "<img x>", "b"], while "<img x>" alone gives one piece.
			if (m.start() > start) {
				list.add(content.substring(start, m.start()));
			}
			list.add(m.group());
			start = m.end();
		}
		if (start < content.length()) {
			list.add(content.substring(start));
		}
		return list.toArray(new String[list.size()]);
	}

	/**
	 * img的相对地址前加上base
	 */
	public static String parseImgUrl(String content, String base) {
		// The lookahead leaves http and https sources unchanged, and quoteReplacement keeps any $
		// or backslash in base literal. For example, with base B, src='p.jpg' becomes
		// src='Bp.jpg'.
		return content.replaceAll("(<img [^>]*?src=[\"'])(?!https?://)", "$1" + Matcher.quoteReplacement(base));
	}

	/**
	 * 取img标签的src
	 */
	public static String transImgfile(String img) {
		Matcher m = Pattern.compile("src=[\"']([^\"']*)").matcher(img);
		// Returns an empty string when the tag has no quoted src.
		return m.find() ? m.group(1) : "";
	}
}
