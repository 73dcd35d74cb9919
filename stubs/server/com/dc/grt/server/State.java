/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the platform's state in memory, loaded from stubs/server/seed.json (or the file named by the
 * system property grt.seed). Seed keys ending in "_offset" are seconds from the server's start
 * and become the key without the suffix, holding unix seconds. Url fields in the seed are paths
 * relative to the server's root.
 */
package com.dc.grt.server;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class State
{
	/** A user of the platform. */
	public static class Account
	{
		public int uid;
		/** The token the app sends as ucode once logged in. */
		public String ucode;
		public String userName, password, phone, email = "";
		/** The last code sent to the phone to reset the password (USER_FORGET_GET); null: none. */
		public String vcode;
		/** The last safety-centre code (USER_SAFE_SEND_CODE) and the phone it went to; null: none. */
		public String safeCode, safeCodePhone;
		/** The last safety-centre code sent to the member's own phone; null: none. */
		public String ownCode;
		/** The emergency contact (USER_SAFE_UPDATE_PEOPLEINFO): relation, name, phone; "": none. */
		public String urgentRelation = "", urgentMan = "", urgentPhone = "";
		/** Referral code, 5 characters. */
		public String referral;
		/** The referral code of the user who invited this one; null: none. */
		public String referee;
		/** Registration, unix seconds. */
		public long regTime = System.currentTimeMillis() / 1000;
		/** Invitation rewards: "0" in coins, "1" in cash (with exclusive invitations). */
		public String spreadType = "0";
		public String isTest = "0";
		public double balance;
		public int points;
		/** The escrow account at the payment service; null: none (no seeded user has one). */
		public String custId;
		/** The bound bank card; null: none. */
		public String bankName, bankCard;
		/** The days signed in on (USER_SIGN): the times of the sign-ins, unix seconds. */
		public final List<Long> signs = new ArrayList<Long>();
		/** What the member sent through MORE_FEEDBACK, in order. */
		public final List<String> feedbacks = new ArrayList<String>();
		/** Money records (USER_TRANSACTION) and points other than sign-ins (USER_INTEGRAL), oldest first. */
		public final List<Deal> deals = new ArrayList<Deal>(), scores = new ArrayList<Deal>();
		/** Money in the fund (SLB, FUND_READ) and what it has earned so far. */
		public double fund, fundIncome;
		/** When the balance was last refreshed from the payment service (USER_INFO_RE), unix seconds. */
		public long flushTime;
		/** The member's messages (MORE_SEND), oldest first. */
		public final List<Message> messages = new ArrayList<Message>();
	}

	/** One of a member's money records or points changes: what, the signed amount, when. */
	public static class Deal
	{
		public String type;
		public double money;
		public long time;

		public Deal(String type, double money, long time)
		{
			this.type = type;
			this.money = money;
			this.time = time;
		}
	}

	/**
	 * A message to a member. kind (is_bespoke): "0" about a project, "1" about a booking (idorurl:
	 * its id), "2" a web page (idorurl: its url), "3" read in a dialog.
	 */
	public static class Message
	{
		public int id;
		public String kind, idorurl, title, content;
		public long time;
	}

	/** An investment (tender) or a booking (bespoke) of a user in a project. */
	public static class Record
	{
		public String userName;
		public double money;
		public long time;

		public Record(String userName, double money, long time)
		{
			this.userName = userName;
			this.money = money;
			this.time = time;
		}
	}

	/** One instalment of a project's repayment plan. */
	public static class Period
	{
		public int num;
		public long time;
		public double principal, interest;
	}

	/** Where a project stands; the first three only for projects with a booking phase. */
	public enum Phase
	{
		BOOK_WAIT, BOOKING, WAIT_SALE, PRE, RUSH, BIDDING, FULL, REPAYING, FINISHED
	}

	/** A project (borrow), with its booking (bespoke) phase if it has one. Times in unix seconds. */
	public static class Project
	{
		public int id;
		public String name, type, repayType, assureType, describe, risk;
		public double rate, money, minMoney, maxMoney;
		/** Days when repayType is "1", else months. */
		public int duration;
		public boolean recommend;
		/** Sale start and end; fulltime: when it became full, 0 before. */
		public long inittime, expiry, fulltime;
		/** "repaying" or "finished" once the platform has moved it on, else "". */
		public String status = "";
		/** The member who borrows (null: none) and how many instalments they have repaid. */
		public String borrower;
		public int repaid;
		/** Image paths (relative to the server's root) of the project's documents. */
		public final List<String> imgs = new ArrayList<String>();
		public final List<Record> tenders = new ArrayList<Record>();

		/** The booking phase: start and end, and the sale time for users who did not book. */
		public boolean bespoke;
		public long bookStart, bookEnd, publicTime;
		/** "2": the sale time is announced (cards count down to it). */
		public String stat = "1";
		public final List<Record> bespokes = new ArrayList<Record>();

		public double invested()
		{
			return sum(tenders);
		}

		public double booked()
		{
			return sum(bespokes);
		}

		public Phase phase(long now)
		{
			if (status.equals("finished"))
				return Phase.FINISHED;
			if (status.equals("repaying"))
				return Phase.REPAYING;
			if (invested() >= money)
				return Phase.FULL;
			if (bespoke && now < bookStart)
				return Phase.BOOK_WAIT;
			if (bespoke && now < bookEnd)
				return Phase.BOOKING;
			if (now < inittime)
				return bespoke ? Phase.WAIT_SALE : Phase.PRE;
			return now < publicTime ? Phase.RUSH : Phase.BIDDING;
		}

		/** The repayment plan of the whole amount, counted from fulltime (or the sale's end). */
		public List<Period> plan()
		{
			List<Period> plan = new ArrayList<Period>();
			long start = fulltime > 0 ? fulltime : expiry;
			if (repayType.equals("1"))
			{
				Period p = new Period();
				p.num = 1;
				p.time = start + duration * 86400L;
				p.principal = money;
				p.interest = cents(money * rate / 100 * duration / 365);
				plan.add(p);
				return plan;
			}
			double r = rate / 1200, left = money;
			double pay = money * r * Math.pow(1 + r, duration) / (Math.pow(1 + r, duration) - 1);
			Calendar c = Calendar.getInstance();
			for (int i = 1; i <= duration; i++)
			{
				Period p = new Period();
				p.num = i;
				c.setTimeInMillis(start * 1000);
				c.add(Calendar.MONTH, i);
				p.time = c.getTimeInMillis() / 1000;
				p.interest = cents(left * r);
				if (repayType.equals("2"))
					p.principal = i == duration ? cents(left) : cents(pay - left * r);
				else
					p.principal = i == duration ? money : 0;
				left -= p.principal;
				plan.add(p);
			}
			return plan;
		}
	}

	/** The server's start, from which the seed's offsets count. */
	public final long t0 = now();
	/** By user name, in order of registration. */
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final List<Project> projects = new ArrayList<Project>();
	/** When a reader (a member's user name, or "device:" and the device's id) last read a kind
	 * ("infor", "act", "msg"): unix seconds by reader + "/" + kind (SEND_READ). */
	public final Map<String, Long> reads = new LinkedHashMap<String, Long>();
	/** Content as seeded: ads (img, info, url), news and activities (id, title, link, dates, imgs,
	 * content), help categories (id, type_name), help articles (id, parent_id, type_name,
	 * type_content). */
	public final JSONArray ads, news, activities, helpTypes, articles;
	private final Random random = new Random();

	State()
	{
		try
		{
			String file = System.getProperty("grt.seed", "stubs/server/seed.json");
			JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
			offsets(seed);
			JSONArray a = seed.getJSONArray("accounts");
			for (int i = 0; i < a.length(); i++)
			{
				JSONObject o = a.getJSONObject(i);
				Account u = newAccount(o.getString("user_name"), o.getString("password"), o.getString("phone"));
				u.email = o.optString("email");
				u.balance = o.optDouble("balance", 0);
				u.points = o.optInt("points");
			}
			a = seed.getJSONArray("projects");
			for (int i = 0; i < a.length(); i++)
				projects.add(project(a.getJSONObject(i)));
			ads = seed.getJSONArray("ads");
			news = seed.getJSONArray("news");
			activities = seed.getJSONArray("activities");
			helpTypes = seed.getJSONArray("help_types");
			articles = seed.getJSONArray("articles");
		} catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	private Project project(JSONObject o) throws Exception
	{
		Project p = new Project();
		p.id = o.getInt("id");
		p.name = o.getString("borrow_name");
		p.type = o.getString("borrow_type");
		p.rate = o.getDouble("borrow_rate");
		p.duration = o.getInt("borrow_duration");
		p.repayType = o.getString("repay_type");
		p.money = o.getDouble("borrow_money");
		p.minMoney = o.optDouble("min_money", 100);
		p.maxMoney = o.optDouble("max_money", 0);
		p.assureType = o.getString("assure_type");
		p.recommend = o.optBoolean("is_recommend");
		p.describe = o.getString("describe");
		p.risk = o.getString("xmfxbzfa");
		p.inittime = o.getLong("borrow_inittime");
		p.expiry = o.getLong("borrow_expiry");
		p.fulltime = o.optLong("full_time");
		p.status = o.optString("status");
		p.publicTime = p.inittime;
		JSONArray a = o.optJSONArray("imgs");
		for (int i = 0; a != null && i < a.length(); i++)
			p.imgs.add(a.getString(i));
		records(o.optJSONArray("tenders"), p.tenders);
		JSONObject b = o.optJSONObject("bespoke");
		if (b != null)
		{
			p.bespoke = true;
			p.bookStart = b.getLong("start_time");
			p.bookEnd = b.getLong("end_time");
			p.publicTime = b.getLong("bespoke_startime");
			p.stat = b.getString("stat");
			records(b.optJSONArray("bespokes"), p.bespokes);
		}
		return p;
	}

	private static void records(JSONArray a, List<Record> to) throws Exception
	{
		for (int i = 0; a != null && i < a.length(); i++)
		{
			JSONObject o = a.getJSONObject(i);
			to.add(new Record(o.getString("user_name"), o.getDouble("money"), o.getLong("time")));
		}
	}

	/** Turns every "x_offset" (seconds from the start) into "x" (unix seconds), at any depth. */
	private void offsets(Object o) throws Exception
	{
		if (o instanceof JSONArray)
			for (int i = 0; i < ((JSONArray) o).length(); i++)
				offsets(((JSONArray) o).get(i));
		if (!(o instanceof JSONObject))
			return;
		JSONObject j = (JSONObject) o;
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = j.keys(); it.hasNext();)
			keys.add(it.next());
		for (String k : keys)
		{
			if (k.endsWith("_offset"))
				j.put(k.substring(0, k.length() - 7), t0 + j.getLong(k));
			else
				offsets(j.get(k));
		}
	}

	private static double sum(List<Record> records)
	{
		double s = 0;
		for (Record r : records)
			s += r.money;
		return s;
	}

	static double cents(double v)
	{
		return Math.round(v * 100) / 100.0;
	}

	/** The server's clock, unix seconds. */
	public long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	public synchronized Account newAccount(String userName, String password, String phone)
	{
		Account u = new Account();
		u.uid = accounts.size() + 1;
		u.userName = userName;
		u.password = password;
		u.phone = phone;
		u.ucode = token("0123456789abcdef", 32);
		u.referral = token("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 5);
		accounts.put(userName, u);
		return u;
	}

	private String token(String chars, int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(chars.charAt(random.nextInt(chars.length())));
		return sb.toString();
	}

	public synchronized Account account(String userName)
	{
		return accounts.get(userName);
	}

	/** The logged-in user the app names by its ucode parameter, or null. */
	public synchronized Account byUcode(String ucode)
	{
		for (Account u : accounts.values())
			if (u.ucode.equals(ucode))
				return u;
		return null;
	}

	/** The project of that id (as the app sends it), or null. */
	public synchronized Project project(String id)
	{
		for (Project p : projects)
			if (String.valueOf(p.id).equals(id.trim()))
				return p;
		return null;
	}

	// Test-facing: only a test's own call may change these (the payment service's pages do not).

	public synchronized void openEscrow(String userName)
	{
		Account u = account(userName);
		u.custId = "6000" + (100000 + u.uid);
	}

	public synchronized void bindCard(String userName, String bankName, String cardNo)
	{
		Account u = account(userName);
		u.bankName = bankName;
		u.bankCard = cardNo;
	}

	public synchronized void credit(String userName, double money)
	{
		deal(userName, "充值", money);
	}

	/** A money record (e.g. "提现手续费", -2) that changes the balance. */
	public synchronized void deal(String userName, String type, double money)
	{
		Account u = account(userName);
		u.balance += money;
		u.deals.add(new Deal(type, money, now()));
	}

	/** An investment paid from the balance. */
	public synchronized void invest(String userName, String projectId, double money)
	{
		project(projectId).tenders.add(new Record(userName, money, now()));
		deal(userName, "投资", -money);
	}

	/** Points earned (or spent, negative) other than by signing in. */
	public synchronized void score(String userName, String type, int points)
	{
		Account u = account(userName);
		u.points += points;
		u.scores.add(new Deal(type, points, now()));
	}

	/** A message to the member (see Message). */
	public synchronized void message(String userName, String kind, String idorurl, String title, String content)
	{
		Message m = new Message();
		List<Message> to = account(userName).messages;
		m.id = to.size() + 1;
		m.kind = kind;
		m.idorurl = idorurl;
		m.title = title;
		m.content = content;
		m.time = now();
		to.add(m);
	}
}
