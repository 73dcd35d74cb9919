/*
 * Robolectric tests that open tab 3 of the launcher activity and the screens its entries start,
 * checking them against the test server's state and its list of failing paths. login writes the
 * app's Member from a new server account or clears it, and each test calls it before openTab.
 * openTab resets the static Const flags, builds ActHome and keeps both the controller and the
 * tab's view in fields. click and the tests read those fields, so they work only after openTab.
 * pull fires the pull-to-refresh listener directly and waits for the screen to end the refresh.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bribetia.base.BaseApplication;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActMoreAbout;
import com.dc.grt.act.ActMoreAct;
import com.dc.grt.act.ActMoreFeedback;
import com.dc.grt.act.ActMoreHelp;
import com.dc.grt.act.ActMoreHelpCont;
import com.dc.grt.act.ActMoreNews;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State.Account;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover tab (FmMore, tab 3) and the screens it opens. */
public class MoreTest extends AppTest {

	/**
	 * Set by openTab. click reads the next started activity from it, so each intent is consumed
	 * once.
	 */
	private ActivityController<ActHome> home;
	private View more;

	/** A fresh member on the server, logged in on the app (null: logged out). */
	private static Account login(boolean fresh) {
		// The nanoTime suffix keeps the user name distinct on each call, so a test never reuses an
		// account that earlier tests wrote to.
		Account u = fresh ? server.state.newAccount("more" + System.nanoTime(), "123456", "13900000000") : null;
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		// Logged out is stored as an empty userid and username, not null, on the member the app
		// already holds.
		m.setUserid(u == null ? "" : u.ucode);
		m.setUsername(u == null ? "" : u.userName);
		app.setMember(m);
		return u;
	}

	/** Starts the launcher and shows tab 3 by its footer; returns FmMore's view. */
	private View openTab() {
		// Const fields are static and outlive a test. Resetting them keeps one test's unread
		// counts and page out of the next, and the first test compares isinfor and isact against
		// the server after this reset.
		Const.page = -1;
		Const.isinfor = 0;
		Const.isact = 0;
		home = Robolectric.buildActivity(ActHome.class, new Intent(Intent.ACTION_MAIN)).setup();
		// Discards any activity the launcher started during setup, so click sees only what the
		// tapped entry starts.
		shadowOf(home.get()).getNextStartedActivity();
		home.get().findViewById(R.id.llFooterIco3).performClick();
		waitFor(() -> true);
		// The container holds one child per tab, and FmMore is the third, at index 2.
		more = ((ViewGroup) home.get().findViewById(R.id.fl)).getChildAt(2);
		assertEquals("发现", ((TextView) home.get().findViewById(R.id.topcenterTv)).getText().toString());
		return more;
	}

	/** Clicks an entry of the tab and returns the intent it starts. */
	private Intent click(int id) {
		more.findViewById(id).performClick();
		// Robolectric returns null here when the click started nothing, so a caller's getComponent
		// would then throw.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	private static void pull(PullToRefreshScrollView v, boolean up) throws Exception {
		// The listener is private in the library, so it is read by reflection to trigger a page
		// load without simulating a drag gesture.
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener2<ScrollView> l = (PullToRefreshBase.OnRefreshListener2<ScrollView>) f.get(v);
		// The argument only says whether to scroll. This puts the view into its refreshing state,
		// so the wait below ends only when the screen completes the refresh.
		v.setRefreshing(false);
		if (up)
			l.onPullUpToRefresh(v);
		else
			l.onPullDownToRefresh(v);
		waitFor(() -> !v.isRefreshing());
	}

