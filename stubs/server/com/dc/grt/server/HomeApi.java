/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the home area. Const.HOME_AD (FmHome's banner), Const.HOME_DATA (BaseFragment's platform
 * figures) and Const.HOME_INDEX (FmHome's featured bookings and projects).
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Period;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeApi
{
	static void register(final ApiServer s)
	{
		s.route("Api/index/ad", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				// img is relative: FmHome puts Const.DOMAIN before it.
				JSONArray a = new JSONArray();
				for (int i = 0; i < s.state.ads.length(); i++)
				{
					JSONObject ad = s.state.ads.getJSONObject(i);
					String url = ad.getString("url");
					a.put(new JSONObject().put("img", ad.getString("img")).put("info", ad.getString("info"))
							.put("url", url.equals("") ? "" : r.base + url));
				}
				return ApiServer.reply("0", "获取成功").put("content", a);
			}
		});
		s.route("api/Index/addata", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				// Members, all money invested, and the interest repaid so far.
				long now = s.state.now();
				double invest = 0, income = 0;
				for (Project p : s.state.projects)
				{
					for (Record t : p.tenders)
						invest += t.money;
					Phase ph = p.phase(now);
					if (ph == Phase.REPAYING || ph == Phase.FINISHED)
						for (Period pe : p.plan())
							if (ph == Phase.FINISHED || pe.time <= now)
								income += pe.interest;
				}
				return ApiServer.reply("0", "获取成功").put("info",
						new JSONObject().put("number", String.valueOf(s.state.accounts.size()))
								.put("invest", money(invest)).put("income", money(income)));
			}
		});
		s.route("Api/index", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				// The recommended projects: those with a booking phase, and the others.
				long now = s.state.now();
				Account u = s.state.byUcode(r.p("ucode"));
				JSONArray bespoke = new JSONArray(), borrow = new JSONArray();
				for (Project p : ProApi.sorted(s.state))
					if (p.recommend)
						(p.bespoke ? bespoke : borrow).put(ProApi.card(p, u, now));
				// servertime: unix seconds, which FmHome subtracts from the device's.
				return ApiServer.reply("0", "获取成功").put("servertime", String.valueOf(now))
						.put("listTBespoke", bespoke).put("listTBorrow", borrow);
			}
		});
	}
}
