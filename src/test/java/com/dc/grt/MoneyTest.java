/*
 * Exercises the project details page, its payment dialog and the recharge page against the shared
 * fake server. login makes a unique account and stores it on the app's Member. details starts the
 * page with type and id extras and waits for the reply; button opens the dialog, and clickAndWait
 * waits for the LoadingDialog each request shows. Expected urls come from the next started
 * activity's "url" extra. Server state is checked to show that redirections move no money and that
 * bookings are recorded.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetia.base.BaseApplication;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActMoreHelpCont;
import com.dc.grt.act.ActProDetails;
import com.dc.grt.act.ActUserLogin;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Investing and booking from the details page through PayDialog, and recharging. */
public class MoneyTest extends AppTest {

	@Before
	public void reset() {
		// Const.page and pageProInfo are static and set by the page's dialogs, so they start each
		// test at -1.
		Const.page = -1;
		Const.pageProInfo = -1;
		Const.isshow = false;
	}

	/** A fresh user on the server, logged in on the app. */
	private static State.Account login() {
		String name = "m" + System.nanoTime();
		// The phone number is "139" plus eight digits of nanoTime, 11 digits in all.
		State.Account u = server.state.newAccount(name, "123456", "139" + String.valueOf(System.nanoTime()).substring(0, 8));
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUsername(name);
		m.setUserid(u.ucode);
		app.setMember(m);
		return u;
	}

