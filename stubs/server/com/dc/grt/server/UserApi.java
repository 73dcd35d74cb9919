/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the member's home. Const.USER_HOME (FmUser's account home) and Const.USER_SIGN (the daily
 * sign-in of FmUser and ActUserIntegral).
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Period;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

class UserApi
{
	/** Points a sign-in earns. */
	static final int SIGN_POINTS = 5;
	/** Points from which each VIP level (2 to 6) starts; below the first: level 1. */
	static final int[] LEVELS = { 100, 300, 1000, 3000, 10000 };

	static void register(final ApiServer s)
	{
		s.route("Api/member/index", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = s.state.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				long now = s.state.now();
				double[] d = duein(s.state, u, now);
				int level = 1;
				while (level <= LEVELS.length && u.points >= LEVELS[level - 1])
					level++;
				int bookings = 0;
				for (Project p : s.state.projects)
					for (Record b : p.bespokes)
						if (b.userName.equals(u.userName))
							bookings++;
				// The total and the borrowing as the assets page (ListApi) counts them.
				JSONObject assets = ListApi.assets(s.state, u).getJSONObject("info");
				JSONObject c = new JSONObject().put("user_name", u.userName).put("vip_level", String.valueOf(level))
						.put("usable_money", money(u.balance)).put("duein_capital", money(d[0]))
						.put("duein_income", money(d[1])).put("total_money", assets.getString("total_money"))
						.put("Borrowing", assets.getString("borrowing")).put("sign", signedOn(u, now))
						.put("exist_huifu", u.custId == null ? "0" : "1").put("exist_card", u.bankCard == null ? "0" : "1")
						.put("bank_num", u.bankCard == null ? "" : u.bankCard);
				return ApiServer.reply("0", "获取成功").put("content", c)
						.put("money_order", new JSONArray().put(new JSONObject().put("ecount", String.valueOf(bookings))));
			}
		});
		s.route("Api/Memberintegral/sign", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				// The app takes "1" as signed in, any other code as refused.
				Account u = s.state.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("-1", "请先登录");
				long now = s.state.now();
				if (signedOn(u, now))
					return ApiServer.reply("2", "今天已经签到，不能重复签到！");
				u.signs.add(now);
				u.points += SIGN_POINTS;
				return ApiServer.reply("1", "签到成功，获得" + SIGN_POINTS + "积分");
			}
		});
	}

	/** Whether the member has signed in on the day of that time. */
	static boolean signedOn(Account u, long time)
	{
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		for (Long t : u.signs)
			if (day.format(t * 1000).equals(day.format(time * 1000)))
				return true;
		return false;
	}

	/**
	 * The member's share of what its investments still bring: the capital and interest of the
	 * instalments to come of full and repaying projects, and the money frozen in projects still
	 * on sale.
	 */
	static double[] duein(State st, Account u, long now)
	{
		double[] d = new double[3];
		for (Project p : st.projects)
		{
			double mine = 0;
			for (Record t : p.tenders)
				if (t.userName.equals(u.userName))
					mine += t.money;
			Phase ph = p.phase(now);
			if (mine == 0 || ph == Phase.FINISHED)
				continue;
			if (ph != Phase.FULL && ph != Phase.REPAYING)
			{
				d[2] += mine;
				continue;
			}
			for (Period pe : p.plan())
				if (pe.time > now)
				{
					d[0] += pe.principal * mine / p.money;
					d[1] += pe.interest * mine / p.money;
				}
		}
		return d;
	}
}
