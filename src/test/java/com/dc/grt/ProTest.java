/*
 * Robolectric tests of tab 2's project list, its filter popups, ProDialog's item lists and the
 * details and pay screens. Each test compares the screen with the projects, tenders and bookings
 * in the test server's state. reset runs before each test to clear the home test's state and two
 * static Const flags. pro switches an ActHome to tab 2, titles reads card titles from its two
 * sections, and names lists the server projects a predicate keeps. details, fields and tab open a
 * card and read the details screen. records builds the expected record rows from server records.
 */
package com.dc.grt;

import static com.dc.grt.HomeTest.card;
import static com.dc.grt.HomeTest.open;
import static com.dc.grt.HomeTest.text;
import static com.dc.grt.server.ApiServer.money;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import com.bribetia.dialog.PayDialog;
import com.bribetia.dialog.ProDialog;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActProDetails;
import com.dc.grt.act.ActProPay;
import com.dc.grt.server.State;
import com.dc.grt.server.State.Phase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The projects tab (FmPro, ProDialog) and the details of a project or booking (ActProDetails). */
public class ProTest extends AppTest {

	/**
	 * Const flags are static. One test sets isshow to open the pay dialog, which would otherwise
	 * carry over into the tests that follow.
	 */
	@Before
	public void reset() {
		HomeTest.reset();
		Const.pageProInfo = -1;
		Const.isshow = false;
	}

	/** The launcher switched to tab 2 once its home shows: the tab's root. */
	private static View pro(ActHome home) {
		// Waits until the home content shows before switching tabs, so the footer click lands on a
		// loaded launcher.
		waitFor(() -> home.findViewById(R.id.llcont).isShown());
		home.findViewById(R.id.llFooterIco2).performClick();
		return home.findViewById(R.id.rl);
	}

	/** The cards' titles in the sections named, or in both. */
	private static List<String> titles(View rl, int... ids) {
		List<String> l = new ArrayList<String>();
		// With no ids given, both sections are read: bookings in ordercont, then open projects in
		// procont.
		for (int id : ids.length > 0 ? ids : new int[] { R.id.ordercont, R.id.procont }) {
			LinearLayout c = rl.findViewById(id);
			for (int i = 0; i < c.getChildCount(); i++)
				l.add(text(c.getChildAt(i), R.id.title));
		}
		return l;
	}

	private static Set<String> names(Predicate<State.Project> keep) {
		Set<String> s = new HashSet<String>();
		for (State.Project p : server.state.projects)
			if (keep.test(p))
				s.add(p.name);
		return s;
	}

