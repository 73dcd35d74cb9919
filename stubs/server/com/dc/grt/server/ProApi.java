/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the projects area. Const.PRO_LIST (FmPro), Const.PRO_DETAILS and Const.PRO_ORDER_DETAILS
 * (ActProDetails), and the project's description page ActProDetails shows in its WebView.
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;
import static com.dc.grt.server.ApiServer.num;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Period;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ProApi
{
	/** Rows of one page of the project list. */
	static final int PAGE = 10;

	static void register(final ApiServer s)
	{
		s.route("Api/invest/projectlist", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return list(s.state, r);
			}
		});
		s.route("Api/invest/detail", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return detail(s.state, r, false);
			}
		});
		s.route("Api/bespoke/detail", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return detail(s.state, r, true);
			}
		});
		s.route("Api/Feedback/projectDetails", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				return page(s.state, r);
			}
		});
	}

	/** The status number of a phase: 1 before the sale, 2 on sale, 4 full, 6 repaying, 7 repaid. */
	static String code(Phase ph)
	{
		return new String[] { "1", "1", "1", "1", "2", "2", "4", "6", "7" }[ph.ordinal()];
	}

	/** The status text of a phase, as the cards show it (split after two characters). */
	static String text(Phase ph)
	{
		return new String[] { "预约未开始", "预约中", "等待发售", "即将发售", "抢购中", "投标中", "投标结束", "还款中", "还款完成" }[ph
				.ordinal()];
	}

	/** All projects, open ones first (phase order), then newest first. */
	static List<Project> sorted(State st)
	{
		final long now = st.now();
		List<Project> l = new ArrayList<Project>(st.projects);
		Collections.sort(l, new Comparator<Project>()
		{
			@Override
			public int compare(Project a, Project b)
			{
				int c = a.phase(now).compareTo(b.phase(now));
				return c != 0 ? c : b.id - a.id;
			}
		});
		return l;
	}

	private static int people(List<Record> records)
	{
		Set<String> names = new HashSet<String>();
		for (Record r : records)
			names.add(r.userName);
		return names.size();
	}

	private static double of(List<Record> records, Account u)
	{
		double s = 0;
		for (Record r : records)
			if (u != null && r.userName.equals(u.userName))
				s += r.money;
		return s;
	}

	/** A project's card, the fields FmHome (listTBespoke, listTBorrow) and FmPro read. */
	static JSONObject card(Project p, Account u, long now) throws Exception
	{
		Phase ph = p.phase(now);
		String bes = p.bespoke ? "1" : "0";
		return new JSONObject().put("id", String.valueOf(p.id)).put("borrow_name", p.name)
				.put("borrow_type", p.type).put("borrow_rate", num(p.rate))
				.put("borrow_duration", String.valueOf(p.duration)).put("repay_type", p.repayType)
				.put("borrow_money", money(p.money)).put("already_money", money(p.invested()))
				.put("already_money_", money(p.booked())).put("investAmount", money(p.invested()))
				.put("investNum", String.valueOf(people(p.tenders)))
				.put("nums", String.valueOf(people(p.bespokes))).put("borrow_status", code(ph))
				.put("bor_status", code(ph)).put("borrow_struts", text(ph))
				// struts "1": the card opens the booking's details, "0" the project's.
				.put("struts", ph.compareTo(Phase.WAIT_SALE) <= 0 ? "1" : "0").put("stat", p.stat)
				.put("start_time", String.valueOf(p.bookStart)).put("end_time", String.valueOf(p.bookEnd))
				.put("borrow_inittime", String.valueOf(p.inittime))
				.put("bespoke_startime", String.valueOf(p.publicTime)).put("is_bespoke", bes).put("is_bes", bes)
				.put("is_recommend", p.recommend ? "1" : "0")
				.put("is_order", u == null ? "" : of(p.bespokes, u) > 0 ? "1" : "0");
	}

	/** FmPro: state, duetime and income are the chosen items' indexes (0: any), p the page. */
	static JSONObject list(State st, Req r) throws Exception
	{
		int state = r.i("state", 0), due = r.i("duetime", 0), income = r.i("income", 0), page = r.i("p", 1);
		double[] months = { 0, 3, 6, 9, 12, Double.MAX_VALUE };
		double[] rates = { 0, 9, 10, 11, 12, Double.MAX_VALUE };
		long now = st.now();
		Account u = st.byUcode(r.p("ucode"));
		JSONArray rows = new JSONArray();
		int n = 0;
		for (Project p : sorted(st))
		{
			Phase ph = p.phase(now);
			double m = p.repayType.equals("1") ? p.duration / 30.0 : p.duration;
			if (state == 1 && ph != Phase.RUSH && ph != Phase.BIDDING || state == 2 && ph != Phase.FULL
					|| state == 3 && ph != Phase.REPAYING || state == 4 && ph != Phase.FINISHED
					|| state == 5 && ph.compareTo(Phase.WAIT_SALE) > 0)
				continue;
			if (due > 0 && (m <= months[due - 1] || m > months[due]))
				continue;
			if (income > 0 && (p.rate < rates[income - 1] || p.rate >= rates[income]))
				continue;
			if (n++ / PAGE == page - 1)
				rows.put(card(p, u, now));
		}
		return ApiServer.reply("0", "获取成功").put("result", rows.length() == 0 ? "null" : rows);
	}

	/** ActProDetails: a project (booking false, type "1") or its booking phase (type "0"). */
	static JSONObject detail(State st, Req r, boolean booking) throws Exception
	{
		Project p = st.project(r.p("id"));
		if (p == null || booking && !p.bespoke)
			return ApiServer.reply("1", "项目不存在");
		Account u = st.byUcode(r.p("ucode"));
		long now = st.now();
		Phase ph = p.phase(now);
		double done = booking ? p.booked() : p.invested();
		String status;
		if (booking)
		{
			if (ph == Phase.BOOK_WAIT)
				status = "距预约开始";
			else if (ph != Phase.BOOKING)
				status = "预约已结束";
			else if (of(p.bespokes, u) > 0)
				status = "已预约";
			else if (done >= p.money)
				status = "预约已满";
			else
				status = "我要预约";
		} else
		{
			if (ph.compareTo(Phase.PRE) <= 0)
				status = "距正式发售";
			else if (ph == Phase.FULL)
				status = "已满标";
			else if (ph == Phase.REPAYING)
				status = "还款中，投标已结束";
			else if (ph == Phase.FINISHED)
				status = "已还款完成";
			else if (u == null)
				status = "请登录后投标";
			else if (u.custId == null)
				status = "请先开通托管账户";
			else
				status = "我要投标";
		}
		JSONObject o = ApiServer.reply("0", "获取成功").put("borrwoId", String.valueOf(p.id))
				.put("borrow_type", p.type).put("borrow_name", p.name).put("borrow_rate", num(p.rate))
				.put("borrow_status", code(ph)).put("borrow_duration", String.valueOf(p.duration))
				.put("borrow_money", money(p.money)).put("progress", money(done / p.money * 100))
				.put("assure_type", p.assureType).put("repay_type", p.repayType)
				.put("need", money(Math.max(0, p.money - done)))
				.put("nums", String.valueOf(people(booking ? p.bespokes : p.tenders)))
				.put("already_money", money(done)).put("bespoke_money", money(of(p.bespokes, u)))
				.put("isOrder", booking || of(p.bespokes, u) > 0 ? "1" : "0")
				.put("bespoke_startime", String.valueOf(p.publicTime)).put("min_money", money(p.minMoney))
				.put("max_money", money(p.maxMoney)).put("status", status)
				.put("borrow_inittime", String.valueOf(p.inittime))
				.put("borrow_expiry", String.valueOf(p.expiry)).put("start_time", String.valueOf(p.bookStart))
				.put("end_time", String.valueOf(p.bookEnd)).put("interest_", "满标当日计息")
				.put("describe", p.describe).put("xmfxbzfa", p.risk).put("filepath", "");
		if (u != null && u.custId != null)
			o.put("accountInfo", new JSONObject().put("usable_money", money(u.balance)).put("usr_cust_id", u.custId));
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		List<Period> plan = p.plan();
		if (p.repayType.equals("1"))
		{
			Period one = plan.get(0);
			String t = day.format(one.time * 1000);
			o.put("repayPlan", new JSONObject()
					.put("1", new JSONObject().put("repay_time", t).put("repay_type", "本金").put("repay_money", money(one.principal)))
					.put("0", new JSONObject().put("repay_time", t).put("repay_type", "利息").put("repay_money", money(one.interest))));
		} else
		{
			JSONArray a = new JSONArray();
			for (Period pe : plan)
				a.put(new JSONObject().put("repay_time", day.format(pe.time * 1000)).put("num", String.valueOf(pe.num))
						.put("repay_principal", money(pe.principal)).put("repay_interest", money(pe.interest)));
			o.put("repayPlan", a).put("count", String.valueOf(plan.size()));
		}
		JSONArray records = new JSONArray();
		List<Record> from = booking ? p.bespokes : p.tenders;
		for (int i = from.size() - 1; i >= 0; i--)
			records.put(new JSONObject().put(booking ? "bespoke_time" : "tender_time", String.valueOf(from.get(i).time))
					.put("user_name", from.get(i).userName)
					.put(booking ? "bespoke_money" : "tender_money", money(from.get(i).money)));
		o.put(booking ? "bespokeInfo" : "tenderInfo", records);
		JSONArray imgs = new JSONArray();
		for (String img : p.imgs)
			imgs.put(new JSONObject().put("url", r.base + img));
		return o.put("list", imgs);
	}

	/** The description page; its image links carry "index=n", which opens ActProDetails' viewer. */
	static String page(State st, Req r)
	{
		Project p = st.project(r.p("id"));
		if (p == null)
			return "<html><body>项目不存在</body></html>";
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><h3>" + p.name
				+ "</h3><p>" + p.describe + "</p><p>" + p.risk + "</p><p>");
		for (int i = 0; i < p.imgs.size(); i++)
			sb.append("<a href=\"" + r.base + "Api/Feedback/projectDetails?id=" + p.id + "&index=" + (i + 1)
					+ "\"><img src=\"" + r.base + p.imgs.get(i) + "\" width=\"80\"></a> ");
		return sb.append("</p></body></html>").toString();
	}
}
