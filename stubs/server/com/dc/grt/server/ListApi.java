/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the member's lists. Const.USER_INFO and USER_INFO_RE (the assets of ActUserMoneyDetails and
 * UserInfoDialog), USER_INVEST_HOLD and USER_PLAN (ActUserFund "投资管理", ActUserPlan),
 * BORROW_LIST and BORROW_RETURN (ActUserFund "借款管理"), USER_ORDER (ActUserOrder) and its rules
 * page, USER_INTEGRAL (ActUserIntegral) and its rules page USER_INTEGRAL_RULE, USER_TRANSACTION
 * (ActUserBusiness), FUND_READ (ActUserAssetsFund) and MORE_SEND (ActMoreSend).
 * Investors are paid each instalment on its date (UserApi.duein); a borrower's instalments count
 * as repaid up to Project.repaid, and those past their date after that are overdue.
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;
import static com.dc.grt.server.ApiServer.num;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Deal;
import com.dc.grt.server.State.Message;
import com.dc.grt.server.State.Period;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ListApi
{
	/** Rows of one page of each list. */
	static final int PAGE = 10;
	/** The fund's yearly yield. */
	static final double FUND_RATE = 0.04;
	/** The fine of an overdue instalment: this part of its amount per day. */
	static final double FINE = 0.0005;
	/** A holding's state by its project's phase. */
	static final String[] HOLD = { "", "", "", "", "投资中", "投资中", "满标中", "回款中", "已回款" };

	static void register(final ApiServer s)
	{
		ApiServer.Handler h = new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				State st = s.state;
				Account u = st.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				JSONObject ok = ApiServer.reply("0", "获取成功");
				switch (r.path)
				{
				case "api/member/refreshmoney":
					// The balance is the payment service's: a refresh takes it again, noting when.
					u.flushTime = st.now();
					return assets(st, u);
				case "api/member/myassets":
					return assets(st, u);
				case "api/memberinvest/tenderinfo":
					return ok.put("content", page(holds(st, u), r));
				case "api/membercapital/plan":
					return ok.put("info", page(plan(st, u), r));
				case "api/borrow/borrowing":
					return ok.put("info", page(borrows(st, u, false), r));
				case "api/borrow/repaying":
					return ok.put("result", page(borrows(st, u, true), r));
				case "api/order":
					return ok.put("result", new JSONObject().put("list", page(orders(st, u), r)));
				case "api/memberintegral":
					return ok.put("content", points(st, u));
				case "api/membercapital/detail":
					List<JSONObject> rows = new ArrayList<JSONObject>();
					for (int i = u.deals.size() - 1; i >= 0; i--)
					{
						Deal d = u.deals.get(i);
						rows.add(new JSONObject().put("type", d.type).put("money", (d.money < 0 ? "" : "+") + money(d.money))
								.put("add_time", String.valueOf(d.time)));
					}
					return ok.put("result", page(rows, r));
				case "api/fund":
					return ok.put("result", new JSONObject().put("money", money(u.fund))
							.put("yesterday", money(u.fund * FUND_RATE / 365)).put("total", money(u.fundIncome)));
				default:
					return messages(u, r);
				}
			}
		};
		for (String path : new String[] { "Api/member/myassets", "Api/member/refreshmoney", "Api/MemberInvest/tenderInfo",
				"Api/Membercapital/plan", "Api/Borrow/Borrowing", "Api/Borrow/repaying", "Api/Order", "Api/Memberintegral",
				"Api/Membercapital/detail", "api/Fund", "Api/Message" })
			s.route(path, h);
		s.route("api/index/yuyueguize", rules("预约规则", "预约期内可按起投金额预约项目，预约用户在正式发售前优先投标；发售后未投标的预约自动失效。"));
		s.route("Api/index/inte", rules("积分规则", "每日签到获得" + UserApi.SIGN_POINTS + "积分，每天限签到一次。"));
	}

	static ApiServer.Handler rules(final String title, final String text)
	{
		return new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r)
			{
				return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
			}
		};
	}

	/** Page p (or "page"), from 1, of the rows; past the last page an empty array. */
	static JSONArray page(List<JSONObject> rows, Req r)
	{
		JSONArray a = new JSONArray();
		for (int i = (Math.max(r.i("p", r.i("page", 1)), 1) - 1) * PAGE; i < rows.size() && a.length() < PAGE; i++)
			a.put(rows.get(i));
		return a;
	}

	/** Sorts the rows by a field holding unix seconds (or a date): dir 1 ascending, -1 descending. */
	static List<JSONObject> sort(List<JSONObject> rows, final String key, final int dir)
	{
		Collections.sort(rows, new Comparator<JSONObject>()
		{
			@Override
			public int compare(JSONObject a, JSONObject b)
			{
				return dir * a.optString(key).compareTo(b.optString(key));
			}
		});
		return rows;
	}

	/** The fields of a project that every row shows. */
	static JSONObject project(Project p) throws Exception
	{
		return new JSONObject().put("borrow_name", p.name).put("borrow_type", p.type).put("borrow_rate", num(p.rate))
				.put("borrow_duration", String.valueOf(p.duration)).put("repay_type", p.repayType);
	}

	static double mine(List<Record> records, Account u)
	{
		double s = 0;
		for (Record t : records)
			if (t.userName.equals(u.userName))
				s += t.money;
		return s;
	}

	/** The five amounts of the pie (and UserInfoDialog's figures). */
	static JSONObject assets(State st, Account u) throws Exception
	{
		long now = st.now();
		double[] d = UserApi.duein(st, u, now);
		double invested = 0, earned = 0, borrowing = 0, fee = 0, award = 0;
		int coin = 0;
		for (Project p : st.projects)
		{
			double mine = mine(p.tenders, u);
			Phase ph = p.phase(now);
			invested += mine;
			for (Period pe : p.plan())
			{
				if (ph == Phase.FINISHED || ph == Phase.REPAYING && pe.time <= now)
					earned += pe.interest * mine / p.money;
				if (u.userName.equals(p.borrower) && ph == Phase.REPAYING && pe.num > p.repaid)
					borrowing += pe.principal + pe.interest;
			}
		}
		for (Deal x : u.deals)
			if (x.type.contains("费"))
				fee -= x.money;
		// Invitation rewards, as FriendApi counts them: coins or cash on what the invitees invested.
		for (Account f : st.accounts.values())
			if (u.referral.equals(f.referee))
			{
				double t = 0;
				for (Project p : st.projects)
					t += mine(p.tenders, f);
				if (u.spreadType.equals("0"))
					coin += (int) (t / FriendApi.COIN_PER);
				else
					award += State.cents(t * FriendApi.RATE);
			}
		JSONObject info = new JSONObject().put("moneyinterest", money(earned)).put("total_invested", money(invested))
				.put("duein_capital", money(d[0])).put("duein_income", money(d[1])).put("usable_money", money(u.balance))
				.put("freeze_money", money(d[2])).put("slb_money", money(u.fund)).put("borrowing", money(borrowing))
				.put("money", money(fee)).put("money_award", money(award)).put("coin", String.valueOf(coin))
				// Withdrawals go through the payment service, which never pays here: none is on its way.
				.put("cash", money(0)).put("total_money", money(d[0] + d[1] - borrowing + u.balance + d[2] + u.fund))
				.put("flushMoneyTime", String.valueOf(u.flushTime));
		return ApiServer.reply("0", "获取成功").put("info", info);
	}

	/** The member's investments, newest first. */
	static List<JSONObject> holds(State st, Account u) throws Exception
	{
		long now = st.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Project p : st.projects)
			for (int i = 0; i < p.tenders.size(); i++)
			{
				Record t = p.tenders.get(i);
				if (t.userName.equals(u.userName))
					rows.add(project(p).put("id", p.id + "-" + (i + 1)).put("borrow_id", String.valueOf(p.id))
							.put("tender_time", String.valueOf(t.time)).put("tender_money", money(t.money))
							.put("borrow_status", HOLD[p.phase(now).ordinal()]));
			}
		return sort(rows, "tender_time", -1);
	}

	/** Each investment's share of the instalments to come of full and repaying projects, soonest first. */
	static List<JSONObject> plan(State st, Account u) throws Exception
	{
		long now = st.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Project p : st.projects)
		{
			Phase ph = p.phase(now);
			if (ph != Phase.FULL && ph != Phase.REPAYING)
				continue;
			List<Period> plan = p.plan();
			for (Record t : p.tenders)
				for (Period pe : plan)
					if (t.userName.equals(u.userName) && pe.time > now)
						rows.add(project(p).put("id", String.valueOf(p.id)).put("date", String.valueOf(pe.time))
								.put("period", String.valueOf(pe.num)).put("total_period", String.valueOf(plan.size()))
								.put("tender_money", money((pe.principal + pe.interest) * t.money / p.money)));
		}
		return sort(rows, "date", 1);
	}

	/**
	 * The member's loans, newest first: all of them, or (plans) those repaying or repaid, each with
	 * its instalments (status "1" repaid) and what is owed, repaid and overdue.
	 */
	static List<JSONObject> borrows(State st, Account u, boolean plans) throws Exception
	{
		long now = st.now();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int k = st.projects.size() - 1; k >= 0; k--)
		{
			Project p = st.projects.get(k);
			Phase ph = p.phase(now);
			if (!u.userName.equals(p.borrower))
				continue;
			if (!plans)
			{
				rows.add(project(p).put("id", String.valueOf(p.id)).put("borrow_inittime", String.valueOf(p.inittime))
						.put("borrow_money", money(p.money)).put("borrow_status", ProApi.text(ph)));
				continue;
			}
			if (ph != Phase.REPAYING && ph != Phase.FINISHED)
				continue;
			List<Period> plan = p.plan();
			JSONArray info = new JSONArray();
			double owed = 0, paid = 0, late = 0;
			int count = 0;
			for (Period pe : plan)
			{
				double amount = pe.principal + pe.interest;
				boolean done = ph == Phase.FINISHED || pe.num <= p.repaid, overdue = !done && pe.time < now;
				double fine = overdue ? State.cents(amount * FINE * ((now - pe.time) / 86400 + 1)) : 0;
				if (done)
					paid += amount;
				else
					owed += amount;
				if (overdue)
				{
					count++;
					late += amount + fine;
				}
				info.put(project(p).put("period", String.valueOf(pe.num)).put("total_period", String.valueOf(plan.size()))
						.put("status", done ? "1" : "0").put("is_overdue", overdue ? "1" : "0")
						.put("borrow_money", money(p.money)).put("fine", money(fine)).put("repayed_fine", money(0))
						.put("alreadyMoney", money(done ? amount : 0)).put("noMoney", money(amount))
						.put("date", String.valueOf(pe.time)).put("yuqi", money(amount + fine))
						.put("rid", String.valueOf(p.id * 100 + pe.num)));
			}
			rows.add(project(p).put("borrow_id", String.valueOf(p.id)).put("nnum", money(owed)).put("ynum", money(paid))
					.put("yuqi", money(late)).put("count", String.valueOf(count)).put("info", info));
		}
		return rows;
	}

	/**
	 * The member's bookings, newest first. borrow_struts: "1" booked (the sale has not begun), "4"
	 * on sale and not invested yet, "2" invested, "3" the sale is over without an investment; url
	 * "2" once the sale has begun (the row then opens the project).
	 */
	static List<JSONObject> orders(State st, Account u) throws Exception
	{
		long now = st.now();
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Project p : st.projects)
			for (Record b : p.bespokes)
				if (b.userName.equals(u.userName))
				{
					Phase ph = p.phase(now);
					boolean sale = ph.compareTo(Phase.WAIT_SALE) > 0;
					String struts = !sale ? "1" : mine(p.tenders, u) > 0 ? "2" : ph.compareTo(Phase.BIDDING) <= 0 ? "4" : "3";
					rows.add(project(p).put("borrow_id", String.valueOf(p.id)).put("bespoke_money", money(b.money))
							.put("borrow_struts", struts).put("bespoke_time", time.format(b.time * 1000))
							.put("url", sale ? "2" : "1"));
				}
		return sort(rows, "bespoke_time", -1);
	}

	/** The total, whether signed in today, and the log (sign-ins and the rest), newest first. */
	static JSONObject points(State st, Account u) throws Exception
	{
		List<Deal> log = new ArrayList<Deal>();
		for (Long t : u.signs)
			log.add(new Deal("签到", UserApi.SIGN_POINTS, t));
		log.addAll(u.scores);
		Collections.sort(log, new Comparator<Deal>()
		{
			@Override
			public int compare(Deal a, Deal b)
			{
				return Long.compare(a.time, b.time);
			}
		});
		JSONArray a = new JSONArray();
		double total = u.points;
		for (int i = log.size() - 1; i >= 0; i--)
		{
			Deal d = log.get(i);
			a.put(new JSONObject().put("add_time", String.valueOf(d.time)).put("type", d.type)
					.put("affect_score", num(d.money)).put("new_score", num(total)));
			total -= d.money;
		}
		return new JSONObject().put("score", String.valueOf(u.points))
				.put("type", UserApi.signedOn(u, st.now()) ? "1" : "0").put("list", a);
	}

	/** A page of the messages, newest first; code "2" when it reaches the last one. */
	static JSONObject messages(Account u, Req r) throws Exception
	{
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = u.messages.size() - 1; i >= 0; i--)
		{
			Message m = u.messages.get(i);
			rows.add(new JSONObject().put("id", String.valueOf(m.id)).put("is_bespoke", m.kind).put("idorurl", m.idorurl)
					.put("msg_title", m.title).put("msg_content", m.content).put("uid", String.valueOf(u.uid))
					.put("date_time", String.valueOf(m.time)).put("type", String.valueOf(Integer.parseInt(m.kind) + 1)));
		}
		boolean last = Math.max(r.i("p", 1), 1) * PAGE >= rows.size();
		return ApiServer.reply(last ? "2" : "0", last ? "没有更多消息了" : "获取成功").put("messagesInfo", page(rows, r));
	}
}
