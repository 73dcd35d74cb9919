/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * accounts. Const.USER_LOGIN (by user name or phone), Const.USER_REG, and the forgotten password:
 * Const.USER_FORGET_GET (sends a code to the phone), Const.USER_FORGET_UPDATE (sets the new
 * password with that code) and Const.USER_FORGET_EMAIL (mails a reset link; its code is "status").
 */
package com.dc.grt.server;

import com.dc.grt.server.State.Account;

import java.util.Random;

import org.json.JSONObject;

class AccountApi
{
	private static final Random RANDOM = new Random();

	static void register(final ApiServer s)
	{
		s.route("Api/Common/login", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = find(s.state, r.p("user_name"));
				if (u == null || !u.password.equals(r.p("user_pass")))
					return ApiServer.reply("1", "用户名或密码错误");
				return ApiServer.reply("0", "登录成功").put("ucode", u.ucode).put("uid", String.valueOf(u.uid))
						.put("u_is_test", u.isTest);
			}
		});
		s.route("Api/Common/register", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				if (s.state.account(r.p("user_name")) != null)
					return ApiServer.reply("1", "该用户名已被注册");
				String referee = r.p("referee");
				if (!referee.equals("") && byReferral(s.state, referee) == null)
					return ApiServer.reply("1", "邀请码不存在");
				Account u = s.state.newAccount(r.p("user_name"), r.p("user_pass"), "");
				if (!referee.equals(""))
					u.referee = referee;
				return ApiServer.reply("0", "注册成功").put("ucode", u.ucode).put("uid", String.valueOf(u.uid));
			}
		});
		s.route("Api/Getpass/getCode", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = byPhone(s.state, r.p("user_phone"));
				if (u == null)
					return ApiServer.reply("1", "该手机号尚未注册");
				// The code goes by SMS only: USER_FORGET_UPDATE checks the one the user typed.
				u.vcode = String.valueOf(100000 + RANDOM.nextInt(900000));
				return ApiServer.reply("0", "短信已发送");
			}
		});
		s.route("Api/Getpass/newPass", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = byPhone(s.state, r.p("user_phone"));
				if (u == null || u.vcode == null || !u.vcode.equals(r.p("vcode")))
					return ApiServer.reply("1", "验证码错误");
				if (u.password.equals(r.p("pwd")))
					return ApiServer.reply("1", "您输入的密码与旧密码相同");
				u.password = r.p("pwd");
				u.vcode = null;
				return ApiServer.reply("0", "密码修改成功");
			}
		});
		s.route("Api/Common/getPassByEmail", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				String email = r.p("email");
				for (Account u : s.state.accounts.values())
					if (!email.equals("") && email.equalsIgnoreCase(u.email))
						return new JSONObject().put("status", "0").put("message", "邮件已发送");
				return new JSONObject().put("status", "2").put("message", "该邮箱没有绑定帐号");
			}
		});
	}

	/** The account of that user name, else of that phone, or null. */
	private static Account find(State st, String name)
	{
		Account u = st.account(name);
		return u != null ? u : byPhone(st, name);
	}

	private static Account byPhone(State st, String phone)
	{
		for (Account u : st.accounts.values())
			if (!phone.equals("") && phone.equals(u.phone))
				return u;
		return null;
	}

	private static Account byReferral(State st, String code)
	{
		for (Account u : st.accounts.values())
			if (code.equals(u.referral))
				return u;
		return null;
	}
}
