/*
 * Drives the launcher's fourth tab under Robolectric against the shared fake server. Each test
 * makes its own account on server.state, sets or clears the app's Member, then opens the launcher
 * and clicks the tab. It waits for the server's replies before checking views, toasts, started
 * intents and server state. Tests that change shared projects undo the change in finally blocks,
 * and reset puts the static Const values back before each test, so no state carries from one test
 * to the next.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.util.AQUtility;
import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActMoreSend;
import com.dc.grt.act.ActSet;
import com.dc.grt.act.ActUserAssetsFund;
import com.dc.grt.act.ActUserIntegral;
import com.dc.grt.act.ActUserMoneyDetails;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.act.ActUserTake;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab (FmUser): login form, account home, sign-in, badges, escrow entries, logout. */
public class MineTest extends AppTest {

	/**
	 * Expected toast for each escrow entry while the account has none; escrowEntriesNeedTheAccount
	 * checks it on four buttons.
	 */
	private static final String OPEN = "请先开通汇付资金托管账户";

	/**
	 * Kept from the latest mine() so logoutFromSetShowsLoginForm can pause and resume that same
	 * launcher.
	 */
	private ActivityController<ActHome> controller;

	@Before
	public void reset() {
		// Const holds static values the app both reads and writes, such as isopen becoming "1"
		// after an escrow reply. Resetting them keeps an earlier test from choosing this test's
		// branches.
		Const.page = -1;
		Const.isopen = "0";
		Const.isbingbank = "0";
		Const.ismsg = Const.isorder = Const.borrow = 0;
	}

	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** A fresh user on the server. */
	private static State.Account account() {
		// The nanoTime suffix keeps names unique among accounts that share one server.
		String name = "mine" + System.nanoTime();
		// The phone number is "137" plus the first eight digits of nanoTime, so it has 11 digits:
		// 123456789012345 gives "13712345678".
		return server.state.newAccount(name, "pass123", "137" + String.valueOf(System.nanoTime()).substring(0, 8));
	}

	/** Logs the user in on the app (null: nobody). */
	private static void login(State.Account u) {
		// Logging out uses empty strings rather than null; loginFormRules expects getUserid() to
		// be "" after a failed login.
		Member m = app().getMember();
		m.setUsername(u == null ? "" : u.userName);
		m.setUserid(u == null ? "" : u.ucode);
		m.setUid(u == null ? "" : String.valueOf(u.uid));
		app().setMember(m);
	}

