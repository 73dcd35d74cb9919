/*
 * Drives the app's screens under Robolectric against the server's state object, and each test
 * creates there what it needs, such as accounts, credit or escrow. It then checks what the screen
 * shows, which activity it starts next and what changed on the server. The login helper writes a
 * fresh account's code into the application's member, so later requests carry it. The proPay
 * helper copies a server project into the payment screen's extras. Replies arrive later, so
 * results are awaited with waitFor, and clickAndWait expects a request click to raise a
 * LoadingDialog first. Static values such as Const.pageProInfo and the stored member outlive a
 * test, so tests set what they later assert on.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Selection;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bribetia.base.BaseAdActivity;
import com.bribetia.base.BaseApplication;
import com.bribetia.comp.CustChooseTextView;
import com.bribetia.comp.CustRoundProgressBar;
import com.bribetia.comp.CustViewPager;
import com.bribetia.dialog.LoadingDialog;
import com.bribetia.dialog.UserInfoDialog;
import com.bribetia.util.Const;
import com.bribetia.util.ContUtil;
import com.bribetia.util.DateUtil;
import com.bribetia.util.ImageSrcUtil;
import com.bribetia.util.ImagesLookUtil;
import com.bribetia.util.MyRunnable;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActProPay;
import com.dc.grt.act.ActSendCont;
import com.dc.grt.act.ActUserRecharge;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** ActProPay, ActSendCont, UserInfoDialog, ContUtil, ImagesLookUtil and BaseActivity's cached records. */
public class RestTest extends AppTest {

	/**
	 * Cast to BaseApplication because getMember, setMember and UserInfoDialog's constructor need
	 * that type.
	 */
	private static BaseApplication app() {
		return (BaseApplication) RuntimeEnvironment.getApplication();
	}

	/** A fresh user on the server, logged in on the app. */
	private static State.Account login() {
		// The nanoTime suffix keeps each test's user name distinct on the shared server state.
		String name = "r" + System.nanoTime();
		// The phone is 137 plus the first eight digits of nanoTime, eleven characters in all; the
		// password is 123456.
		State.Account u = server.state.newAccount(name, "123456", "137" + String.valueOf(System.nanoTime()).substring(0, 8));
		Member m = app().getMember();
		m.setUsername(name);
		m.setUserid(u.ucode);
		// A last-refresh time of zero leaves no refresh wait pending, so UserInfoDialog's refresh
		// button starts enabled.
		m.setLastretime(0);
		app().setMember(m);
		return u;
	}

	/** ActProPay with the extras its bundle names, filled from the server's project. */
	private static ActProPay proPay(String type, String id) {
		// Each extra mirrors a field of the server project, so the screen's text can be compared
		// with it; the fulltime and interest_ extras are fixed strings, and 2.55 is later read
		// back from tv10.
		State.Project p = server.state.project(id);
		Intent i = new Intent(app(), ActProPay.class);
		i.putExtra("type", type);
		i.putExtra("borrow_id", id);
		i.putExtra("borrow_name", p.name);
		i.putExtra("borrow_rate", String.valueOf(p.rate));
		i.putExtra("borrow_duration", p.duration + "个月");
		i.putExtra("borrow_money", String.valueOf(p.money));
		i.putExtra("borrow_type", p.type);
		i.putExtra("borrow_fulltime", "满标后次日");
		i.putExtra("interest_", "2.55");
		return start(ActProPay.class, i);
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Casts to TextView, so the id must name a TextView or a subclass such as EditText or Button.
	 */
	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Clicks and waits for the reply of the request the click sends (its LoadingDialog closes). */
	private static void clickAndWait(Activity a, int id) {
		a.findViewById(id).performClick();
		// This runs right after the click, so the click must show the LoadingDialog at once; a
		// click stopped by a local check with a toast fails here instead.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog);
		// The dialog closing marks the reply as handled; waitFor polls until then.
		waitFor(() -> !loading.isShowing());
	}

	private static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the intent from the shadow's queue, so each call checks
		// the next start in order; with none started, getComponent throws on the null intent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ActSendCont sendCont(String title, String cont) {
		Intent i = new Intent(app(), ActSendCont.class);
		i.putExtra("title", title);
		i.putExtra("cont", cont);
		return start(ActSendCont.class, i);
	}

