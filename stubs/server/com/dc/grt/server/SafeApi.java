/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the safety centre. Const.USER_SAFE_HOME (the rows and their states), USER_SAFE_SEND_CODE and
 * USER_SAFE_CHECK_CODE (a code to the member's phone, or to the phone being bound),
 * USER_SAFE_UPDATE_PHONE (with the code of the phone being bound and, when the member has a phone,
 * the one sent to it), USER_SAFE_UPDATE_EMAIL, USER_SAFE_DETAILS_PEOPLEINFO and
 * USER_SAFE_UPDATE_PEOPLEINFO (the emergency contact) and USER_SAFE_UPDATE_PASSWORD.
 */
package com.dc.grt.server;

import com.dc.grt.server.State.Account;

import java.util.Random;

import org.json.JSONObject;

class SafeApi
{
	private static final Random RANDOM = new Random();

	/** A handler for the logged-in member the ucode parameter names. */
	abstract static class Logged implements ApiServer.Handler
	{
		private final ApiServer s;

		Logged(ApiServer s)
		{
			this.s = s;
		}

		@Override
		public Object handle(Req r) throws Exception
		{
			Account u = s.state.byUcode(r.p("ucode"));
			if (u == null)
				return ApiServer.reply("1", "请先登录");
			return handle(r, u);
		}

		abstract Object handle(Req r, Account u) throws Exception;
	}

	static void register(final ApiServer s)
	{
		s.route("Api/Safety", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				// Six items: phone, real name (verified by the payment service when the escrow
				// account opens), escrow account, password (always set), e-mail, contact.
				int done = 1 + (u.phone.equals("") ? 0 : 1) + (u.custId == null ? 0 : 2)
						+ (u.email.equals("") ? 0 : 1) + (u.urgentPhone.equals("") ? 0 : 1);
				return ApiServer.reply("0", "获取成功").put("content", new JSONObject().put("user_name", u.userName)
						.put("user_phone", u.phone).put("bank_num", u.bankCard == null ? "0" : "1")
						.put("idcard", u.custId == null ? "" : "1").put("usr_id", u.custId == null ? "" : u.custId)
						.put("user_type", "1").put("user_email", u.email).put("urgent_phone", u.urgentPhone)
						.put("level", done <= 2 ? "低" : done <= 4 ? "中" : "高").put("persent", done * 100 / 6 + "%"));
			}
		});
		s.route("Api/Common/getCode", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				// Without "phone" the code goes to the member's own phone; with it, to the phone
				// being bound, which no account may hold yet.
				String phone = r.params.containsKey("phone") ? r.p("phone") : u.phone;
				if (phone.equals(""))
					return ApiServer.reply("1", "您尚未绑定手机");
				if (r.params.containsKey("phone") && byPhone(s.state, phone) != null)
					return ApiServer.reply("1", "该手机号已被绑定");
				// The code goes by SMS only: the request that needs it sends the one the user typed.
				u.safeCode = String.valueOf(100000 + RANDOM.nextInt(900000));
				u.safeCodePhone = phone;
				if (!r.params.containsKey("phone"))
					u.ownCode = u.safeCode;
				return ApiServer.reply("0", "短信已发送");
			}
		});
		s.route("Api/Common/verifyCode", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				if (u.safeCode == null || !u.safeCode.equals(r.p("verifyCode")))
					return ApiServer.reply("1", "验证码错误");
				return ApiServer.reply("0", "验证成功");
			}
		});
		s.route("Api/Safetyphone/changePhone", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				String phone = r.p("phone_num");
				if (!phone.equals(u.safeCodePhone))
					return ApiServer.reply("1", "请先获取该手机号的验证码");
				if (!r.p("vcode").equals(u.safeCode))
					return ApiServer.reply("1", "验证码错误");
				// A bound phone changes only with the code sent to it (old_vcode).
				if (!u.phone.equals("") && !r.p("old_vcode").equals(u.ownCode))
					return ApiServer.reply("1", "原手机验证码错误");
				if (byPhone(s.state, phone) != null)
					return ApiServer.reply("1", "该手机号已被绑定");
				u.phone = phone;
				u.safeCode = u.safeCodePhone = u.ownCode = null;
				return ApiServer.reply("0", "修改成功");
			}
		});
		s.route("Api/Safetyemail/changeEmail", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				// No mail is sent: the address counts as bound at once.
				String email = r.p("user_email");
				for (Account o : s.state.accounts.values())
					if (o != u && email.equalsIgnoreCase(o.email))
						return ApiServer.reply("1", "该邮箱已被其他账户绑定");
				u.email = email;
				return ApiServer.reply("0", "激活邮件已发送");
			}
		});
		s.route("Api/Safetylinkman", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				return ApiServer.reply("0", "获取成功").put("content", new JSONObject()
						.put("urgent_relation", u.urgentRelation).put("urgent_man", u.urgentMan)
						.put("urgent_phone", u.urgentPhone).put("user_phone", u.phone));
			}
		});
		s.route("Api/Safetylinkman/change", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				if (r.p("urgent_relation").equals(""))
					return ApiServer.reply("1", "请选择与联系人的关系");
				if (r.p("urgent_phone").equals(u.phone))
					return ApiServer.reply("1", "不要填写自己的手机号码");
				u.urgentRelation = r.p("urgent_relation");
				u.urgentMan = r.p("urgent_man");
				u.urgentPhone = r.p("urgent_phone");
				return ApiServer.reply("0", "修改成功");
			}
		});
		s.route("Api/Safetypassword/updatePswFromPhone", new Logged(s)
		{
			@Override
			Object handle(Req r, Account u) throws Exception
			{
				if (!u.password.equals(r.p("user_old_pass")))
					return ApiServer.reply("1", "原密码错误");
				u.password = r.p("user_new_pass");
				return ApiServer.reply("0", "修改成功");
			}
		});
	}

	private static Account byPhone(State st, String phone)
	{
		for (Account u : st.accounts.values())
			if (phone.equals(u.phone))
				return u;
		return null;
	}
}