	@Test
	public void dotsFromUnreadCountsClearedAndPostedReadWhenOpened() {
		Account u = login(true);
		// One unread message for the new account, which the tab reports as ismsg 1.
		server.state.message(u.userName, "3", "", "通知", "您的预约已生效");
		openTab();
		waitFor(() -> more.findViewById(R.id.round1).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, more.findViewById(R.id.round2).getVisibility());
		// A new account has read nothing, so each unread count equals the number of items the
		// server holds.
		assertEquals(server.state.news.length(), Const.isinfor);
		assertEquals(server.state.activities.length(), Const.isact);
		assertEquals(1, Const.ismsg);
		// A new account has no orders or borrows, so both counts are zero.
		assertEquals(0, Const.isorder + Const.borrow);

		assertEquals(ActMoreNews.class.getName(), click(R.id.btn1).getComponent().getClassName());
		assertEquals(ActMoreAct.class.getName(), click(R.id.btn10).getComponent().getClassName());
		// Opening each list posts a read for the user, which the server keys as user name plus
		// "/infor" or "/act".
		waitFor(() -> server.state.reads.containsKey(u.userName + "/infor") && server.state.reads.containsKey(u.userName + "/act"));
		// Back on the tab: the dots are gone, and the server now counts nothing unread.
		home.pause().resume();
		assertEquals(View.GONE, more.findViewById(R.id.round1).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.round2).getVisibility());
		// -1 cannot come from the server, so the wait below ends only once a new response has set
		// the count.
		Const.isinfor = -1;
		home.get().loadSendData();
		waitFor(() -> Const.isinfor != -1);
		assertEquals(0, Const.isinfor);
		assertEquals(0, Const.isact);
	}

	@Test
	public void newsListPagesAndRowOpensLink() throws Exception {
		login(true);
		openTab();
		ActMoreNews news = start(ActMoreNews.class, click(R.id.btn1));
		ViewGroup cont = news.findViewById(R.id.cont);
		// The first page holds 10 rows, the newest first.
		waitFor(() -> cont.getChildCount() == 10);
		assertTrue(texts(cont.getChildAt(0)).startsWith("国庆假期还款安排公告\n"));
		PullToRefreshScrollView ptr = news.findViewById(R.id.pull_refresh_scrollview);
		pull(ptr, true);
		// Pulling up appends the second page, so 12 rows in all, all the news the server has.
		assertEquals(12, cont.getChildCount());
		cont.getChildAt(0).performClick(); // a first-page row opens its own news
		// The first row links the newest item, id 12, under the site's domain.
		assertEquals(Const.DOMAIN + "M/news/detail?id=12", shadowOf(news).getNextStartedActivity().getStringExtra("url"));
		// A further pull up finds no more pages and leaves the 12 rows as they are.
		pull(ptr, true);
		assertEquals(12, cont.getChildCount());
		// Pulling down reloads only the first page and replaces the rows, so the count drops back
		// to 10.
		pull(ptr, false);
		assertEquals(10, cont.getChildCount());

		cont.getChildAt(0).performClick();
		Intent web = shadowOf(news).getNextStartedActivity();
		assertEquals("公告资讯", web.getStringExtra("title"));
		assertEquals(Const.DOMAIN + "M/news/detail?id=12", web.getStringExtra("url"));
		// The test server serves the detail page too, so the link is fetched to prove it names the
		// item.
		try (InputStream in = new URL(web.getStringExtra("url")).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("国庆假期还款安排公告"));
		}
		WebView view = start(ActWeb.class, web).findViewById(R.id.web);
		// ActWeb loads the url extra into its WebView unchanged.
		assertEquals(web.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void newsPullDownAfterAFailedFirstLoad() throws Exception {
		login(true);
		openTab();
		// Any request to a path in server.failing fails. The finally below removes the path even
		// if the start throws, so later tests see a working server.
		server.failing.add("api/infor/readinfor");
		ActMoreNews news;
		try {
			news = start(ActMoreNews.class, click(R.id.btn1));
			// The load ends with the progress dialog closed, though no rows were added.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.failing.remove("api/infor/readinfor");
		}
		// A pull down after the failed first load still fetches page one.
		pull(news.findViewById(R.id.pull_refresh_scrollview), false);
		assertEquals(10, ((ViewGroup) news.findViewById(R.id.cont)).getChildCount());
	}

	@Test
	public void activitiesList() {
		login(true);
		openTab();
		ActMoreAct act = start(ActMoreAct.class, click(R.id.btn10));
		ViewGroup cont = act.findViewById(R.id.cont);
		// The server has three activities, one row each.
		waitFor(() -> cont.getChildCount() == 3);
		assertEquals("最新活动", ((TextView) act.findViewById(R.id.topcenterTv)).getText().toString());
		assertTrue(texts(cont).startsWith("邀请好友赢现金奖励\n"));
		// The third row links the activity with id 1.
		cont.getChildAt(2).performClick();
		Intent web = shadowOf(act).getNextStartedActivity();
		assertEquals("最新活动", web.getStringExtra("title"));
		assertEquals(Const.DOMAIN + "M/activity/detail?id=1", web.getStringExtra("url"));
	}

	@Test
	public void guidePage() throws Exception {
		// The guide needs no account, so the app is logged out.
		login(false);
		openTab();
		Intent i = click(R.id.btn2);
		assertEquals("新手指南", i.getStringExtra("title"));
		ActWeb web = start(ActWeb.class, i);
		// The guide is a local asset, not a page from the server.
		assertEquals("file:///android_asset/guide.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		try (InputStream in = web.getAssets().open("guide.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("新手指南"));
		}
	}

	@Test
	public void helpCategoriesAndArticles() {
		login(false);
		openTab();
		ActMoreHelp help = start(ActMoreHelp.class, click(R.id.btn3));
		ViewGroup cont = help.findViewById(R.id.cont);
		// One row per help category on the server.
		waitFor(() -> cont.getChildCount() == server.state.helpTypes.length());
		assertEquals(View.VISIBLE, help.findViewById(R.id.help).getVisibility());
		// The last row hides its divider line.
		assertEquals(View.GONE, cont.getChildAt(cont.getChildCount() - 1).findViewById(R.id.line).getVisibility());
		// The submit button on the help screen opens the feedback screen.
		help.findViewById(R.id.sumbit).performClick();
		assertEquals(ActMoreFeedback.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		cont.getChildAt(1).performClick();
		Intent i = shadowOf(help).getNextStartedActivity();
		assertEquals("充值与提现", i.getStringExtra("title"));
		ActMoreHelpCont arts = start(ActMoreHelpCont.class, i);
		ViewGroup list = arts.findViewById(R.id.cont);
		// The second category holds two articles.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("如何充值？\n提现多久到账？\n", texts(list));
		View second = list.getChildAt(1);
		// The first article starts expanded and the others collapsed. Each click on an article's
		// button toggles its body.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.llcont).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.llcont).getVisibility());
		second.findViewById(R.id.btn).performClick();
		assertEquals(View.VISIBLE, second.findViewById(R.id.llcont).getVisibility());
		second.findViewById(R.id.btn).performClick();
		assertEquals(View.GONE, second.findViewById(R.id.llcont).getVisibility());

		// A category the server does not know: its message, and no rows.
		i.putExtra("id", "99");
		ActMoreHelpCont none = start(ActMoreHelpCont.class, i);
		waitFor(() -> "该分类不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((ViewGroup) none.findViewById(R.id.cont)).getChildCount());
	}

	@Test
	public void aboutAndHotline() {
		login(false);
		openTab();
		ActMoreAbout about = start(ActMoreAbout.class, click(R.id.btn6));
		// Title and body texts are joined to compare the screen in one string.
		assertEquals("关于我们\nGRT\n版本号：V1.0\n", texts(about.findViewById(R.id.topcenterTv)) + texts(about.findViewById(R.id.maincont)));

		// ACTION_DIAL only opens the dialer with the number and does not place the call.
		Intent dial = click(R.id.btn4);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4001112222", dial.getDataString());
	}

	@Test
	public void feedbackSentAndStored() {
		Account u = login(true);
		openTab();
		ActMoreFeedback fb = start(ActMoreFeedback.class, click(R.id.btn5));
		fb.findViewById(R.id.sumbit).performClick();
		// Empty content is rejected with a toast before any account check.
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

		((EditText) fb.findViewById(R.id.cont)).setText("希望增加更多短期项目");
		// Logging out after typing rejects the submit with the login toast and keeps the screen
		// open.
		login(false);
		fb.findViewById(R.id.sumbit).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(fb.isFinishing());

		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		// Setting only the userid is enough for the submit to succeed, so the screen sends the
		// user id and not the name.
		app.getMember().setUserid(u.ucode);
		fb.findViewById(R.id.sumbit).performClick();
		waitFor(fb::isFinishing);
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// The server stores the text on the account that sent it.
		assertEquals("[希望增加更多短期项目]", u.feedbacks.toString());
	}

	@Test
	public void pushSwitchKeepsFlagAndStopsPush() {
		login(true);
		openTab();
		// The flag is static and may hold a value from an earlier test.
		JPushInterface.stopped = false;
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertTrue(((CheckBox) more.findViewById(R.id.btn7)).isChecked()); // push is on by default
		// A click flips the box and then runs its listener, which copies the new state into the
		// member's flag and stops or resumes push.
		more.findViewById(R.id.btn7).performClick();
		assertFalse(app.getMember().isSwich());
		assertTrue(JPushInterface.stopped);
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		more.findViewById(R.id.btn7).performClick();
		assertTrue(app.getMember().isSwich());
		assertFalse(JPushInterface.stopped);
	}
}
