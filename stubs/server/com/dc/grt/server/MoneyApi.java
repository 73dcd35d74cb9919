/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * investing and booking from ActProDetails' PayDialog. Const.PRO_PAY_ALLIN (the all-in amount),
 * Const.PRO_PAY_SUMBIT (checks the tender, then answers with the payment service's stand-in page:
 * nothing is invested) and Const.PRO_ORDER_SUMBIT (records a booking; its code is under "response").
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import org.json.JSONObject;

class MoneyApi
{
	static void register(final ApiServer s)
	{
		s.route("Api/Tinvest/fullyinvested", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = s.state.byUcode(r.p("ucode"));
				Project p = s.state.project(r.p("id"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				if (p == null)
					return ApiServer.reply("1", "项目不存在");
				// The smaller of the balance and what the project still needs.
				double all = Math.min(u.balance, p.money - p.invested());
				return ApiServer.reply("0", "获取成功").put("content", money(all));
			}
		});
		s.route("Api/Tinvest/initiativeTender", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return tender(s.state, r);
			}
		});
		s.route("Api/bespoke/bespokeDo", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return book(s.state, r);
			}
		});
	}

	/** A tender that passes every check gets the payment service's page; nothing is invested. */
	static Object tender(State st, Req r) throws Exception
	{
		Account u = st.byUcode(r.p("ucode"));
		Project p = st.project(r.p("borrowId"));
		if (u == null)
			return ApiServer.reply("1", "请先登录");
		if (p == null)
			return ApiServer.reply("1", "项目不存在");
		Phase ph = p.phase(st.now());
		if (ph != Phase.RUSH && ph != Phase.BIDDING)
			return ApiServer.reply("1", "该项目当前不可投标");
		if (ph == Phase.RUSH && !booked(p, u))
			return ApiServer.reply("1", "正式发售前仅限预约用户投标");
		if (u.custId == null)
			return ApiServer.reply("9", "尚未开通汇付天下账号");
		double m;
		try
		{
			m = Double.parseDouble(r.p("borrowMoney"));
		} catch (NumberFormatException e)
		{
			return ApiServer.reply("1", "投资金额有误");
		}
		if (m < p.minMoney)
			return ApiServer.reply("1", "最小投资金额为" + money(p.minMoney) + "元");
		if (p.maxMoney > 0 && m > p.maxMoney)
			return ApiServer.reply("1", "最大投资金额为" + money(p.maxMoney) + "元");
		if (m > p.money - p.invested())
			return ApiServer.reply("1", "投资金额超过剩余可投金额" + money(p.money - p.invested()) + "元");
		if (m > u.balance)
			return ApiServer.reply("2", "余额不足请先充值");
		return PayApi.PAGE;
	}

	private static boolean booked(Project p, Account u)
	{
		for (Record b : p.bespokes)
			if (b.userName.equals(u.userName))
				return true;
		return false;
	}

	/** Records a booking while the booking phase is open and the amount fits what is left. */
	static JSONObject book(State st, Req r) throws Exception
	{
		Account u = st.byUcode(r.p("ucode"));
		Project p = st.project(r.p("borrowId"));
		if (u == null)
			return answer("1", "请先登录");
		if (p == null || !p.bespoke)
			return answer("1", "预约项目不存在");
		if (p.phase(st.now()) != Phase.BOOKING)
			return answer("1", "当前不在预约时间内");
		double m;
		try
		{
			m = Double.parseDouble(r.p("bespokeMoney"));
		} catch (NumberFormatException e)
		{
			return answer("1", "预约金额有误");
		}
		double left = p.money - p.booked();
		if (m < p.minMoney)
			return answer("1", "最小预约金额为" + money(p.minMoney) + "元");
		if (m > left)
			return answer("1", "预约金额超过剩余可预约金额" + money(left) + "元");
		p.bespokes.add(new Record(u.userName, m, st.now()));
		return answer("0", "预约成功");
	}

	/** The booking reply: its code is under "response", not "response_code". */
	private static JSONObject answer(String code, String desc) throws Exception
	{
		return new JSONObject().put("response", code).put("response_desc", desc);
	}
}