	/** The launcher, switched to tab 4 by its footer. */
	private ActHome mine() {
		// setup() runs create, start and resume, so the tab views exist before the footer click.
		controller = Robolectric.buildActivity(ActHome.class, new Intent(Intent.ACTION_MAIN)).setup();
		ActHome home = controller.get();
		// Drains the splash intent so that later getNextStartedActivity calls return only intents
		// the test triggered.
		shadowOf(home).getNextStartedActivity(); // the splash
		home.findViewById(R.id.llFooterIco4).performClick();
		// Runs the main looper's posted tasks so the tab switch has finished before any view is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	/** The account home once the member's name shows. */
	private ActHome home(State.Account u) {
		login(u);
		final ActHome home = mine();
		// Waiting on the shown name proves the member reply has been bound; other figures may
		// still need their own waits.
		waitFor(() -> text(home, R.id.usern).equals(u.userName));
		return home;
	}

	/** A view of the tab (the other tabs' layouts reuse its ids), else of the header. */
	private static View v(ActHome a, int id) {
		// Searching under lllogin's parent, the tab's root, avoids matching a same-id view in
		// another tab's layout. Header views such as topRightll fall back to the whole activity.
		View f = ((View) a.findViewById(R.id.lllogin).getParent()).findViewById(id);
		return f != null ? f : a.findViewById(id);
	}

	private static double num(ActHome a, int id) {
		// Throws NumberFormatException on empty or non-numeric text, which fails the test.
		return Double.parseDouble(text(a, id));
	}

	private static String text(ActHome a, int id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	private static Intent clickNext(ActHome home, int id) {
		v(home, id).performClick();
		// Returns null if the click started nothing, so a caller's getComponent() would then
		// throw.
		return shadowOf(home).getNextStartedActivity();
	}

	private static void form(ActHome home, String user, String psw) {
		((EditText) v(home, R.id.user)).setText(user);
		((EditText) v(home, R.id.psw)).setText(psw);
		// Invalid input only shows a toast; valid input sends the login request.
		v(home, R.id.sumbit).performClick();
	}

	@Test
	public void loginFormOpensAccountHome() {
		State.Account u = account();
		login(null);
		final ActHome home = mine();
		assertEquals(View.VISIBLE, home.findViewById(R.id.lllogin).getVisibility());
		assertFalse(home.findViewById(R.id.topRightIcon2).isShown() || home.findViewById(R.id.topRightTv).isShown());
		// With debug on, AQuery logs each request as "post:" + url, and the assertions below
		// search those lines. The finally block turns it off even if the wait fails.
		AQUtility.setDebug(true); // logs each request's method and url
		try {
			form(home, u.userName, "pass123");
			waitFor(() -> v(home, R.id.lluser).getVisibility() == View.VISIBLE
					&& text(home, R.id.usern).equals(u.userName));
		} finally {
			AQUtility.setDebug(false);
		}
		// The password goes in the form body, not the url.
		assertTrue(ShadowLog.getLogsForTag("AQuery").stream().anyMatch(l -> l.msg.equals("post:" + Const.USER_LOGIN)));
		assertFalse(ShadowLog.getLogsForTag("AQuery").stream().anyMatch(l -> l.msg.contains(Const.USER_LOGIN + "?")));
		assertEquals(View.GONE, home.findViewById(R.id.lllogin).getVisibility());
		assertEquals(u.ucode, app().getMember().getUserid());
		// The push alias is set to the uid as a string once login succeeds.
		assertEquals(String.valueOf(u.uid), JPushInterface.alias);
		assertTrue(home.findViewById(R.id.topRightIcon2).isShown());
		assertFalse(home.findViewById(R.id.topRightTv).isShown());
		assertEquals(ActSet.class.getName(), clickNext(home, R.id.topRightll).getComponent().getClassName());
		// On tab 1 both header right views are hidden again.
		home.findViewById(R.id.llFooterIco1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.findViewById(R.id.topRightIcon2).isShown() || home.findViewById(R.id.topRightTv).isShown());
	}

	@Test
	public void loginFormRules() {
		State.Account u = account();
		login(null);
		final ActHome home = mine();
		// Each case stops at the first rule it breaks: empty name, then name length or format (a
		// space fails it), then password length.
		form(home, "", "pass123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		form(home, "abc", "pass123");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户名—必须是6-25位"));
		form(home, "abc def12", "pass123");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户名—必须是6-25位"));
		form(home, u.userName, "123");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("密码—长度为6~16个字符"));
		// The previous validation toast is still the latest, so the count taken before the request
		// lets waitFor detect the server's reply toast.
		final int toasts = ShadowToast.shownToastCount();
		form(home, u.userName, "wrong99");
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected login leaves the member logged out and the form visible.
		assertEquals("", app().getMember().getUserid());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lllogin).getVisibility());
	}

	/**
	 * Native graphics on a 320 dp screen let getLineCount use real text measurement for the masked
	 * card number.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // measures real text
	@Config(qualifiers = "w320dp-h640dp-xxhdpi")
	public void accountHomeShowsMemberFigures() {
		State.Account u = account();
		// The account gets a balance of 1234.5, 350 points, an open escrow account and a bound
		// card.
		server.state.credit(u.userName, 1234.5);
		server.state.score(u.userName, "投资", 350);
		server.state.openEscrow(u.userName);
		server.state.bindCard(u.userName, "招商银行", "6225880012345678");
		// A tenth of a repaying project (its instalments to come are owed to the member), and
		// the borrower of another (its instalments not repaid are owed by the member).
		State.Project p = server.state.project("15"), lent = server.state.project("16");
		State.Record t = new State.Record(u.userName, 30000, server.state.now());
		p.tenders.add(t);
		lent.borrower = u.userName;
		try {
			// Expected figures come from the projects' plans. cap and inc take a tenth of the
			// principal and interest of periods due after now. owes adds principal plus interest
			// of periods numbered above repaid, so with three periods and repaid 1, periods 2 and
			// 3 count.
			double cap = 0, inc = 0, owes = 0;
			for (State.Period pe : p.plan())
				if (pe.time > server.state.now()) {
					cap += pe.principal / 10;
					inc += pe.interest / 10;
				}
			for (State.Period pe : lent.plan())
				if (pe.num > lent.repaid)
					owes += pe.principal + pe.interest;
			final ActHome home = home(u);
			waitFor(() -> text(home, R.id.tv1).equals("1234.50"));
			assertEquals("1234.50", text(home, R.id.tv2));
			// Cent rounding of the parts may move the sums by a cent.
			assertEquals(cap + inc, num(home, R.id.tv3), 0.011);
			assertEquals(1234.5 + cap + inc - owes, num(home, R.id.tv4), 0.011);
			assertEquals(owes, num(home, R.id.tv5), 0.011);
			ImageView img = (ImageView) v(home, R.id.userimg);
			assertEquals(R.drawable.grt_leavl_icon3, shadowOf(img.getDrawable()).getCreatedFromResId());
			// The card number shows its first four and last four digits, with six stars between
			// them.
			assertEquals("6225******5678", text(home, R.id.info2));
			TextView card = (TextView) v(home, R.id.info2); // whole on a 320 dp screen
			assertEquals(1, card.getLineCount());
			// Looks up icon1 to icon9 by resource name, so each id must exist in the layout.
			for (int i = 1; i <= 9; i++) // each entry's icon shows
				assertNotNull(((ImageView) v(home, home.getResources().getIdentifier("icon" + i, "id", home.getPackageName()))).getDrawable());
			// The home reply also sets the static escrow and card flags that the entry buttons
			// read.
			assertEquals("1", Const.isopen);
			assertEquals("1", Const.isbingbank);
		} finally {
			// Projects 15 and 16 are shared with other tests, so the tender and borrower are
			// undone here.
			p.tenders.remove(t);
			lent.borrower = null;
		}
	}

	@Test
	public void badgesAndMessageEntry() {
		final State.Account u = account();
		// Three sources feed three badges: a loan as borrower, a booking on project 2 and an
		// unread message.
		State.Project lent = server.state.project("16"), booked = server.state.project("2");
		State.Record b = new State.Record(u.userName, 1000, server.state.now());
		lent.borrower = u.userName;
		booked.bespokes.add(b);
		server.state.message(u.userName, "3", "", "通知", "您的借款已放款");
		try {
			final ActHome home = home(u);
			waitFor(() -> v(home, R.id.round9).getVisibility() == View.VISIBLE);
			assertEquals("1", text(home, R.id.round9));
			assertEquals("1", text(home, R.id.round7));
			assertEquals("1", text(home, R.id.round6));
			assertEquals(ActMoreSend.class.getName(), clickNext(home, R.id.btn9).getComponent().getClassName());
			// The server records a read under "<user>/msg" once the message screen loads.
			waitFor(() -> server.state.reads.containsKey(u.userName + "/msg"));
			// Leaving the tab and returning makes it reload. Only the message badge clears; round7
			// stays because the loan is unchanged.
			home.findViewById(R.id.llFooterIco1).performClick();
			home.findViewById(R.id.llFooterIco4).performClick();
			waitFor(() -> v(home, R.id.round9).getVisibility() == View.GONE);
			assertEquals(View.VISIBLE, v(home, R.id.round7).getVisibility());
		} finally {
			lent.borrower = null;
			booked.bespokes.remove(b);
		}
	}

	@Test
	public void signInOncePerDay() {
		State.Account u = account();
		final ActHome home = home(u);
		assertEquals("签到", text(home, R.id.get));
		v(home, R.id.get).performClick();
		waitFor(() -> text(home, R.id.get).equals("已签到"));
		assertEquals("签到成功，获得5积分", ShadowToast.getTextOfLatestToast());
		// The server adds 5 points and one sign-in record per successful sign-in.
		assertEquals(5, u.points);
		assertEquals(1, u.signs.size());
		// Once signed in, the same button opens the points page instead of signing again.
		assertEquals(ActUserIntegral.class.getName(), clickNext(home, R.id.get).getComponent().getClassName());
		// The server keeps the day: a new start shows the sign-in done.
		final ActHome again = mine();
		waitFor(() -> text(again, R.id.get).equals("已签到"));
		assertEquals(5, u.points);
	}

	@Test
	public void escrowEntriesNeedTheAccount() {
		State.Account u = account();
		final ActHome home = home(u);
		// Without escrow, every one of these entries shows OPEN and opens the web page at
		// USER_OPEN with the member's ucode.
		for (int id : new int[] { R.id.btn1, R.id.btn2, R.id.btn4, R.id.userinfo }) {
			Intent i = clickNext(home, id);
			assertEquals(OPEN, ShadowToast.getTextOfLatestToast());
			assertEquals(ActHFWeb.class.getName(), i.getComponent().getClassName());
			assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, i.getStringExtra("url"));
		}
		server.state.openEscrow(u.userName);
		// Switching tabs reloads the account. Const.isopen turning "1" shows the new reply has
		// arrived.
		home.findViewById(R.id.llFooterIco1).performClick();
		home.findViewById(R.id.llFooterIco4).performClick();
		waitFor(() -> Const.isopen.equals("1"));
		assertEquals(ActUserRecharge.class.getName(), clickNext(home, R.id.btn1).getComponent().getClassName());
		assertEquals(ActUserAssetsFund.class.getName(), clickNext(home, R.id.btn4).getComponent().getClassName());
		Intent i = clickNext(home, R.id.userinfo);
		assertEquals(ActUserMoneyDetails.class.getName(), i.getComponent().getClassName());
		// The money details page is told no card is bound yet.
		assertEquals("0", i.getStringExtra("isbingbank"));
		// Withdrawal also needs a bound card; until then btn2 opens the card-binding page.
		i = clickNext(home, R.id.btn2);
		assertEquals("请您先绑定银行卡", ShadowToast.getTextOfLatestToast());
		assertEquals(Const.USER_BIND_CARD + "?ucode=" + u.ucode, i.getStringExtra("url"));
		assertEquals("未绑定", text(home, R.id.info2));
		server.state.bindCard(u.userName, "招商银行", "6225880012345678");
		home.findViewById(R.id.llFooterIco1).performClick();
		home.findViewById(R.id.llFooterIco4).performClick();
		waitFor(() -> Const.isbingbank.equals("1"));
		i = clickNext(home, R.id.btn2);
		assertEquals(ActUserTake.class.getName(), i.getComponent().getClassName());
		// The account was never credited, so the withdrawal page receives "0.00".
		assertEquals("0.00", i.getStringExtra("money"));
	}

	@Test
	public void logoutFromSetShowsLoginForm() {
		State.Account u = account();
		ActHome home = home(u);
		// The settings screen is started from the intent the header click produced.
		ActSet set = start(ActSet.class, clickNext(home, R.id.topRightll));
		set.findViewById(R.id.btn4).performClick();
		// btn2 of the confirmation dialog performs the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isFinishing());
		assertEquals("", app().getMember().getUserid());
		assertEquals("0", Const.isopen);
		// Pausing and resuming makes the launcher rebuild the tab from the now-empty member.
		controller.pause().resume();
		assertEquals(View.VISIBLE, home.findViewById(R.id.lllogin).getVisibility());
		assertEquals(View.GONE, v(home, R.id.lluser).getVisibility());
		assertEquals("", text(home, R.id.usern));
	}
}
