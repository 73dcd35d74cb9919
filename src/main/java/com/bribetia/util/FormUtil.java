/*
 * Form validators that return the string SUCCESS when a check passes and an empty string when it
 * fails, so callers compare the result with SUCCESS. The regex checks compile their pattern on
 * each call; the length and match checks need no pattern. isChinese, pwdIsTrue and affirmPwd are
 * instance methods and need a FormUtil object.
 */
package com.bribetia.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormUtil {
	public static final String SUCCESS = "true";
	public static String isPhoneNum(String phoneNumber) {
		String result = "";
		if ("".equals(phoneNumber)) {
			return result;
		} else {
			String regex = "";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(phoneNumber);
			if (matcher.matches()) {
				result = SUCCESS;
			}
			return result;
		}
	}

	public static String isEmail(String email) {
		String result = "";
		if ("".equals(email)) {
			return result;
		} else {
			String regex = "";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(email);
			if (matcher.matches()) {
				result = SUCCESS;
			}
			return result;
		}
	}

	public String isChinese(String str) {
		String result = "";
		if ("".equals(str)) {
			return result;
		} else {
			String regex = "";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(str);
			if (matcher.matches()) {
				result = SUCCESS;
			}
			return result;
		}
	}

	public static String regulations(String str) {
		String result = "";
		if (!"".equals(str)) {
			String regex = "";
			Pattern p = Pattern.compile(regex);
			Matcher matcher = p.matcher(str);
			if (matcher.matches()) {
				result = SUCCESS;
			}
		}
		return result;
	}

	/**
	 * Passes only lengths from 6 to 20 inclusive; e.g. 5 characters fails and 20 passes.
	 */
	public String pwdIsTrue(String password) {
		String result = "";
		if ("".equals(password)) {
			return result;
		} else if (password.length() > 5 &&
				password.length() < 21) 
		{
			result = SUCCESS;
			return result;
		}else {
			return result;
		}
		
	}
	/**
	 * equals is called on password, so password must be non-null; a null affirm gives no match.
	 */
	public String affirmPwd(String password,String affirm) {
			String result = "";
			if(password.equals(affirm)) {
				result = SUCCESS;
				return result;
			}else {
				return result;
			}
			
		}
}
