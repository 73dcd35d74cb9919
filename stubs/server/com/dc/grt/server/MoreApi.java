/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the discover tab. Const.MORE_NEWS (ActMoreNews) and Const.MORE_ACT (ActMoreAct), paged, with the
 * pages their rows link to; Const.MORE_FEEDBACK (ActMoreFeedback); Const.SEND_UNREAD (ActHome's
 * and FmUser's unread counts) and Const.SEND_READ (ActHome: marks one kind read).
 */
package com.dc.grt.server;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Message;
import com.dc.grt.server.State.Phase;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import org.json.JSONArray;
import org.json.JSONObject;

class MoreApi
{
	/** Rows of one page of the news and activities lists. */
	static final int PAGE = 10;

	static void register(final ApiServer s)
	{
		s.route("Api/infor/readInfor", list(s.state.news));
		s.route("Api/activity/readActivity", list(s.state.activities));
		s.route("M/news/detail", detail(s.state.news));
		s.route("M/activity/detail", detail(s.state.activities));
		s.route("Api/Feedback/feedBack", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = s.state.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				u.feedbacks.add(r.p("content"));
				return ApiServer.reply("0", "感谢您的反馈");
			}
		});
		s.route("api/member/messageread", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				// The member's bookings, loans not yet repaid and messages since the last read.
				Account u = s.state.byUcode(r.p("ucode"));
				String reader = reader(u, r);
				int order = 0, borrow = 0, msg = 0;
				if (u != null)
				{
					for (Project p : s.state.projects)
					{
						for (Record b : p.bespokes)
							if (b.userName.equals(u.userName))
								order++;
						if (u.userName.equals(p.borrower) && p.phase(s.state.now()) != Phase.FINISHED)
							borrow++;
					}
					for (Message m : u.messages)
						if (m.time > read(s.state, reader, "msg"))
							msg++;
				}
				JSONObject info = new JSONObject().put("isorder", order).put("ismsg", msg)
						.put("isinfor", unread(s.state.news, read(s.state, reader, "infor")))
						.put("isact", unread(s.state.activities, read(s.state, reader, "act")))
						.put("borrow", borrow);
				return ApiServer.reply("0", "获取成功").put("info", info);
			}
		});
		s.route("api/member/updateDates", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				s.state.reads.put(reader(s.state.byUcode(r.p("ucode")), r) + "/" + r.p("type"), s.state.now());
				return ApiServer.reply("0", "更新成功");
			}
		});
	}

	/** Who reads: the member when logged in, else the device. */
	static String reader(Account u, Req r)
	{
		return u != null ? u.userName : "device:" + r.p("mid");
	}

	/** When the reader last read that kind, unix seconds; 0: never. */
	static long read(State st, String reader, String kind)
	{
		Long t = st.reads.get(reader + "/" + kind);
		return t == null ? 0 : t;
	}

	/** The items dated after the last read. */
	static int unread(JSONArray items, long read) throws Exception
	{
		int n = 0;
		for (int i = 0; i < items.length(); i++)
			if (items.getJSONObject(i).getLong("dates") > read)
				n++;
		return n;
	}

	/** Page p (from 1) of the items, newest (last seeded) first; past the last page an empty array. */
	static ApiServer.Handler list(final JSONArray items)
	{
		return new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				JSONArray a = new JSONArray();
				int from = (r.i("p", 1) - 1) * PAGE;
				for (int i = items.length() - 1 - from; i >= 0 && a.length() < PAGE; i--)
				{
					JSONObject o = items.getJSONObject(i);
					a.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("title"))
							.put("link", r.base + o.getString("link")).put("dates", String.valueOf(o.getLong("dates")))
							.put("imgs", r.base + o.getString("imgs")).put("content", o.getString("content")));
				}
				return ApiServer.reply("0", "获取成功").put("result", a);
			}
		};
	}

	/** The page a row links to: the item's title and content. */
	static ApiServer.Handler detail(final JSONArray items)
	{
		return new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				for (int i = 0; i < items.length(); i++)
				{
					JSONObject o = items.getJSONObject(i);
					if (o.getString("id").equals(r.p("id")))
						return "<html><head><meta charset=\"utf-8\"></head><body><h3>" + o.getString("title") + "</h3><p>"
								+ o.getString("content") + "</p></body></html>";
				}
				return "<html><head><meta charset=\"utf-8\"></head><body>内容不存在</body></html>";
			}
		};
	}
}
