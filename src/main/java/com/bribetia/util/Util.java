package com.bribetia.util;

import android.app.Activity;
import android.view.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {

	/**
	 * 把\\uXXXX转成字符
	 */
	public static String decodeUnicode(String str) {
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * 宽度设为屏幕宽度/n，返回设置的宽度
	 */
	public static int changeViewWithWindowWidth(Activity act, View view, double n, int... ids) {
		// The division happens first and the cast truncates the result, so a 1080-pixel screen
		// with n 3 gives 360. Each id must resolve under view and already have layout params, or a
		// NullPointerException is thrown.
		int width = (int) (act.getWindowManager().getDefaultDisplay().getWidth() / n);
		for (int id : ids) {
			View v = view.findViewById(id);
			v.getLayoutParams().width = width;
			v.requestLayout();
		}
		return width;
	}

	public static void changeViewWithWindowWidth(Activity act, double n, int... ids) {
		// Looks the ids up in the whole window through its decor view.
		changeViewWithWindowWidth(act, act.getWindow().getDecorView(), n, ids);
	}

	/**
	 * 高度设为屏幕高度/n
	 */
	public static void changeViewWithWindowHeight(Activity act, View view, double n, int... ids) {
		// For example, a 1920-pixel screen with n 4 gives a height of 480 for every listed view.
		int height = (int) (act.getWindowManager().getDefaultDisplay().getHeight() / n);
		for (int id : ids) {
			changeViewWithWindowHeight(view, height, id);
		}
	}

	public static void changeViewWithWindowHeight(Activity act, double n, int... ids) {
		changeViewWithWindowHeight(act, act.getWindow().getDecorView(), n, ids);
	}

	/**
	 * 高度设为height
	 */
	public static void changeViewWithWindowHeight(View view, double height, int id) {
		View v = view.findViewById(id);
		v.getLayoutParams().height = (int) height;
		v.requestLayout();
	}

	public static boolean isMobile(String phone) {
		// Requires exactly 11 digits: a 1, then a digit from 3 to 9, then nine more. "13912345678"
		// passes, and "12345678901" fails on its second digit.
		return phone.matches("^1[3-9]\\d{9}$");
	}
}
