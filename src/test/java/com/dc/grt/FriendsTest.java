/*
 * Drives the withdrawal screen (ActUserTake) and the invite-friends screens against the shared
 * ApiServer state. Each test makes a fresh server account with login(), which also writes that
 * account's name and ucode into the app's Member, so the screens' requests are answered for it.
 * invitee() links a second account to the first through referee = referral and adds a 1500 tender
 * on project 17; undo() takes it back in a finally block, because the project is shared with every
 * other test. Screens are started directly or from the intent the previous screen fired (next()),
 * and waitFor idles the main looper until the server's replies have filled the views.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActUserFriends;
import com.dc.grt.act.ActUserFriendsDetails;
import com.dc.grt.act.ActUserFriendsList;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.act.ActUserTake;
import com.dc.grt.act.ActUserTakeCont;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Withdrawal (ActUserTake), and inviting friends: rewards, invitees, QR codes and sharing. */
public class FriendsTest extends AppTest {

	/**
	 * Const.isopen and Const.isbingbank are static, so a value of "1" set by one test would carry
	 * into the next; rewardsListAndWithdrawChecks relies on both starting at "0".
	 */
	@Before
	public void reset() {
		Const.isopen = "0";
		Const.isbingbank = "0";
	}

	/**
	 * Builds an 11-digit number from "137" and the last 8 digits of System.nanoTime(), so it
	 * varies from call to call; e.g. nanoTime 123456789012345 gives "13789012345".
	 */
	private static String phone() {
		String n = String.valueOf(System.nanoTime());
		return "137" + n.substring(n.length() - 8);
	}

	/** A fresh user on the server, logged in on the app. */
	private static State.Account login() {
		// The nanoTime suffix keeps user names apart on a server state that all tests share.
		String name = "f" + System.nanoTime();
		State.Account u = server.state.newAccount(name, "123456", phone());
		// The screens take the logged-in user from the application's Member, and the ucode set
		// here is what ends up in their request and page URLs (see the ucode asserts below).
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUsername(name);
		m.setUserid(u.ucode);
		app.setMember(m);
		return u;
	}

	/** A friend u invited, who invested 1500 in project 17 (taken back by undo). */
	private static State.Account invitee(State.Account u) {
		State.Account f = server.state.newAccount("g" + System.nanoTime(), "123456", phone());
		// Setting referee to the inviter's referral code is what makes f count as u's invitee.
		f.referee = u.referral;
		// The tender list belongs to the server state, which the server reads while answering
		// requests, so the change is made while holding the state's lock.
		synchronized (server.state) {
			// The tests expect this 1500 to appear as the friend's investment ("￥1500.00") and as
			// a reward of 15.
			server.state.project("17").tenders.add(new State.Record(f.userName, 1500, server.state.now()));
		}
		return f;
	}

	/**
	 * Removes every tender f made on project 17, so the project's totals return to what the other
	 * tests expect.
	 */
	private static void undo(State.Account f) {
		synchronized (server.state) {
			server.state.project("17").tenders.removeIf(t -> t.userName.equals(f.userName));
		}
	}