	/** The details page as a card opens it, once the server's reply shows. */
	private static ActProDetails details(String type, String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActProDetails.class);
		i.putExtra("type", type);
		i.putExtra("id", id);
		final ActProDetails a = start(ActProDetails.class, i);
		// A visible body and a non-empty title together show the server's reply has been bound.
		waitFor(() -> a.findViewById(R.id.ll).isShown() && ((TextView) a.findViewById(R.id.title)).length() > 0);
		return a;
	}

	/** Clicks the details' button and returns the dialog it shows. */
	private static Dialog button(ActProDetails a) {
		a.findViewById(R.id.sumbit).performClick();
		// Assumes the click showed a dialog; otherwise this returns whatever dialog was shown
		// last.
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the reply of the request the click sends (its LoadingDialog closes). */
	private static void clickAndWait(Dialog d, int id) {
		d.findViewById(id).performClick();
		// The request's LoadingDialog must be the latest dialog. Waiting until it closes means the
		// reply has been handled; a click that sends no request fails the instanceof check.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		waitFor(() -> !loading.isShowing());
	}

	private static String nextUrl(Activity a, Class<?> cls) {
		// Fails unless the next started activity is cls, and returns its url extra (null if it has
		// none).
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i.getStringExtra("url");
	}

	@Test
	public void notLoggedInAsksToLogIn() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// An empty userid counts as logged out.
		app.getMember().setUserid("");
		ActProDetails a = details("1", "9");
		assertEquals("请登录后投标", ((TextView) a.findViewById(R.id.sumbit)).getText().toString());
		a.findViewById(R.id.sumbit).performClick();
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		nextUrl(a, ActUserLogin.class);
	}

	@Test
	public void bookingNotOnSaleShowsInfo() {
		State.Account u = login();
		server.state.openEscrow(u.userName);
		// Project 4 is sold to its bookers only until its public sale time.
		ActProDetails a = details("1", "4");
		Dialog d = button(a);
		// The member has booked nothing, so the booked amount shown is 0.
		assertTrue(text(d, R.id.text).contains("您的预约金额为 0 元"));
		d.findViewById(R.id.btn2).performClick();
		// Page 2 tells the launcher which tab to show when it returns; bookingIsRecorded checks
		// that step.
		assertEquals(2, Const.page);
		assertTrue(a.isFinishing());
	}

	@Test
	public void investOpensPaymentPage() {
		State.Account u = login();
		server.state.openEscrow(u.userName);
		server.state.credit(u.userName, 1000);
		State.Project p = server.state.project("9");
		// Recorded first so that the end of the test can show the payment redirect invested
		// nothing.
		double invested = p.invested();
		ActProDetails a = details("1", "9");
		Dialog d = button(a);
		assertEquals("1000.00元", text(d, R.id.tv3));
		// The first amount is "100.0" and later ones have two decimals. plus gives 200.00; two
		// reduces give 100.00, because the second stops at the minimum and shows the minimum
		// message.
		assertEquals("100.0", text(d, R.id.amount));
		d.findViewById(R.id.plus).performClick();
		assertEquals("200.00", text(d, R.id.amount));
		d.findViewById(R.id.reduce).performClick();
		d.findViewById(R.id.reduce).performClick();
		assertEquals("100.00", text(d, R.id.amount));
		assertEquals("最小投资金额为100.0元", text(d, R.id.info));
		// The agreement box takes the submit button's click away and gives it back.
		d.findViewById(R.id.check).performClick();
		assertTrue(!d.findViewById(R.id.sumbit).hasOnClickListeners());
		d.findViewById(R.id.check).performClick();
		assertTrue(d.findViewById(R.id.sumbit).hasOnClickListeners());
		// A lone point counts as nothing typed.
		((EditText) d.findViewById(R.id.amount)).setText(".");
		assertEquals("0", text(d, R.id.amount));
		// All-in asks the server and fills the balance, 1000.00.
		clickAndWait(d, R.id.allin);
		assertEquals("1000.00", text(d, R.id.amount));
		((EditText) d.findViewById(R.id.amount)).setText("300");
		clickAndWait(d, R.id.sumbit);
		// borrowMoney is the typed 300 written as a double, "300.0".
		assertEquals(Const.PRO_PAY_SUMBIT + "?ucode=" + u.ucode + "&borrowId=9&borrowMoney=300.0", nextUrl(a, ActHFWeb.class));
		// The payment service stays unpaid.
		assertEquals(invested, p.invested(), 0);
		assertEquals(1000, u.balance, 0);
	}

	@Test
	public void investRefusals() {
		State.Account u = login();
		ActProDetails a = details("1", "9");
		// Without escrow the page's button shows a different label before any click.
		assertEquals("请先开通托管账户", ((TextView) a.findViewById(R.id.sumbit)).getText().toString());
		// No escrow account: the prompt opens the account page.
		Dialog d = button(a);
		assertEquals("0.00元", text(d, R.id.tv3));
		// The default 100 is sent and the server refuses it for the missing escrow account; the
		// info dialog's btn2 opens the account page.
		clickAndWait(d, R.id.sumbit);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("尚未开通汇付天下账号", text(info, R.id.text));
		info.findViewById(R.id.btn2).performClick();
		assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, nextUrl(a, ActHFWeb.class));

		// Balance too low: the prompt opens the recharge page.
		server.state.openEscrow(u.userName);
		// The default amount of 100 is above the balance of 50, so the refusal is for funds.
		server.state.credit(u.userName, 50);
		d = button(a);
		clickAndWait(d, R.id.sumbit);
		info = ShadowDialog.getLatestDialog();
		assertEquals("余额不足请先充值", text(info, R.id.text));
		info.findViewById(R.id.btn2).performClick();
		nextUrl(a, ActUserRecharge.class);

		// Below the minimum; the all-in amount is what the project still needs when that is less.
		State.Project p = server.state.project("12");
		// A large balance makes the project's remaining need the smaller figure, and all-in fills
		// that.
		server.state.credit(u.userName, 1000000);
		a = details("1", "12");
		d = button(a);
		((EditText) d.findViewById(R.id.amount)).setText("50");
		d.findViewById(R.id.sumbit).performClick();
		assertEquals("最小投资金额为100.0元", text(d, R.id.info));
		clickAndWait(d, R.id.allin);
		assertEquals(String.format("%.2f", p.money - p.invested()), text(d, R.id.amount));

		// A maximum stops the plus button.
		p.maxMoney = 200;
		try {
			a = details("1", "12");
			d = button(a);
			d.findViewById(R.id.plus).performClick();
			d.findViewById(R.id.plus).performClick();
			assertEquals("200.00", text(d, R.id.amount));
			assertEquals("最大投资金额为200.0元", text(d, R.id.info));
		} finally {
			p.maxMoney = 0;
		}
	}

	@Test
	public void bookingIsRecorded() {
		State.Account u = login();
		State.Project p = server.state.project("2");
		ActProDetails a = details("0", "2");
		Dialog d = button(a);
		assertEquals("立即预约", text(d, R.id.sumbit));
		((EditText) d.findViewById(R.id.amount)).setText("500");
		clickAndWait(d, R.id.sumbit);
		// The newest bespoke is the one this booking added.
		State.Record r = p.bespokes.get(p.bespokes.size() - 1);
		assertEquals(u.userName, r.userName);
		assertEquals(500, r.money, 0);
		Dialog ok = ShadowDialog.getLatestDialog();
		assertEquals("预约成功", text(ok, R.id.cont));
		// btn1 closes the page and leaves page 2 for the launcher.
		ok.findViewById(R.id.btn1).performClick();
		assertTrue(a.isFinishing());
		assertEquals(2, Const.page);
		// ActHome shows the projects tab when it comes back.
		ActHome home = start(ActHome.class, new Intent(Intent.ACTION_MAIN));
		assertEquals("理财", ((TextView) home.findViewById(R.id.topcenterTv)).getText().toString());
		assertEquals(-1, Const.page);
	}

	@Test
	public void bookingRefusalsAndMyAccount() {
		login();
		State.Project p = server.state.project("2");
		ActProDetails a = details("0", "2");
		Dialog d = button(a);
		((EditText) d.findViewById(R.id.amount)).setText(String.valueOf((long) (p.money - p.booked()) + 100));
		clickAndWait(d, R.id.sumbit);
		assertTrue(text(d, R.id.info).startsWith("预约金额超过剩余可预约金额"));
		((EditText) d.findViewById(R.id.amount)).setText("100");
		clickAndWait(d, R.id.sumbit);
		// After the booking of 100 succeeds, btn2 of the success dialog closes the page and leaves
		// page 4.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		assertTrue(a.isFinishing());
		assertEquals(4, Const.page);
	}

	@Test
	public void rechargeOpensPaymentPage() {
		State.Account u = login();
		ActUserRecharge a = start(ActUserRecharge.class, new Intent(RuntimeEnvironment.getApplication(), ActUserRecharge.class));
		EditText money = a.findViewById(R.id.money);
		// Each refused input must give its own toast; the sequence ends with 99, one below the
		// minimum.
		String[][] refused = { { ".", "金额格式有误" }, { "", "请填写您要充值的金额" }, { "99", "最低充值100元" } };
		for (String[] r : refused) {
			money.setText(r[0]);
			a.findViewById(R.id.sumbit).performClick();
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		money.setText("150");
		a.findViewById(R.id.sumbit).performClick();
		// The amount is sent with two decimals, and the balance stays 0 because the payment page
		// is never completed.
		assertEquals(Const.USER_RECHARGE + "?ucode=" + u.ucode + "&money=150.00", nextUrl(a, ActHFWeb.class));
		assertTrue(a.isFinishing());
		assertEquals(0, u.balance, 0);
	}

	@Test
	public void rechargeGuideOpensHelpTopic() {
		login();
		final ActUserRecharge a = start(ActUserRecharge.class, new Intent(RuntimeEnvironment.getApplication(), ActUserRecharge.class));
		a.findViewById(R.id.btn2).performClick();
		// The guide button loads the topic before starting the help page, so peek waits without
		// consuming the intent.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ActMoreHelpCont.class.getName(), i.getComponent().getClassName());
		assertEquals("资金管理", i.getStringExtra("title"));
		final ActMoreHelpCont c = start(ActMoreHelpCont.class, i);
		// The help page fetches its text, so the guide heading appears only after the reply.
		waitFor(() -> texts(c.findViewById(R.id.cont)).contains("网银充值操作指南"));
	}
}
