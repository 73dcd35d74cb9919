/*
 * Starts ActHome as the launcher would and checks the footer tab switching, the home tab's banner
 * and figures, the booking and project cards, and the reload and failure paths. Each test first
 * clears the pending page and logs out through reset(). home() drops the splash intent, so
 * getNextStartedActivity afterwards returns only what clicks start. card() finds a card by its
 * title in either list, and open() clicks it and checks the detail intent it fires. Card contents
 * arrive through server replies and background tasks, so the tests wait on the exact state they
 * need before asserting.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActProDetails;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.dc.grt.server.ApiServer;
import com.dc.grt.server.State;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ActHome's tabs 1 and 2, and the home tab (FmHome, BaseFragment): banner, figures, cards. */
public class HomeTest extends AppTest {

	@Before
	public void before() {
		// The JUnit hook just calls reset(), which stays static so it can also be called directly.
		reset();
	}

	/** No jump pending, nobody logged in. */
	static void reset() {
		// An empty userid is the logged-out state the home screen starts from here.
		Const.page = -1;
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUserid("");
		app.setMember(m);
	}

	/** The launcher, as the system starts it (its splash intent taken). */
	static ActHome home() {
		// The launcher starts a splash activity first; popping that intent leaves the queue
		// holding only what the tests' clicks start.
		ActHome home = start(ActHome.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(home).getNextStartedActivity();
		return home;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The card titled name in root's ordercont or procont, or null. */
	static View card(View root, String name) {
		// Searches ordercont (bookings) and then procont (projects); the first card whose title
		// matches wins, and children without a title view are skipped.
		for (int id : new int[] { R.id.ordercont, R.id.procont }) {
			LinearLayout l = root.findViewById(id);
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView t = l.getChildAt(i).findViewById(R.id.title);
				if (t != null && t.getText().toString().equals(name))
					return l.getChildAt(i);
			}
		}
		return null;
	}

	/** Whether the card's ring shows the project's invested share. */
	private static boolean ring(View card, State.Project p) {
		// Reads the ring view's private "progress" field by reflection and compares it with the
		// truncated percentage invested; e.g. 1234 invested of 5000 gives 24.68, so 24.
		return (int) ReflectionHelpers.getField(card.findViewById(R.id.round), "progress") == (int) (p.invested() / p.money * 100);
	}

	/** Clicks the card: the details it opens. */
	static Intent open(ActHome home, View card, String type, String id) {
		// The check concatenates type and id, so booking project 2 must give "0" + "2" = "02".
		card.performClick();
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals(ActProDetails.class.getName(), i.getComponent().getClassName());
		assertEquals(type + id, i.getStringExtra("type") + i.getStringExtra("id"));
		return i;
	}

	private static void assertTab(ActHome home, int tab) {
		// For each footer slot the icon must be drawable foot_<slot>1 when the slot is the
		// selected tab and foot_<slot>0 otherwise; for tab 2 that is foot_10, foot_21, foot_30,
		// foot_40.
		int[] icons = { R.id.ivFooterIco1, R.id.ivFooterIco2, R.id.ivFooterIco3, R.id.ivFooterIco4 };
		int[] titles = { R.id.tvFooterIco1, R.id.tvFooterIco2, R.id.tvFooterIco3, R.id.tvFooterIco4 };
		for (int i = 1; i <= 4; i++) {
			int icon = home.getResources().getIdentifier("foot_" + i + (i == tab ? "1" : "0"), "drawable", home.getPackageName());
			assertEquals(icon, shadowOf(((ImageView) home.findViewById(icons[i - 1])).getDrawable()).getCreatedFromResId());
			// The selected title takes the app's stylefont colour, and the others take #A0A0A0.
			int colour = Color.parseColor(i == tab ? home.getString(R.color.stylefont) : "#A0A0A0");
			assertEquals(colour, ((TextView) home.findViewById(titles[i - 1])).getCurrentTextColor());
		}
		// The scroll view sv belongs to tab 1 and rl to tab 2; neither may be visible on the other
		// tab.
		assertEquals(tab == 1, home.findViewById(R.id.sv).isShown());
		assertEquals(tab == 2, home.findViewById(R.id.rl).isShown());
	}

	@Test
	public void footerSwitchesTabs() {
		ActHome home = home();
		assertTrue(home.findViewById(R.id.sv).isShown());
		assertFalse(home.findViewById(R.id.rl).isShown());
		home.findViewById(R.id.llFooterIco2).performClick();
		// The tab switch is posted to the main looper, so it is idled before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(home, 2);
		assertEquals("理财", text(home, R.id.topcenterTv));
		assertFalse(home.findViewById(R.id.topcenterIcon).isShown());
		home.findViewById(R.id.llFooterIco1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTab(home, 1);
		assertTrue(home.findViewById(R.id.topcenterIcon).isShown());
		assertFalse(home.findViewById(R.id.topcenterTv).isShown());
	}

	@Test
	public void bannerShowsAdsAndFigures() throws Exception {
		ActHome home = home();
		final ViewPager pager = home.findViewById(R.id.guidePages);
		// The banner's total is the sum of invested() over every server project, formatted with
		// the server's own ApiServer.money so the strings match.
		double invest = 0;
		for (State.Project p : server.state.projects)
			invest += p.invested();
		final String invested = ApiServer.money(invest);
		// The figures page is built only after the reply, so both its existence and its value are
		// waited for.
		waitFor(() -> pager.findViewById(R.id.tv2) != null && text(pager, R.id.tv2).equals(invested));
		assertEquals(String.valueOf(server.state.accounts.size()), text(pager, R.id.tv1));
		assertTrue(text(pager, R.id.tv3).matches("\\d+\\.\\d\\d"));
		// The ads, the figures page after the first ad, and the first ad again at the end; a dot each but the last.
		int ads = server.state.ads.length();
		// With 3 ads, for example, the pager has 5 pages and 4 dots, the first dot selected.
		assertEquals(ads + 2, pager.getAdapter().getCount());
		LinearLayout dots = home.findViewById(R.id.ll_indicators);
		assertEquals(ads + 1, dots.getChildCount());
		assertEquals(R.drawable.base_round, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.base_round_un, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());

		// Only the ad with a url (the first) opens its page.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).hasOnClickListeners())
				pager.getChildAt(i).performClick();
		// Clicking every child with a listener must still start exactly the first ad's page.
		Intent i = shadowOf(home).getNextStartedActivity();
		JSONObject first = server.state.ads.getJSONObject(0);
		// Ad URLs are relative to Const.DOMAIN, and the ad's "info" becomes the ActWeb title.
		String url = Const.DOMAIN + first.getString("url");
		assertEquals(url, i.getStringExtra("url"));
		ActWeb web = start(ActWeb.class, i);
		assertEquals(first.getString("info"), text(web, R.id.topcenterTv));
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void cardsOfBookingsAndProjects() {
		final ActHome home = home();
		final View sv = home.findViewById(R.id.sv);
		// Projects 4, 9 and 2 in the server state serve as a rush sale, an ordinary bid and a
		// booking.
		final State.Project rush = server.state.project("4"), bid = server.state.project("9"), booking = server.state.project("2");
		// Rings, countdown labels and the "over" marker are filled in by background tasks after
		// the list reply, so every one of them is waited for.
		waitFor(() -> card(sv, bid.name) != null && ring(card(sv, bid.name), bid) && ring(card(sv, rush.name), rush)
				&& text(card(sv, booking.name), R.id.time).equals("距预约结束：")
				&& card(sv, "预约精选03期").findViewById(R.id.llover).isShown());
		// Projects: rate, duration (in days when repay_type is "1"), amount, zero marker or ring.
		View c = card(sv, "房贷A1507");
		assertEquals("9.8%6个月400000元", text(c, R.id.tv1) + text(c, R.id.tv2) + text(c, R.id.tv3) + text(c, R.id.wan));
		assertTrue(c.findViewById(R.id.zero).isShown());
		// For the bid project the duration is in days and shows as months plus days.
		assertEquals("1个月15天", text(card(sv, bid.name), R.id.tv2));
		assertFalse(card(sv, bid.name).findViewById(R.id.zero).isShown());

		// Bookings: the status badge, the amount booked and the countdowns.
		c = card(sv, booking.name);
		assertEquals("预约\n中" + ApiServer.money(booking.booked()), text(c, R.id.tvround) + text(c, R.id.tv3));
		// The seconds left until the booking ends give two two-digit fields, days and hours; e.g.
		// 200000 s gives 200000/86400 = 2 and 200000/3600 % 24 = 7, so "0207".
		long left = booking.bookEnd - server.state.now();
		assertEquals(String.format("%02d%02d", left / 86400, left / 3600 % 24), text(c, R.id.time1) + text(c, R.id.time2));
		assertEquals("预约\n未开始距预约开始：", text(card(sv, "预约精选01期"), R.id.tvround) + text(card(sv, "预约精选01期"), R.id.time));
		assertEquals("等待\n发售", text(card(sv, "预约精选03期"), R.id.tvround));
		// A rush sale shows the money invested and the ring; its booking is over.
		c = card(sv, rush.name);
		assertEquals("抢购\n中投资金额：" + ApiServer.money(rush.invested()), text(c, R.id.tvround) + text(c, R.id.mtv3) + text(c, R.id.tv3));
		assertTrue(c.findViewById(R.id.round).isShown());
		assertFalse(c.findViewById(R.id.infotime).isShown());

		// Bookings open their details with type "0" and sale projects with type "1".
		open(home, card(sv, booking.name), "0", "2");
		open(home, c, "1", "4");
		open(home, card(sv, bid.name), "1", "9");
		// The home tab's sumbit switches to tab 2, whose title is "理财".
		sv.findViewById(R.id.sumbit).performClick();
		waitFor(() -> home.findViewById(R.id.rl).isShown());
		assertEquals("理财", text(home, R.id.topcenterTv));
	}

	/** The countdown and ring tasks of a tab fragment now running. */
	private static long loops(String fragment) {
		// Counts the live threads that are inside doInBackground of the fragment's AsyTaskItem,
		// taken from one snapshot of all stack traces.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s).anyMatch(f -> f.getMethodName().equals("doInBackground")
				&& f.getClassName().equals("com.dc.grt.fragment." + fragment + "$AsyTaskItem"))).count();
	}

	/** Shows the tab and waits for its booking cards to be built anew. */
	private static void reload(ActHome home, int tab, View root) {
		// Keeps the tab's first booking card and waits until a different view takes its place,
		// meaning the list was rebuilt.
		final View old = ((ViewGroup) root.findViewById(R.id.ordercont)).getChildAt(0);
		home.findViewById(tab).performClick();
		waitFor(() -> {
			View now = ((ViewGroup) root.findViewById(R.id.ordercont)).getChildAt(0);
			return now != null && now != old;
		});
	}

	@Test
	public void tabReloadsStopTheOldCountdowns() throws Exception {
		ActHome home = home();
		View sv = home.findViewById(R.id.sv), rl = home.findViewById(R.id.rl);
		waitFor(() -> card(sv, "预约精选01期") != null);
		reload(home, R.id.llFooterIco2, rl);
		// The pause lets the tasks of the first loads settle before the baseline count.
		Thread.sleep(2500);
		long h = loops("FmHome"), p = loops("FmPro");
		// Each round rebuilds both tabs' cards; if the earlier cards' tasks kept running, the
		// counts after the rounds would exceed the baseline.
		for (int i = 0; i < 2; i++) {
			reload(home, R.id.llFooterIco1, sv);
			reload(home, R.id.llFooterIco2, rl);
		}
		Thread.sleep(2500);
		assertEquals(h, loops("FmHome"));
		assertEquals(p, loops("FmPro"));
	}

	@Test
	public void deadServerShowsRetry() {
		// The server fails api/index while the entry is in the set; it is removed before the retry
		// tap so that the retry succeeds, and again in finally so other tests get answers.
		server.failing.add("api/index");
		try {
			final ActHome home = home();
			waitFor(() -> home.findViewById(R.id.unload).isShown());
			assertFalse(home.findViewById(R.id.maincont).isShown());
			assertEquals("网络链接失败，请重新尝试", ShadowToast.getTextOfLatestToast());
			server.failing.remove("api/index");
			home.findViewById(R.id.unload).performClick();
			waitFor(() -> card(home.findViewById(R.id.sv), "房贷A1507") != null && home.findViewById(R.id.sv).isShown());
			assertFalse(home.findViewById(R.id.unload).isShown());
		} finally {
			server.failing.remove("api/index");
		}
	}
}
