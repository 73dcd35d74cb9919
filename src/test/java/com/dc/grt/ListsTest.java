/*
 * Covers the user-centre list screens, each reached from the account home tab through open() or
 * started directly, against the shared server state. login() makes a "lists"-prefixed account per
 * test, and dropRecords() strips those accounts' tenders, bookings and borrowings from the shared
 * projects after each test. pull() simulates finger drags on the PullToRefreshScrollView: down
 * reloads the first page, and up at the end asks for the next. settle() waits for the loading
 * dialog of the request in progress to close, which lets a test assert that a pull fetched nothing
 * new. Expected figures are derived from the server state, e.g. repayment plans, rather than
 * hard-coded.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetia.base.BaseApplication;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.dialog.SuccessDialog;
import com.bribetia.util.Const;
import com.dc.grt.act.*;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.ArcValue;
import lecho.lib.hellocharts.view.PieChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The user centre's lists: assets, investments, borrowing, bookings, points, transactions, fund, messages, plan. */
public class ListsTest extends AppTest {

	/**
	 * Read from the static server, started before any test instance exists.
	 */
	private final State st = server.state;

	@Before
	public void reset() {
		// Const.page carries pending tab requests between screens, so none may be left from
		// another test.
		Const.page = -1;
	}

	/** Shared projects: drops what these tests' users added. */
	@After
	public void dropRecords() {
		// The prefix matches only accounts made by login() here, so the other test classes'
		// records on the same projects survive.
		for (State.Project p : st.projects) {
			p.tenders.removeIf(r -> r.userName.startsWith("lists"));
			p.bespokes.removeIf(r -> r.userName.startsWith("lists"));
			if (p.borrower != null && p.borrower.startsWith("lists")) {
				p.borrower = null;
				p.repaid = 0;
			}
		}
	}

	/** A fresh user on the server, logged in on the app. */
	private State.Account login() {
		// The account name starts with "lists", which is what dropRecords() keys on.
		State.Account u = st.newAccount("lists" + System.nanoTime(), "123456", "139" + String.valueOf(System.nanoTime()).substring(0, 8));
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUsername(u.userName);
		m.setUserid(u.ucode);
		app.setMember(m);
		return u;
	}