	/**
	 * Each filter button opens a PopupWindow, and the item is clicked inside the latest one shown.
	 */
	private static void choose(View rl, int btn, int item) {
		rl.findViewById(btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	@Test
	public void listSectionsAndPages() {
		final View rl = pro(HomeTest.home());
		final int all = server.state.projects.size();
		// The first page holds up to 10 cards. With fewer projects, all of them show.
		waitFor(() -> titles(rl).size() == Math.min(all, 10));
		List<String> first = titles(rl);
		assertEquals("预约项目", text(rl, R.id.yy));
		assertEquals("正在投标", text(rl, R.id.tj));
		// Bookings appear only in the booking section and other projects only in the bidding
		// section.
		assertTrue(names(p -> p.bespoke).containsAll(titles(rl, R.id.ordercont)));
		assertTrue(names(p -> !p.bespoke).containsAll(titles(rl, R.id.procont)));
		// Amounts from a million in ten thousands; under 1% the zero marker.
		assertEquals("200万元", text(card(rl, "房贷A1511"), R.id.tv3) + text(card(rl, "房贷A1511"), R.id.wan));
		assertTrue(card(rl, "企业贷A1512").findViewById(R.id.zero).isShown());

		// The private listener is read by reflection. The listener accepts a null view here.
		PullToRefreshBase.OnRefreshListener2<ScrollView> pull = ReflectionHelpers
				.getField(rl.findViewById(R.id.pull_refresh_scrollview), "mOnRefreshListener2");
		pull.onPullUpToRefresh(null);
		// Pulling up adds the remaining projects, so every server project is shown exactly once.
		waitFor(() -> titles(rl).size() == all);
		assertEquals(names(p -> true), new HashSet<String>(titles(rl)));
		// Bookings past their booking: the bidding and the ended badge.
		assertEquals(R.drawable.order_bg3, shadowOf(card(rl, "预约精选05期").findViewById(R.id.tround).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.order_bg2, shadowOf(card(rl, "预约精选06期").findViewById(R.id.tround).getBackground()).getCreatedFromResId());

		// Pulling down reloads page one, and the titles match the first load in the same order.
		pull.onPullDownToRefresh(null);
		waitFor(() -> titles(rl).equals(first));
	}

	@Test
	public void dialogReusedAfterClear() {
		ProDialog d = new ProDialog(RuntimeEnvironment.getApplication());
		d.addItem("甲");
		d.addItemid("1");
		d.clearItem();
		d.addItem("乙");
		d.addItemid("2");
		// After clearItem both lists must restart together, or the indices drift apart. With the
		// ids left as ["1","2"], the second item at index 0 would map to "1".
		assertEquals("2", d.getItemidList().get(d.getItemList().indexOf("乙")));
	}

	@Test
	public void filtersSendTheChosenIndex() {
		final View rl = pro(HomeTest.home());
		waitFor(() -> titles(rl).size() > 0);
		final long now = server.state.now();
		// The chosen popup item's label replaces the button text, and the list is reloaded with
		// that filter.
		choose(rl, R.id.btn1, R.id.text2);
		assertEquals("投标中", text(rl, R.id.btn1));
		// The bidding filter keeps projects whose phase at the server's current time is RUSH or
		// BIDDING.
		final Set<String> bidding = names(p -> p.phase(now) == Phase.RUSH || p.phase(now) == Phase.BIDDING);
		waitFor(() -> new HashSet<String>(titles(rl)).equals(bidding));
		choose(rl, R.id.btn2, R.id.text6);
		assertEquals("12个月以上", text(rl, R.id.btn2));
		// A duration with repayType "1" counts days and is turned into months at 30 days: 400 days
		// gives 13.3 months, which passes. Any other duration is already in months.
		final Set<String> longer = names(p -> bidding.contains(p.name) && (p.repayType.equals("1") ? p.duration / 30.0 : p.duration) > 12);
		waitFor(() -> new HashSet<String>(titles(rl)).equals(longer));
		// Nothing at 11%-12%: the empty hint.
		choose(rl, R.id.btn3, R.id.text5);
		waitFor(() -> texts(rl.findViewById(R.id.ordercont)).equals("暂无数据\n"));
		// With no rows, the bidding section's header is hidden too.
		assertFalse(rl.findViewById(R.id.tj).isShown());
	}

	/** The details a card of tab 2 opens. */
	private static ActProDetails details(String name, String type, String id) {
		ActHome home = HomeTest.home();
		View rl = pro(home);
		waitFor(() -> card(rl, name) != null);
		// HomeTest.open clicks the card and returns the intent it starts, checked against the type
		// and id given.
		final ActProDetails d = start(ActProDetails.class, open(home, card(rl, name), type, id));
		waitFor(() -> d.findViewById(R.id.ll).isShown());
		return d;
	}

	/** The texts above the tabs. */
	private static String fields(ActProDetails d) {
		String s = texts(d.findViewById(R.id.ll));
		// Keeps only the text before the first tab label.
		return s.substring(0, s.indexOf("项目详情\n"));
	}

	/** The rows of tab 2 or 3. */
	private static String tab(ActProDetails d, int btn) {
		// Clicking a tab button fills cont with that tab's rows.
		d.findViewById(btn).performClick();
		return texts(d.findViewById(R.id.cont));
	}

	private static String records(List<State.Record> l) {
		// The format includes a newline because each row shows the date and the time on two lines.
		// Times are in seconds, hence the factor of 1000.
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd\nHH:mm:ss");
		StringBuilder sb = new StringBuilder();
		// Rows are listed newest first, so the list is walked from its end. A name such as
		// "more1234" is masked to "mo****34".
		for (int i = l.size() - 1; i >= 0; i--) {
			String u = l.get(i).userName;
			sb.append(u.substring(0, 2) + "****" + u.substring(u.length() - 2) + "\n" + money(l.get(i).money) + "\n"
					+ f.format(l.get(i).time * 1000) + "\n");
		}
		return sb.toString();
	}

	@Test
	public void detailsOfAProject() {
		State.Project p = server.state.project("12");
		ActProDetails d = details(p.name, "1", "12");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertEquals("项目详情", text(d, R.id.topcenterTv));
		// The available amount is the project's total minus what has been invested so far.
		assertEquals(p.name + "\n9.6%\n年化收益\n20天\n项目期限\n50000\n元\n项目金额\n1%\n可投金额：\n" + money(p.money - p.invested())
				+ "元\n保障方式：\n国有担保\n还款方式：\n一次还本付息\n开始时间：\n" + day.format(p.inittime * 1000) + "\n结束时间：\n"
				+ day.format(p.expiry * 1000) + "\n", fields(d));
		assertEquals(1, ((ProgressBar) d.findViewById(R.id.progress)).getProgress());
		assertEquals("请登录后投标", text(d, R.id.sumbit));
		// The plan of a lump sum: principal and interest.
		State.Period one = p.plan().get(0);
		String t = new SimpleDateFormat("yyyy.MM.dd").format(one.time * 1000);
		assertEquals(t + "\n本金\n" + money(one.principal) + "\n" + t + "\n利息\n" + money(one.interest) + "\n", tab(d, R.id.btn2));
		assertTrue(d.findViewById(R.id.cont2).isShown());
		assertEquals("投资记录", text(d, R.id.tvbtn3));
		assertEquals(records(p.tenders), tab(d, R.id.btn3));
	}

	@Test
	public void detailsOfABooking() {
		State.Project p = server.state.project("2");
		ActProDetails d = details(p.name, "0", "2");
		// People are counted by distinct user name, so two bookings by one user count once.
		long people = p.bespokes.stream().map(r -> r.userName).distinct().count();
		assertEquals("预约详情", text(d, R.id.topcenterTv));
		assertEquals(p.name + "\n预约\n11%\n年化收益\n3个月\n项目期限\n30\n万元\n项目金额\n预约人数：\n" + people + "人\n已预约金额：\n"
				+ money(p.booked()) + "元\n我的预约：\n0.00元\n保障方式：\n企业担保\n还款方式：\n等额本息\n", fields(d));
		assertEquals("我要预约", text(d, R.id.sumbit));
		// The plan by months: date, period, principal, interest.
		StringBuilder plan = new StringBuilder();
		for (State.Period pe : p.plan())
			plan.append(new SimpleDateFormat("yyyy.MM.dd").format(pe.time * 1000) + "\n" + pe.num + "/3\n" + money(pe.principal) + "\n"
					+ money(pe.interest) + "\n");
		assertEquals(plan.toString(), tab(d, R.id.btn2));
		// A booking shows the plan in cont4 instead of cont2.
		assertTrue(d.findViewById(R.id.cont4).isShown());
		assertFalse(d.findViewById(R.id.cont2).isShown());
		assertEquals("预约记录", text(d, R.id.tvbtn3));
		assertEquals(records(p.bespokes), tab(d, R.id.btn3));
	}

	private static Intent intent(Class<?> c, String type, String id) {
		// Builds the launch intent directly, without going through the list.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("type", type).putExtra("id", id).putExtra("borrow_id", id);
	}

	/** The live countdown threads of the details screen. */
	private static long countdowns(Activity a) {
		// A thread of an inner class holds its activity in the synthetic field this$0, so this
		// counts the countdown threads owned by this activity.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().endsWith("$DateThread") && ReflectionHelpers.getField(t, "this$0") == a).count();
	}

	@Test
	public void reloadsOfABookingCountdown() throws Exception {
		// Booking 1 has not opened yet, so the submit button shows a countdown.
		ActivityController<ActProDetails> c = Robolectric.buildActivity(ActProDetails.class, intent(ActProDetails.class, "0", "1")).setup();
		ActProDetails d = c.get();
		waitFor(() -> text(d, R.id.sumbit).startsWith("距预约开始："));
		c.pause().resume();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The reload sends the same url, and one countdown ticks.
		List<String> urls = ShadowLog.getLogsForTag("data").stream().map(l -> l.msg)
				.filter(m -> m.startsWith(Const.PRO_ORDER_DETAILS)).collect(Collectors.toList());
		assertEquals(2, urls.size());
		assertEquals(urls.get(0), urls.get(1));
		// The pause gives the old countdown time to end, so exactly one thread is left ticking.
		Thread.sleep(1500);
		assertEquals(1, countdowns(d));
		// Destroying the activity ends its countdown as well.
		c.pause().stop().destroy();
		Thread.sleep(1500);
		assertEquals(0, countdowns(d));
	}

	@Test
	public void payDialogOpenedOnLoadHasTheLimits() {
		// With isshow set, the details screen opens the pay dialog as soon as it loads.
		Const.isshow = true;
		start(ActProDetails.class, intent(ActProDetails.class, "1", "12"));
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog);
		assertEquals("100.0", text(ShadowDialog.getLatestDialog().findViewById(R.id.cont), R.id.amount));
	}

	@Test
	public void payAmountStartedWithADotOrMinus() {
		ActProPay p = start(ActProPay.class, intent(ActProPay.class, "1", "12"));
		EditText amount = p.findViewById(R.id.amount);
		// Typing "." and then "-" leaves text that is not a number, and plus then yields 100.00.
		amount.setText(".");
		amount.setText("-");
		p.findViewById(R.id.plus).performClick();
		assertEquals("100.00", amount.getText().toString());
	}

	@Test
	public void deadServerShowsRetry() {
		// Both paths fail until removed, and the finally below removes them even when an assertion
		// throws.
		server.failing.add("api/invest/projectlist");
		server.failing.add("api/invest/detail");
		try {
			final ActHome home = HomeTest.home();
			final View rl = pro(home);
			waitFor(() -> home.findViewById(R.id.unload).isShown());
			server.failing.remove("api/invest/projectlist");
			// The retry view reloads the list once the list path works again.
			home.findViewById(R.id.unload).performClick();
			waitFor(() -> titles(rl).size() > 0 && rl.isShown());
			final ActProDetails d = start(ActProDetails.class, open(home, card(rl, "企业贷A1512"), "1", "12"));
			waitFor(() -> d.findViewById(R.id.unload).isShown());
			server.failing.remove("api/invest/detail");
			// The details screen's own retry view reloads the project in the same way.
			d.findViewById(R.id.unload).performClick();
			waitFor(() -> d.findViewById(R.id.ll).isShown() && text(d, R.id.title).equals("企业贷A1512"));
		} finally {
			server.failing.remove("api/invest/projectlist");
			server.failing.remove("api/invest/detail");
		}
	}
}