	/**
	 * Pops the next intent from the activity's started queue and checks its target class; if
	 * nothing was started, i is null and the call fails.
	 */
	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole decor view, so ids in the title bar as well as the content can be found.
	 */
	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * The "money" extra is the balance the screen treats as its ceiling; it also fills the hint
	 * ("1500.00" shows as "最高提现金额1500.00元").
	 */
	private static ActUserTake take(String money) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActUserTake.class);
		i.putExtra("money", money);
		return start(ActUserTake.class, i);
	}

	private static SocializeEntity lastShare() {
		// UMSocialService.shared records each share in order, so the last element is the latest;
		// with no shares the index is -1 and the call throws.
		return UMSocialService.shared.get(UMSocialService.shared.size() - 1);
	}

	/** The screen once its rows show. */
	private static <T extends Activity> T friends(Class<T> c) {
		final T a = start(c, new Intent(RuntimeEnvironment.getApplication(), c));
		// Row 0 exists only once the list reply has arrived and the rows have been built.
		waitFor(() -> row(a, 0) != null);
		return a;
	}

	private static View row(Activity a, int i) {
		// Rows are the children of R.id.cont; getChildAt returns null for an index past the end.
		return ((ViewGroup) a.findViewById(R.id.cont)).getChildAt(i);
	}

	/** Opened as the account home's withdraw button opens it, with the balance (Const.usable_money). */
	@Test
	public void withdrawOpensPaymentPage() {
		State.Account u = login();
		// Escrow, a bound card and a balance are all set up so that the screen shows the card and
		// accepts an amount.
		server.state.openEscrow(u.userName);
		server.state.bindCard(u.userName, "招商银行", "6225880112345678");
		server.state.credit(u.userName, 1500);
		final ActUserTake a = take("1500.00");
		waitFor(() -> text(a, R.id.name).length() > 0);
		assertEquals("招商银行", text(a, R.id.name));
		// Only the first and last four digits of "6225880112345678" are shown, with six asterisks
		// between them.
		assertEquals("6225******5678", text(a, R.id.number));
		waitFor(() -> ((ImageView) a.findViewById(R.id.img)).getDrawable() != null);
		EditText money = a.findViewById(R.id.money);
		assertEquals("最高提现金额1500.00元", money.getHint().toString());
		// "12.5" is expected to reach the URL reformatted with two decimals, as "12.50".
		money.setText("12.5");
		a.findViewById(R.id.sumbit).performClick();
		Intent w = next(a, ActHFWeb.class);
		assertEquals(Const.USER_TAKE + "?ucode=" + u.ucode + "&money=12.50", w.getStringExtra("url"));
		assertTrue(a.isFinishing());
		// The balance is unchanged, because the money moves only on the payment page; the screen
		// just hands over the URL and finishes.
		assertEquals(1500, u.balance, 0);
	}

	@Test
	public void withdrawRulesAndCardErrors() {
		login();
		ActUserTake a = take("100");
		// With no card bound, the screen toasts as soon as its data loads; waitFor waits for that
		// reply.
		waitFor(() -> "您尚未绑定银行卡".equals(ShadowToast.getTextOfLatestToast()));
		// Each pair is an input and the toast it must produce: a malformed ".", an empty field, an
		// amount under 1, and an amount just over the 100 passed as the balance.
		String[][] cases = { { ".", "金额格式有误" }, { "", "请填写您要提现的金额" }, { "0.5", "请填写金额至少1元" },
				{ "100.01", "对不起！输入的金额大于您的可用的余额！" } };
		for (String[] c : cases) {
			((EditText) a.findViewById(R.id.money)).setText(c[0]);
			a.findViewById(R.id.sumbit).performClick();
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		// None of the rejected inputs may have started another screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void feePageAndBindCardPrompt() {
		State.Account u = login();
		ActUserTake a = take("100");
		// The "lltext" row and the top-right "提现费用" link both open the fee page; the recharge
		// screen's btn1 opens the same page further down.
		a.findViewById(R.id.lltext).performClick();
		Intent fee = next(a, ActUserTakeCont.class);
		assertTrue(a.findViewById(R.id.topRightTv).isShown());
		assertEquals("提现费用", text(a, R.id.topRightTv));
		a.findViewById(R.id.topRightll).performClick();
		next(a, ActUserTakeCont.class);
		// The fee page is started from the intent captured earlier, as the app would start it.
		ActUserTakeCont c = start(ActUserTakeCont.class, fee);
		assertEquals("提现费用", text(c, R.id.topcenterTv));
		assertTrue(text(c, R.id.tv1).startsWith("（1）每次提现金额"));
		ActUserRecharge r = start(ActUserRecharge.class, new Intent(RuntimeEnvironment.getApplication(), ActUserRecharge.class));
		r.findViewById(R.id.btn1).performClick();
		next(r, ActUserTakeCont.class);

		// bankinfo asks for confirmation first: btn2 only dismisses the dialog, and btn1 goes on
		// to the card-binding page.
		a.findViewById(R.id.bankinfo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是需要重新绑定银行卡吗？", text(d.getWindow().getDecorView(), R.id.text));
		d.findViewById(R.id.btn2).performClick();
		assertFalse(d.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.bankinfo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		assertEquals(Const.USER_BIND_CARD + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
	}

	@Test
	public void invitesRewardsAndShare() throws Exception {
		State.Account u = login();
		State.Account f = invitee(u);
		// g is invited but invests nothing, so the screen must count 2 invited (text3) and 1 who
		// invested (text4).
		State.Account g = server.state.newAccount("h" + System.nanoTime(), "123456", phone());
		g.referee = u.referral;
		// undo runs in finally, so project 17 loses f's tender even when an assertion fails.
		try {
			final ActUserFriends a = friends(ActUserFriends.class);
			assertEquals("我的邀请码：" + u.referral, text(a, R.id.mycode));
			assertEquals("累计赚取(国融币)", text(a, R.id.titleinfo));
			assertEquals("15", text(a, R.id.text5));
			assertEquals("2", text(a, R.id.text3));
			assertEquals("1", text(a, R.id.text4));
			assertEquals("已成功邀请2人", text(a, R.id.info));
			// In the normal mode sumbit1 stays hidden; exclusiveInviteChecksPhone sets spreadType
			// "1" and uses it.
			assertEquals(View.GONE, a.findViewById(R.id.sumbit1).getVisibility());
			View row = row(a, 0);
			String n = f.userName;
			// User names are masked to their first two and last two characters around "***".
			assertEquals(n.substring(0, 2) + "***" + n.substring(n.length() - 2), text(row, R.id.tv1));
			// regTime is in seconds, hence the * 1000 for Date, formatted in the default time
			// zone.
			assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date(f.regTime * 1000)), text(row, R.id.tv2));
			assertEquals("￥1500.00", text(row, R.id.tv3));
			assertEquals(View.GONE, row.findViewById(R.id.tv4).getVisibility());
			// One row per invitee, including g, who has no tender.
			assertEquals(2, ((ViewGroup) a.findViewById(R.id.cont)).getChildCount());
			waitFor(() -> ((ImageView) a.findViewById(R.id.code)).getDrawable() != null);

			assertTrue(a.findViewById(R.id.topRightTv).isShown());
			assertEquals("邀请规则", text(a, R.id.topRightTv));
			a.findViewById(R.id.topRightll).performClick();
			Intent rules = next(a, ActWeb.class);
			assertEquals("file:///android_asset/friend_info.html", rules.getStringExtra("url"));
			// Opening the asset proves that the rules page the URL points to is bundled; open
			// throws if the file is missing.
			a.getAssets().open("friend_info.html").close();
			a.findViewById(R.id.friendinfo).performClick();
			next(a, ActUserFriendsList.class);

			// sumbit opens the share dialog; its btn2 shares to WeChat Moments, and the dialog
			// closes.
			a.findViewById(R.id.sumbit).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			d.findViewById(R.id.btn2).performClick();
			assertFalse(d.isShowing());
			SocializeEntity s = lastShare();
			assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, s.platform);
			// The shared link is Const.DOMAIN plus the registration path, carrying u's referral
			// code.
			assertEquals(Const.DOMAIN + "M/home/reg?code=" + u.referral, s.media.get(0).targetUrl);
		} finally {
			undo(f);
		}
	}

	@Test
	public void rewardsListAndWithdrawChecks() {
		State.Account u = login();
		State.Account f = invitee(u);
		// The credited 1500 shows as the available balance and is the amount later handed to
		// ActUserTake.
		server.state.credit(u.userName, 1500);
		try {
			ActUserFriendsList a = friends(ActUserFriendsList.class);
			assertEquals("累计赚取：15国融币", text(a, R.id.tv1));
			assertEquals("可用余额：1500.00元", text(a, R.id.tv2));
			assertEquals("成功邀请：1人", text(a, R.id.info));
			View row = row(a, 0);
			assertEquals("总投资：1500.00元", text(row, R.id.tv3));
			assertEquals("15国融币", text(row, R.id.tv4));

			// Three clicks walk the gates in order: while escrow is not open the button goes to
			// the escrow page; once it is open, while no card is bound it goes to the binding
			// page; with both flags at "1" it opens ActUserTake with the balance.
			a.findViewById(R.id.sumbit).performClick();
			assertEquals("请先开通汇付资金托管账户", ShadowToast.getTextOfLatestToast());
			assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
			Const.isopen = "1";
			a.findViewById(R.id.sumbit).performClick();
			assertEquals("请您先绑定银行卡", ShadowToast.getTextOfLatestToast());
			assertEquals(Const.USER_BIND_CARD + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
			Const.isbingbank = "1";
			a.findViewById(R.id.sumbit).performClick();
			assertEquals("1500.00", next(a, ActUserTake.class).getStringExtra("money"));
		} finally {
			undo(f);
		}

		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// "nobody" is a ucode the server does not know, so the screen's request is refused and it
		// toasts the login prompt.
		app.getMember().setUserid("nobody");
		start(ActUserFriends.class, new Intent(app, ActUserFriends.class));
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void exclusiveInviteChecksPhone() {
		State.Account u = login();
		// With spreadType "1" the amounts show two decimals ("15.00", "￥15.00") and sumbit1
		// appears.
		u.spreadType = "1";
		State.Account f = invitee(u);
		try {
			ActUserFriends fr = friends(ActUserFriends.class);
			assertEquals("15.00", text(fr, R.id.text5));
			View row = row(fr, 0);
			assertEquals("￥15.00", text(row, R.id.tv4));
			fr.findViewById(R.id.sumbit1).performClick();
			Intent i = next(fr, ActUserFriendsDetails.class);
			// The details screen receives the inviter's phone, and the referral code under the key
			// "investNum".
			assertEquals(u.phone, i.getStringExtra("phone"));
			assertEquals(u.referral, i.getStringExtra("investNum"));

			final ActUserFriendsDetails a = start(ActUserFriendsDetails.class, i);
			EditText phone = a.findViewById(R.id.phone);
			// Before a QR code has been made, btn1 only toasts.
			a.findViewById(R.id.btn1).performClick();
			assertEquals("尚未生成二维码", ShadowToast.getTextOfLatestToast());
			// An 11-digit number in the wrong format is refused locally, as is the inviter's own
			// phone; "13800138001" reaches the server, which reports it as registered, so that
			// toast needs waitFor.
			phone.setText("12345678901");
			a.findViewById(R.id.sumbit).performClick();
			assertEquals("请正确输入被邀请人手机号码", ShadowToast.getTextOfLatestToast());
			phone.setText(u.phone);
			a.findViewById(R.id.sumbit).performClick();
			assertEquals("不要填写自己的手机号码", ShadowToast.getTextOfLatestToast());
			phone.setText("13800138001");
			a.findViewById(R.id.sumbit).performClick();
			waitFor(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));

			final ImageView code = a.findViewById(R.id.code);
			// A new unregistered number leaves the image empty until sumbit has had the code made.
			phone.setText(phone());
			assertNull(code.getDrawable());
			a.findViewById(R.id.sumbit).performClick();
			waitFor(() -> code.getDrawable() != null);
			// btn3 shares to QQ, and the exclusive link carries z=1 before the code.
			a.findViewById(R.id.btn3).performClick();
			assertEquals(SHARE_MEDIA.QQ, lastShare().platform);
			assertEquals(Const.DOMAIN + "M/home/reg?z=1&code=" + u.referral, lastShare().media.get(0).targetUrl);

			// Changing the phone clears the generated code, so btn1 again reports that no QR code
			// exists.
			phone.setText(phone());
			assertNull(code.getDrawable());
			a.findViewById(R.id.btn1).performClick();
			assertEquals("尚未生成二维码", ShadowToast.getTextOfLatestToast());
		} finally {
			undo(f);
		}
	}
}