	/** Clicks an entry of the account home (tab 4) and starts the screen it opens. */
	private static <T extends Activity> T open(State.Account u, int entry, Class<T> clz) {
		// Runs the app's own path: the home screen, the splash intent dropped, tab 4, and a wait
		// until the user name shows before the entry is clicked.
		ActHome home = start(ActHome.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(home).getNextStartedActivity(); // the splash
		home.findViewById(R.id.llFooterIco4).performClick();
		waitFor(() -> text(home, R.id.usern).equals(u.userName));
		// shown() is needed because the tabs reuse ids, and only the visible copy reacts as the
		// user would see it.
		shown(home.getWindow().getDecorView(), entry).performClick();
		return start(clz, next(home, clz));
	}

	/** The shown view of that id (the tabs reuse ids). */
	private static View shown(View v, int id) {
		// Depth-first; it returns the first view with the id whose whole ancestor chain is
		// visible, or null.
		View f = v.getId() == id && v.isShown() ? v : null;
		for (int i = 0; f == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			f = shown(((ViewGroup) v).getChildAt(i), id);
		return f;
	}

	private static Intent next(Activity a, Class<?> clz) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(clz.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits for the reply of the request in progress (its LoadingDialog closes). */
	private static void settle() {
		// Assumes the latest dialog is the LoadingDialog shown for the request.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Pulls the list down (reload) or, scrolled to its end, up (next page) with a finger. */
	private static void pull(Activity a, boolean up) {
		PullToRefreshScrollView v = a.findViewById(R.id.pull_refresh_scrollview);
		// Idling first lets layout run, so the width and height used for the touch point are not
		// 0.
		shadowOf(Looper.getMainLooper()).idle();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A touch that stops any fling, then the pull from the list's top or end.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, x, y, 0));
		// For a pull-up the content is scrolled to its end (the height of its only child); for a
		// pull-down, to the top.
		v.getRefreshableView().scrollTo(0, up ? v.getRefreshableView().getChildAt(0).getHeight() : 0);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Thirty moves of 10 px add up to a 300 px drag, upwards (negative y) for the next page
		// and downwards for a reload.
		for (int i = 1; i <= 30; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, x, y + (up ? -10 : 10) * i, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 31, MotionEvent.ACTION_UP, x, y + (up ? -300 : 300), 0));
		// One second of looper time lets the release animation run and the refresh callback fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Picks the first row whose text dump contains the given text; if none does, the test fails
	 * with that text as the message.
	 */
	private static View row(LinearLayout cont, String text) {
		for (int i = 0; i < cont.getChildCount(); i++)
			if (texts(cont.getChildAt(i)).contains(text))
				return cont.getChildAt(i);
		throw new AssertionError(text);
	}

	private static void opens(Activity a, View v, String type, String id) {
		v.performClick();
		Intent i = next(a, ActProDetails.class);
		assertEquals(type, i.getStringExtra("type"));
		assertEquals(id, i.getStringExtra("id"));
	}

	private static List<ArcValue> arcs(Activity a) {
		// The pie's arcs, in the order the screen adds them.
		return ((PieChartView) a.findViewById(R.id.chart)).getPieChartData().getValues();
	}

	@Test
	public void assetsShowAmountsPieAndLegend() {
		State.Account u = login();
		st.openEscrow(u.userName);
		st.credit(u.userName, 5000);
		st.invest(u.userName, "15", 3000); // repaying: capital and interest to come
		st.invest(u.userName, "8", 500); // on sale: frozen
		u.fund = 800;
		ActUserMoneyDetails a = open(u, R.id.userinfo, ActUserMoneyDetails.class);
		waitFor(() -> text(a, R.id.money3).equals("1500.00元"));
		// Sums principal plus interest of project 15's instalments still to come, scaled by this
		// user's 3000 of the project's 300000; e.g. an instalment of 50000 + 2000 adds 520.
		double due = 0;
		for (State.Period pe : st.project("15").plan())
			if (pe.time > st.now())
				due += (pe.principal + pe.interest) * 3000 / 300000;
		// The total adds the capital due (money1), the balance of 1500 (5000 - 3000 - 500), the
		// 500 frozen and the 800 in the fund.
		double m1 = Double.parseDouble(text(a, R.id.money1).replace("元", "")), total = m1 + 1500 + 500 + 800;
		assertEquals(due, m1, 0.011);
		assertEquals("0.00元", text(a, R.id.money2));
		assertEquals("500.00元", text(a, R.id.money4));
		assertEquals("800.00元", text(a, R.id.money5));
		// The balance's share of the total, formatted "#0.00"; e.g. with a total of 4000 it would
		// read "37.50%".
		assertEquals(new DecimalFormat("#0.00").format(1500 / total * 100) + "%", text(a, R.id.tv3));
		assertEquals(5, arcs(a).size());
		assertEquals(m1 / total * 100, arcs(a).get(0).getValue(), 0.01);
		// The legend's button hides its arc, and shows it again.
		a.findViewById(R.id.btn3).performClick();
		// btn3 belongs to the third arc, the balance: the first click zeroes its value and the
		// second restores its share of the total.
		assertEquals(0, arcs(a).get(2).getValue(), 0);
		a.findViewById(R.id.btn3).performClick();
		assertEquals(1500 / total * 100, arcs(a).get(2).getValue(), 0.01);
	}

	@Test
	public void assetsRefreshThenWaitSixtySeconds() {
		State.Account u = login();
		st.openEscrow(u.userName);
		ActUserMoneyDetails a = open(u, R.id.userinfo, ActUserMoneyDetails.class);
		waitFor(() -> ((PieChartView) a.findViewById(R.id.chart)).getPieChartData() != null);
		assertEquals("0.00元", text(a, R.id.money3));
		st.credit(u.userName, 200);
		pull(a, false);
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()) && text(a, R.id.money3).equals("200.00元"));
		// The server sets flushTime only when a refresh request reaches it.
		assertTrue(u.flushTime > 0);
		waitFor(() -> text(a, R.id.sumbit).endsWith("秒后可重新刷新"));
		assertEquals(View.GONE, a.findViewById(R.id.pull).getVisibility());
		// Within the wait a pull asks nothing, also on the screen opened again.
		u.flushTime = 0;
		ActUserMoneyDetails b = start(ActUserMoneyDetails.class, a.getIntent());
		waitFor(() -> text(b, R.id.sumbit).endsWith("秒后可重新刷新"));
		pull(a, false);
		pull(b, false);
		assertEquals(0, u.flushTime);
	}

	@Test
	public void assetsRefreshAgainAfterTheWaitKeepsHiddenSlice() {
		State.Account u = login();
		st.openEscrow(u.userName);
		st.credit(u.userName, 200);
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getMember().setLastretime(new Date().getTime() - 59000); // the wait ends at once
		ActUserMoneyDetails a = start(ActUserMoneyDetails.class, new Intent(app, ActUserMoneyDetails.class));
		waitFor(() -> text(a, R.id.money3).equals("200.00元"));
		SystemClock.sleep(300);
		a.findViewById(R.id.btn3).performClick(); // hides the only amount
		// The balance is the only non-zero amount, so hiding it leaves a total of 0, for which the
		// chart shows 6 arcs instead of 5.
		assertEquals(6, arcs(a).size());
		pull(a, false);
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.findViewById(R.id.sumbit).isShown() && text(a, R.id.sumbit).endsWith("秒后可重新刷新"));
		// The click brings back 5 arcs, so the slice was still hidden after the refresh; hiding it
		// again returns to the zero-total chart.
		a.findViewById(R.id.btn3).performClick();
		assertEquals(5, arcs(a).size());
		a.findViewById(R.id.btn3).performClick(); // the total is 0 again
		assertEquals(6, arcs(a).size());
	}

	@Test
	public void assetsUnderADecimalCommaLocale() {
		Locale l = Locale.getDefault();
		// German formatting uses a decimal comma, while the screen must still show "1500.50" and
		// "100.00%".
		Locale.setDefault(Locale.GERMANY);
		try {
			State.Account u = login();
			st.openEscrow(u.userName);
			st.credit(u.userName, 1500.5);
			ActUserMoneyDetails a = start(ActUserMoneyDetails.class, new Intent(RuntimeEnvironment.getApplication(), ActUserMoneyDetails.class));
			waitFor(() -> text(a, R.id.money3).equals("1500.50元"));
			assertEquals("100.00%", text(a, R.id.tv3));
			a.findViewById(R.id.btn3).performClick();
			assertEquals(6, arcs(a).size());
		} finally {
			Locale.setDefault(l);
		}
	}

	/** The member unknown by now: the pull ends with the refusal, and the page refused is asked again. */
	private static void refusedPull(Activity a, boolean up) {
		Member m = ((BaseApplication) RuntimeEnvironment.getApplication()).getMember();
		String ucode = m.getUserid();
		// settle() first, so the refusal answers this pull and not the request the screen made
		// earlier.
		settle();
		m.setUserid("nobody");
		// The toast is cleared so that waitFor sees this pull's refusal and not an older one.
		ShadowToast.reset();
		pull(a, up);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal must also end the refresh spinner; otherwise no further pull could start.
		assertFalse(((PullToRefreshScrollView) a.findViewById(R.id.pull_refresh_scrollview)).isRefreshing());
		m.setUserid(ucode);
	}

	/** The repayment plan of five investments, its first page (10 rows) shown. */
	private ActUserPlan planOfFiveInvestments() {
		State.Account u = login();
		st.credit(u.userName, 5000);
		// Five investments of 1000 (two in project 15) give the plan more than one page of rows.
		for (String id : new String[] { "15", "15", "6", "14", "16" })
			st.invest(u.userName, id, 1000);
		// Nothing in the app starts this screen.
		ActUserPlan a = start(ActUserPlan.class, new Intent(RuntimeEnvironment.getApplication(), ActUserPlan.class));
		// The plan's first page holds 10 rows.
		waitFor(() -> ((LinearLayout) a.findViewById(R.id.cont)).getChildCount() == 10);
		return a;
	}

	@Test
	public void listsEndARefusedPull() {
		ActUserPlan a = planOfFiveInvestments();
		LinearLayout cont = a.findViewById(R.id.cont);
		// After the refused pull-up, a normal one must load the page that was refused, taking the
		// list from 10 to 13 rows.
		refusedPull(a, true);
		pull(a, true);
		waitFor(() -> cont.getChildCount() == 13);
		refusedPull(start(ActUserOrder.class, new Intent(a, ActUserOrder.class)), false);
		ActUserFund f = start(ActUserFund.class, new Intent(a, ActUserFund.class).putExtra("title", "投资管理"));
		refusedPull(f, false);
		f.findViewById(R.id.btn2).performClick();
		refusedPull(f, false);
	}

	@Test
	public void investmentsTabsPagingAndRows() {
		State.Account u = login();
		st.credit(u.userName, 5000);
		// Eleven investments (300 in 17, 3000 in 15, nine of 100 in 8) make a full first page of
		// 10 and one row more on the next.
		st.invest(u.userName, "17", 300);
		st.invest(u.userName, "15", 3000);
		for (int i = 0; i < 9; i++)
			st.invest(u.userName, "8", 100);
		ActUserFund a = open(u, R.id.btn5, ActUserFund.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		waitFor(() -> cont.getChildCount() == 10);
		pull(a, true);
		waitFor(() -> cont.getChildCount() == 11);
		assertTrue(texts(cont).contains("企业贷A1508\n投资中") && texts(cont).contains("房贷A1417\n已回款"));
		opens(a, row(cont, "企业贷A1415\n回款中"), "1", "15");
		// The plan tab: the instalments of project 15 still to come.
		a.findViewById(R.id.btn2).performClick();
		// n counts project 15's instalments still to come; the plan tab has one row each, and the
		// first is instalment 7 - n of 6, e.g. "3/6" when n is 4.
		int n = 0;
		for (State.Period pe : st.project("15").plan())
			n += pe.time > st.now() ? 1 : 0;
		int left = n;
		waitFor(() -> cont.getChildCount() == left && texts(cont).contains("企业贷A1415"));
		assertTrue(texts(cont.getChildAt(0)).contains((7 - n) + "/6"));
		opens(a, cont.getChildAt(0), "1", "15");
	}

	@Test
	public void borrowingPlanOpensRepaymentPage() {
		State.Account u = login();
		State.Project p = st.project("15");
		// The chained assignment makes u the borrower of both projects 15 and 7.
		p.borrower = st.project("7").borrower = u.userName;
		p.repaid = 1; // the 2nd instalment is past its date
		ActUserFund a = open(u, R.id.btn6, ActUserFund.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		waitFor(() -> cont.getChildCount() == 2);
		assertEquals("我的借款", text(a, R.id.tv1));
		assertTrue(texts(cont).startsWith("企业贷A1415\n还款中\n") && texts(cont).contains("房贷A1507\n即将发售\n"));
		a.findViewById(R.id.btn2).performClick();
		// The plan tab is filled by a separate reply, so the test waits for the overdue summary.
		waitFor(() -> texts(cont).contains("逾期1期:共"));
		View loan = cont.getChildAt(0);
		LinearLayout plan = loan.findViewById(R.id.cont);
		loan.findViewById(R.id.open).performClick();
		// Expanded, the loan shows the five instalments from 2/6 on, the first one overdue; btn2
		// narrows this to the single row 1/6.
		assertEquals(5, plan.getChildCount());
		assertTrue(texts(plan.getChildAt(0)).startsWith("2/6\n") && texts(plan.getChildAt(0)).contains("本期逾期："));
		loan.findViewById(R.id.btn2).performClick();
		assertTrue(plan.getChildCount() == 1 && texts(plan).startsWith("1/6\n"));
		loan.findViewById(R.id.btn1).performClick();
		plan.getChildAt(0).performClick();
		assertEquals(Const.PLAN_BACK_HF + "?ucode=" + u.ucode + "&nid=1502", next(a, ActHFWeb.class).getStringExtra("url"));
		assertEquals(1, p.repaid); // the payment service's stand-in repays nothing
		opens(a, loan.findViewById(R.id.lltitle), "1", "15");
	}

	@Test
	public void bookingsIncludeOneFromPayDialog() {
		State.Account u = login();
		// A real booking of 500 on project 2 is made through the details screen's pay dialog,
		// which is then left through its success dialog.
		ActProDetails d = start(ActProDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ActProDetails.class).putExtra("type", "0").putExtra("id", "2"));
		waitFor(() -> d.findViewById(R.id.ll).isShown() && ((TextView) d.findViewById(R.id.title)).length() > 0);
		d.findViewById(R.id.sumbit).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.amount)).setText("500");
		pay.findViewById(R.id.sumbit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SuccessDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick(); // to "my account"
		long now = st.now();
		// Records are also added directly: a booking on 4, whose sale has begun, and a booking
		// plus an investment on 6, which show as "立即投资" and "已投资".
		st.project("4").bespokes.add(new State.Record(u.userName, 1000, now - 200000)); // its sale has begun
		st.project("6").bespokes.add(new State.Record(u.userName, 2000, now - 600000));
		st.invest(u.userName, "6", 100);
		ActUserOrder a = open(u, R.id.btn7, ActUserOrder.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		waitFor(() -> cont.getChildCount() == 3);
		assertTrue(texts(cont.getChildAt(0)).startsWith("预约精选02期\n已预约\n11%\n500.00\n"));
		assertTrue(texts(cont.getChildAt(1)).contains("立即投资") && texts(cont.getChildAt(2)).contains("已投资"));
		opens(a, cont.getChildAt(0), "0", "2");
		opens(a, cont.getChildAt(1), "1", "4");
		assertTrue(a.findViewById(R.id.topRightTv).isShown());
		assertEquals("预约规则", text(a, R.id.topRightTv));
		a.findViewById(R.id.topRightll).performClick();
		assertEquals(Const.DOMAIN + "/api/index/yuyueguize", next(a, ActWeb.class).getStringExtra("url"));
	}

	@Test
	public void pointsLogSignInAndRules() {
		State.Account u = login();
		// The balance becomes 50 - 20 = 30; moving both entries an hour back lets the sign-in row,
		// added later, sort first.
		st.score(u.userName, "投资奖励", 50);
		st.score(u.userName, "兑换礼品", -20);
		for (State.Deal s : u.scores)
			s.time -= 3600;
		ActUserIntegral a = open(u, R.id.lluserinfo, ActUserIntegral.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		waitFor(() -> cont.getChildCount() == 2);
		assertEquals("30", text(a, R.id.text));
		assertTrue(texts(cont.getChildAt(0)).startsWith("兑换礼品\n") && texts(cont.getChildAt(0)).endsWith("\n-20\n30\n"));
		// The negative amount is drawn in the text6 colour.
		assertEquals(a.getResources().getColor(R.color.text6),
				((TextView) cont.getChildAt(0).findViewById(R.id.tv3)).getCurrentTextColor());
		a.findViewById(R.id.get).performClick();
		waitFor(() -> cont.getChildCount() == 3);
		// Signing in adds 5 points, 30 + 5 = 35, and records one sign-in on the server; a second
		// tap only toasts.
		assertTrue(texts(cont.getChildAt(0)).startsWith("签到\n") && texts(cont.getChildAt(0)).endsWith("\n+5\n35\n"));
		assertEquals("35", text(a, R.id.text));
		assertEquals("已经签到", text(a, R.id.get));
		assertEquals(1, u.signs.size());
		a.findViewById(R.id.get).performClick();
		assertEquals("今天已经签到，不能重复签到！", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.rule).performClick();
		assertEquals(Const.USER_INTEGRAL_RULE, next(a, ActWeb.class).getStringExtra("url"));
	}

	@Test
	public void transactionsArePaged() {
		State.Account u = login();
		// Eleven credits of 100 to 1100 plus a fee of -2 make 12 entries, newest first: page one
		// starts with the fee, page two adds the last 2, ending with the oldest credit of 100.
		for (int i = 1; i <= 11; i++)
			st.credit(u.userName, 100 * i);
		st.deal(u.userName, "提现手续费", -2);
		ActUserBusiness a = open(u, R.id.btn3, ActUserBusiness.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		waitFor(() -> cont.getChildCount() == 10);
		assertTrue(texts(cont.getChildAt(0)).startsWith("提现手续费\n-2.00\n"));
		pull(a, true);
		waitFor(() -> cont.getChildCount() == 12);
		assertTrue(texts(cont.getChildAt(11)).startsWith("充值\n+100.00\n"));
		// There is no third page, so the count stays 12; a pull-down then reloads just the first
		// page.
		pull(a, true);
		settle();
		assertEquals(12, cont.getChildCount());
		pull(a, false);
		waitFor(() -> cont.getChildCount() == 10);
	}

	@Test
	public void fundFiguresAndPaymentPage() {
		State.Account u = login();
		st.openEscrow(u.userName);
		u.fund = 1000;
		u.fundIncome = 3.45;
		// The fund figures come from the account's fund and fundIncome, set just above.
		ActUserAssetsFund a = open(u, R.id.btn4, ActUserAssetsFund.class);
		waitFor(() -> text(a, R.id.tv1).equals("持有金额(元)：1000.00"));
		assertEquals("昨日收益(元)：0.11", text(a, R.id.tv2));
		assertEquals("累计收益(元)：3.45", text(a, R.id.tv3));
		a.findViewById(R.id.sumbit).performClick();
		assertEquals(Const.SLB + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
		// The fund is unchanged, because the screen only hands over the payment page's URL.
		assertEquals(1000, u.fund, 0);
	}

	@Test
	public void messagesPagedAndEachKindOpens() {
		State.Account u = login();
		// The first argument picks the message kind: "0" and "1" open project details (type "1"
		// and type "0"), "2" opens its URL in ActWeb, and "3" shows an InfoDialog.
		st.message(u.userName, "3", "", "系统通知", "账户安全升级");
		st.message(u.userName, "2", "http://example.com/a", "活动", "新手活动");
		st.message(u.userName, "1", "2", "预约提醒", "预约已开始");
		for (int i = 0; i < 9; i++)
			st.message(u.userName, "0", "15", "回款通知" + i, "回款已到账");
		ActMoreSend a = open(u, R.id.btn9, ActMoreSend.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		PullToRefreshScrollView ptr = a.findViewById(R.id.pull_refresh_scrollview);
		// Newest first: rows 0 to 8 are the nine repayment notices, 9 the booking, 10 the link, 11
		// the notice, and 12 a closing text row.
		waitFor(() -> cont.getChildCount() == 10);
		pull(a, true);
		waitFor(() -> cont.getChildCount() == 13);
		assertEquals("更早消息请移步至PC端查阅", ((TextView) cont.getChildAt(12)).getText().toString());
		// isbottom stays false once the last page has been shown; the pull-down reload sets it
		// back to true.
		assertFalse(ptr.isbottom);
		pull(a, true); // no page after the last
		settle();
		assertEquals(13, cont.getChildCount());
		opens(a, cont.getChildAt(0), "1", "15");
		opens(a, cont.getChildAt(9), "0", "2");
		cont.getChildAt(10).performClick();
		assertEquals("http://example.com/a", next(a, ActWeb.class).getStringExtra("url"));
		cont.getChildAt(11).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof InfoDialog && texts(info.getWindow().getDecorView()).contains("账户安全升级"));
		pull(a, false);
		waitFor(() -> cont.getChildCount() == 10);
		assertTrue(ptr.isbottom);
	}

	@Test
	public void messagesPullUpAgainAfterAFailure() {
		State.Account u = login();
		for (int i = 0; i < 12; i++)
			st.message(u.userName, "3", "", "通知" + i, "内容");
		ActMoreSend a = open(u, R.id.btn9, ActMoreSend.class);
		LinearLayout cont = a.findViewById(R.id.cont);
		PullToRefreshScrollView ptr = a.findViewById(R.id.pull_refresh_scrollview);
		waitFor(() -> cont.getChildCount() == 10);
		// While the entry is in the set, the server fails the message request, so the pull-up ends
		// without rows.
		server.failing.add("api/message");
		try {
			pull(a, true);
			waitFor(() -> !ptr.isRefreshing());
		} finally {
			server.failing.remove("api/message");
		}
		// The page that failed is asked for again, not skipped, so the list still reaches 13 rows.
		pull(a, true); // the same page again
		waitFor(() -> cont.getChildCount() == 13);
	}

	@Test
	public void repaymentPlanPagedRowsOpenTheirProject() {
		ActUserPlan a = planOfFiveInvestments();
		LinearLayout cont = a.findViewById(R.id.cont);
		pull(a, true);
		// The second page brings the plan to its 13 rows.
		waitFor(() -> cont.getChildCount() == 13);
		// Soonest first: the first page opens with project 15's next instalment, the last ends with its last.
		opens(a, cont.getChildAt(0), "1", "15");
		assertTrue(texts(cont.getChildAt(12)).contains("企业贷A1415\n6/6\n"));
		opens(a, cont.getChildAt(12), "1", "15");
	}

	@Test
	public void listsRefuseAnUnknownMember() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.getMember().setUserid("nobody");
		Class<?>[] screens = { ActUserBusiness.class, ActUserOrder.class, ActUserAssetsFund.class, ActUserIntegral.class,
				ActMoreSend.class, ActUserMoneyDetails.class, ActUserPlan.class };
		for (Class<?> c : screens) {
			// Each screen gets a cleared toast, so every wait sees that screen's own refusal.
			ShadowToast.reset();
			start(c.asSubclass(Activity.class), new Intent(app, c));
			waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		}
	}
}
