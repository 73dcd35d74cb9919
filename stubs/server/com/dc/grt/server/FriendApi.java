/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * withdrawal and invitations. Const.BANK_INFO (ActUserTake's bank card), Const.USER_FRIENDS
 * (ActUserFriends and ActUserFriendsList: the member's invitees and rewards) and Const.CHECK_PHONE
 * (ActUserFriendsDetails: whether a phone may still be invited). The QR image is ApiServer's.
 */
package com.dc.grt.server;

import static com.dc.grt.server.ApiServer.money;
import static com.dc.grt.server.ApiServer.num;

import com.dc.grt.server.State.Account;
import com.dc.grt.server.State.Project;
import com.dc.grt.server.State.Record;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

class FriendApi
{
	/** The reward on what an invitee invested: in cash (spreadType "1"), or coins per 100 yuan. */
	static final double RATE = 0.01;
	static final double COIN_PER = 100;

	static void register(final ApiServer s)
	{
		s.route("api/huifu/bankinformation", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = s.state.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				if (u.bankCard == null)
					return ApiServer.reply("1", "您尚未绑定银行卡");
				String card = u.bankCard;
				return ApiServer.reply("0", "获取成功").put("info", new JSONObject().put("bankname", u.bankName)
						.put("cardnumber", card.substring(0, 4) + "******" + card.substring(card.length() - 4))
						.put("imgurl", r.base + "assets/up/bank/" + URLEncoder.encode(u.bankName, StandardCharsets.UTF_8) + ".png"));
			}
		});
		s.route("Api/Memberspread/spread", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				Account u = s.state.byUcode(r.p("ucode"));
				if (u == null)
					return ApiServer.reply("1", "请先登录");
				boolean coins = u.spreadType.equals("0");
				JSONArray rows = new JSONArray();
				double award = 0;
				int invested = 0;
				for (Account f : s.state.accounts.values())
				{
					if (!u.referral.equals(f.referee))
						continue;
					double tender = 0;
					for (Project p : s.state.projects)
						for (Record t : p.tenders)
							if (t.userName.equals(f.userName))
								tender += t.money;
					double cash = State.cents(tender * RATE);
					int coin = (int) (tender / COIN_PER);
					award += coins ? coin : cash;
					if (tender > 0)
						invested++;
					rows.put(new JSONObject().put("user_name", f.userName).put("reg_time", String.valueOf(f.regTime))
							.put("tender_money", money(tender)).put("money", money(cash)).put("fcoin", String.valueOf(coin)));
				}
				// The app puts the invitation code after url and urlz.
				JSONObject info = new JSONObject().put("inviteCode", u.referral)
						.put("myaward", coins ? num(award) : money(award)).put("count", String.valueOf(rows.length()))
						.put("investNum", String.valueOf(invested)).put("user_phone", u.phone)
						.put("usable_money", money(u.balance)).put("url", r.base + "M/home/reg?code=")
						.put("urlz", r.base + "M/home/reg?z=1&code=").put("result", rows);
				return ApiServer.reply("0", "获取成功").put("type", u.spreadType).put("info", info);
			}
		});
		s.route("Api/Member/isphone", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				for (Account u : s.state.accounts.values())
					if (r.p("phone").equals(u.phone))
						return ApiServer.reply("1", "该手机号码已注册");
				return ApiServer.reply("0", "该手机号码可以邀请");
			}
		});
	}
}