	/** A new LinearLayout with an id of its own in the activity's content. */
	private static LinearLayout layout(Activity a) {
		LinearLayout ll = new LinearLayout(a);
		ll.setOrientation(LinearLayout.VERTICAL);
		// A generated id lets ContUtil and ImagesLookUtil, which take a layout id, find this
		// layout inside the activity.
		ll.setId(View.generateViewId());
		((ViewGroup) a.findViewById(R.id.maincont)).addView(ll);
		return ll;
	}

	@Test
	public void proPayAmountRulesThenPaymentPage() {
		State.Account u = login();
		// With escrow open and 1000 credited, the server accepts the submit and only the redirect
		// to the payment page is left.
		server.state.openEscrow(u.userName);
		server.state.credit(u.userName, 1000);
		State.Project p = server.state.project("9");
		// Read before the screen opens, so the end can show that submitting moved no money.
		double invested = p.invested();
		ActProPay a = proPay("1", "9");
		assertEquals(p.name, text(a, R.id.title));
		assertEquals("10.2%", text(a, R.id.tv2));
		assertEquals("2.55", text(a, R.id.tv10));
		assertTrue(a.findViewById(R.id.llpay).isShown());
		EditText amount = a.findViewById(R.id.amount);
		View reduce = a.findViewById(R.id.reduce);
		// The amount starts at 100, where reduce has no listener; plus adds 100 and reduce steps
		// back, which removes the listener again at 100.
		assertFalse(reduce.hasOnClickListeners());
		a.findViewById(R.id.plus).performClick();
		assertEquals("200.00", amount.getText().toString());
		reduce.performClick();
		assertEquals("100.00", amount.getText().toString());
		assertFalse(reduce.hasOnClickListeners());
		// A typed 250 is above the minimum, so reduce gets its listener back.
		amount.setText("250");
		assertTrue(reduce.hasOnClickListeners());
		// Clearing the field puts 0 in it, and submitting 0 is refused with a toast and no
		// request.
		amount.setText("");
		assertEquals("0", amount.getText().toString());
		a.findViewById(R.id.sumbit).performClick();
		assertEquals("请填写金额至少100元", ShadowToast.getTextOfLatestToast());
		amount.setText("300");
		clickAndWait(a, R.id.sumbit);
		// The reply leads to ActHFWeb with the submit URL, whose amount is the double 300.0, and
		// the pay screen finishes.
		assertEquals(Const.PRO_PAY_SUMBIT + "?ucode=" + u.ucode + "&borrowId=9&borrowMoney=300.0", next(a, ActHFWeb.class).getStringExtra("url"));
		assertTrue(a.isFinishing());
		// The payment service stays unpaid.
		assertEquals(invested, p.invested(), 0);
		assertEquals(1000, u.balance, 0);
	}

	@Test
	public void proPayRefusals() {
		// One screen serves the first two cases, with server state changed between clicks; with
		// neither escrow nor money, the escrow refusal comes first.
		State.Account u = login();
		// No escrow account: the prompt opens the account page.
		ActProPay a = proPay("1", "9");
		clickAndWait(a, R.id.sumbit);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("尚未开通汇付天下账号", text(info.getWindow().getDecorView(), R.id.text));
		// btn2 of the prompt dialog starts the page the prompt names.
		info.findViewById(R.id.btn2).performClick();
		assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
		// Balance too low: the prompt opens the recharge page.
		server.state.openEscrow(u.userName);
		// 50 is under the amount of 100 the screen starts with, so the balance check fails.
		server.state.credit(u.userName, 50);
		clickAndWait(a, R.id.sumbit);
		info = ShadowDialog.getLatestDialog();
		assertEquals("余额不足请先充值", text(info.getWindow().getDecorView(), R.id.text));
		info.findViewById(R.id.btn2).performClick();
		next(a, ActUserRecharge.class);
		// Any other refusal is shown as the server words it: project 7 is not on sale yet.
		a = proPay("1", "7");
		clickAndWait(a, R.id.sumbit);
		assertEquals("该项目当前不可投标", ShadowToast.getTextOfLatestToast());
		// A refusal that is only a toast leaves the screen open.
		assertFalse(a.isFinishing());
	}

	@Test
	public void proPayBooking() {
		State.Account u = login();
		// Reset to -1 so that the 0 asserted at the end can only come from the booking's confirm
		// dialog.
		Const.pageProInfo = -1;
		State.Project p = server.state.project("2");
		// Type 0 opens the booking variant, with its own title and button text and the llorder
		// block shown.
		ActProPay a = proPay("0", "2");
		assertEquals("预约确认", text(a, R.id.topcenterTv));
		assertEquals("确认预约", text(a, R.id.sumbit));
		assertTrue(a.findViewById(R.id.llorder).isShown());
		// The agreement box takes the submit button's click away and gives it back.
		a.findViewById(R.id.check).performClick();
		// With the box unchecked the submit button has no listener; the second click on the box
		// restores it.
		assertFalse(a.findViewById(R.id.sumbit).hasOnClickListeners());
		a.findViewById(R.id.check).performClick();
		a.findViewById(R.id.explain).performClick();
		assertEquals("file:///android_asset/yuyue_rule.html", next(a, ActWeb.class).getStringExtra("url"));
		// Over what is left to book: the server's words.
		((EditText) a.findViewById(R.id.amount)).setText(String.valueOf((long) (p.money - p.booked()) + 100));
		// The typed amount was what is left to book plus 100, cast to long to drop any fraction,
		// so the server refuses it.
		clickAndWait(a, R.id.sumbit);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("预约金额超过剩余可预约金额"));
		((EditText) a.findViewById(R.id.amount)).setText("500");
		// A 500 booking is accepted and appended to the project's bespokes, so the last record is
		// the one just made.
		clickAndWait(a, R.id.sumbit);
		State.Record r = p.bespokes.get(p.bespokes.size() - 1);
		assertEquals(u.userName, r.userName);
		assertEquals(500, r.money, 0);
		// btn2 of the confirm dialog sets Const.pageProInfo to 0 and finishes the screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
		assertEquals(0, Const.pageProInfo);
		assertTrue(a.isFinishing());
	}

	@Test
	public void sendContShowsContent() {
		// The content is HTML; the cont view shows only its text, and trim drops the line breaks
		// that the paragraph adds.
		ActSendCont a = sendCont("平台公告", "<p>系统将于<b>今晚</b>升级</p>");
		assertEquals("平台公告", text(a, R.id.topcenterTv));
		assertEquals("系统将于今晚升级", text(a, R.id.cont).trim());
	}

	@Test
	public void userInfoDialogFiguresRefreshAndWait() {
		State.Account u = login();
		// Worked figures: 300 credited less 100 invested less the 2 fee leaves 198 available, the
		// 100 invested shows as frozen, and with the fund of 50 the total is 198 + 100 + 50 = 348.
		server.state.credit(u.userName, 300);
		server.state.invest(u.userName, "9", 100);
		server.state.deal(u.userName, "提现手续费", -2);
		u.fund = 50;
		Activity a = sendCont("t", "c");
		// Building the dialog sends the request, so tv5 is polled until the reply fills it.
		final UserInfoDialog d = new UserInfoDialog(a, app());
		d.show();
		final View root = d.getWindow().getDecorView();
		waitFor(() -> text(root, R.id.tv5).equals("可用余额：198.00"));
		int[] ids = { R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9, R.id.tv10, R.id.tv11 };
		String[] want = { "累计收益：0.00", "累计投资：100.00", "待收收益：0.00", "待收本金：0.00", "可用余额：198.00", "冻结金额：100.00",
				"提现在途：0.00", "基金余额：50.00", "累计费用：2.00", "资产总计：348.00", "国  融  币：0.00" };
		for (int i = 0; i < ids.length; i++)
			assertEquals(want[i], text(root, ids[i]));
		// The refresh takes the balance again, then waits 60 seconds.
		server.state.credit(u.userName, 200);
		// After 200 more is credited, the refresh asks the server again: available becomes 398,
		// the total 548, and the server records a flush time.
		d.findViewById(R.id.sumbit).performClick();
		waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()) && text(root, R.id.tv5).equals("可用余额：398.00"));
		assertEquals("资产总计：548.00", text(root, R.id.tv10));
		assertTrue(u.flushTime > 0);
		// The button then shows a countdown and loses its listener until the 60 seconds have
		// passed.
		waitFor(() -> text(root, R.id.sumbit).endsWith("秒重新刷新"));
		assertFalse(d.findViewById(R.id.sumbit).hasOnClickListeners());
		// Opened again with one second of the wait left: the button comes back when it ends.
		app().getMember().setLastretime(System.currentTimeMillis() - 59500);
		// A last refresh 59.5 seconds ago leaves half a second of wait, so this dialog starts with
		// a countdown that ends almost at once.
		final UserInfoDialog d2 = new UserInfoDialog(a, app());
		d2.show();
		waitFor(() -> text(d2.getWindow().getDecorView(), R.id.sumbit).equals("刷新余额") && d2.findViewById(R.id.sumbit).hasOnClickListeners());
		// Not logged in: the server's words.
		app().getMember().setUserid("");
		// The dialog is never shown, because building it alone sends the request; an empty user id
		// brings the server's login prompt as a toast.
		new UserInfoDialog(a, app());
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void contUtilFillsLayoutWithTextAndImage() {
		ActSendCont a = sendCont("t", "c");
		LinearLayout ll = layout(a);
		// ContUtil splits the HTML around the img tag into three children: a TextView for each
		// paragraph and, between them, a LinearLayout wrapping the ImageView.
		new ContUtil(a, "<p>第一段</p><img src=\"" + Const.DOMAIN + "assets/up/cont.png\" /><p>第二段</p>", ll.getId());
		assertEquals(3, ll.getChildCount());
		assertEquals("第一段", ((TextView) ll.getChildAt(0)).getText().toString().trim());
		assertEquals("第二段", ((TextView) ll.getChildAt(2)).getText().toString().trim());
		final ImageView iv = (ImageView) ((LinearLayout) ll.getChildAt(1)).getChildAt(0);
		// The picture loads asynchronously, so its height is checked only once the drawable is
		// there.
		waitFor(() -> iv.getDrawable() != null);
		// The height follows the picture's proportions (a square) at the screen's width less 20.
		assertEquals(a.getWindowManager().getDefaultDisplay().getWidth() - 20, iv.getLayoutParams().height);
	}

	@Test
	public void imagesOpenZoomPager() {
		ActSendCont a = sendCont("t", "c");
		LinearLayout ll = layout(a);
		String[] imgs = { Const.DOMAIN + "assets/up/look1.png", Const.DOMAIN + "assets/up/look2.png" };
		// loadImages adds one ImageView per URL straight into the layout, with no wrapper as
		// ContUtil uses.
		new ImagesLookUtil().loadImages(a, null, imgs, ll.getId(), 0);
		assertEquals(2, ll.getChildCount());
		final ImageView second = (ImageView) ll.getChildAt(1);
		waitFor(() -> second.getDrawable() != null);
		// Clicking the second picture opens the pager popup on index 1, with one page per URL.
		second.performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		final CustViewPager pager = pw.getContentView().findViewById(R.id.imgPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// The chosen page shows its picture, with the zoom attached.
		waitFor(() -> {
			// Any attached page may match, since the pager can hold neighbours of the chosen page
			// as children too.
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView iv = pager.getChildAt(i).findViewById(R.id.ivVpItem);
				if (iv.getDrawable() != null && iv.getScaleType() == ImageView.ScaleType.MATRIX)
					return true;
			}
			return false;
		});
		pw.getContentView().findViewById(R.id.llPPWindowClose).performClick();
		assertFalse(pw.isShowing());
	}

	/** Saving a picture that never loaded (so is in no cache) saves nothing and does not crash. */
	@Test
	public void keepUncachedImage() {
		ActSendCont a = sendCont("t", "c");
		LinearLayout ll = layout(a);
		new ImagesLookUtil().loadImages(a, null, new String[] { Const.DOMAIN + "none.png" }, ll.getId(), 0, 100);
		// The long click asks about saving in an AlertDialog, and its positive button starts the
		// save.
		ll.getChildAt(0).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the save posted, so any toast it raised is counted
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void utilParsing() throws Exception {
		// One path per image, also inside a paragraph; a path of under 4 characters is skipped.
		assertEquals(Arrays.asList(Const.DOMAINNOT + "/UF/a.jpg"), ImageSrcUtil.getArrayImg("<p><img src=\"/UF/a.jpg\" /></p>", 0));
		// The relative src gets Const.DOMAINNOT prepended; /a has two characters, so this tag
		// yields an empty list.
		assertTrue(ImageSrcUtil.getArrayImg("<img src=\"/a\" alt=\"picture\" />", 0).isEmpty());
		// 45 days from 10 December end on 24 January: one month, day 24.
		assertEquals("124", DateUtil.getMonthDay(45, "2024-12-10 12:00:00"));
		// A ramp with a max under 100 still ends on its value.
		MyRunnable r = new MyRunnable();
		r.initHandler();
		r.setProgressBar(new CustRoundProgressBar(app(), null));
		r.setMax(50);
		r.setPress(3);
		// The ramp runs on a daemon thread so a ramp that never ends cannot keep the JVM alive;
		// join waits at most 3 seconds, and the thread must have ended by then.
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
		t.join(3000);
		assertFalse(t.isAlive());
	}

	/** A screen on BaseAdActivity titled from a string resource. */
	public static class Titled extends BaseAdActivity {
		@Override
		public void onCreate(Bundle b) {
			// setTitleText runs after super.onCreate has set up the base screen, and the test
			// reads the title back from topcenterTv.
			super.onCreate(b);
			setTitleText(R.string.app_name);
		}
	}

	@Test
	public void baseScreensAndMember() throws Exception {
		// The member is set before it is first read, as in a fresh process.
		Member m = new Member();
		m.setUserid("u1");
		app().setMember(m);
		assertEquals("u1", app().getMember().getUserid());
		// Each screen keeps its own extras.
		ActSendCont a = sendCont("一", "c");
		// A second screen opened next must leave the first one's bundleData alone; the field is
		// read by reflection.
		sendCont("二", "c");
		assertEquals("一", ReflectionHelpers.<Bundle>getField(a, "bundleData").getString("title"));
		Titled t = start(Titled.class, new Intent());
		assertEquals("GRT", text(t, R.id.topcenterTv));
		// A context menu over a selection made backwards.
		CustChooseTextView v = new CustChooseTextView(t);
		v.setText("选择文字");
		// Selection start 3 lies after end 1; the test passes if building the context menu throws
		// nothing.
		Selection.setSelection(v.getText(), 3, 1);
		// ContextMenuBuilder is an internal framework class, so it is built by reflection with the
		// activity as its context.
		v.createContextMenu((ContextMenu) ReflectionHelpers.callConstructor(
				Class.forName("com.android.internal.view.menu.ContextMenuBuilder"), ClassParameter.from(Context.class, t)));
	}

	@Test
	public void cachedRecords() {
		ActSendCont a = sendCont("t", "c");
		// A nanoTime key keeps this test's records apart from what other tests cached.
		String key = "fav" + System.nanoTime();
		for (String id : new String[] { "7", "9" }) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("id", id);
			m.put("title", "消息" + id);
			// Each map is saved under the key, and isData then finds records by their id value.
			a.dataSave(key, m);
		}
		assertTrue(a.isData(key, "7"));
		assertTrue(a.isData(key, "9"));
		assertFalse(a.isData(key, "8"));
		// Deleting empties the slot in place: the other record keeps its index.
		a.dataDel(key, "7");
		assertFalse(a.isData(key, "7"));
		assertTrue(a.isData(key, "9"));
		// The cache holds a JSON array per key: after record 7 is deleted its length stays 2, with
		// null at index 0 and record 9 still at index 1.
		JSONArray arr = a.getCacheData().getAsJSONArray(key);
		assertEquals(2, arr.length());
		assertTrue(arr.isNull(0));
		assertEquals("消息9", arr.optJSONObject(1).optString("title"));
	}
}
