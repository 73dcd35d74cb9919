/*
 * Walks the safety centre, its screens and the settings against the server's state. Each test
 * creates an account, points the application's member at it and opens each screen with the intent
 * the screen before it started. It then checks the toasts, the next activities and the server's
 * account fields. Fields are filled with type and submitted with click, which clears the toast
 * record so that toast waits for the message this click brings. Validation order is pinned down by
 * getting one field wrong at a time. The app field is set by login, so every test calls it before
 * using app.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bribetia.base.BaseApplication;
import com.bribetia.dialog.BindSuccessDialog;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActSet;
import com.dc.grt.act.ActUserLogin;
import com.dc.grt.act.ActUserSafe;
import com.dc.grt.act.ActUserSafeSendCode;
import com.dc.grt.act.ActUserSafeSetPhone;
import com.dc.grt.act.ActUserSafeUpdateEmail;
import com.dc.grt.act.ActUserSafeUpdatePhonePeople;
import com.dc.grt.act.ActUserSafeUpdatePsw;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The safety centre (ActUserSafe and its five screens) and the settings (ActSet). */
public class SafeTest extends AppTest {

	/**
	 * Added to generated names and phones, so two calls within the same clock tick still differ.
	 */
	private static int n;
	private BaseApplication app;

	/** A fresh member on the server, logged in on the app; phone "" for none. */
	private Account login(String phone) {
		// Every account starts with the password oldpass1, which the password tests type as the
		// old one.
		Account u = server.state.newAccount("safe" + System.currentTimeMillis() % 100000000 + ++n, "oldpass1", phone);
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUserid(u.ucode);
		m.setUsername(u.userName);
		// A last phone-code time of 0 means no resend countdown is running when a code screen
		// opens.
		m.setLastphonetime(0);
		app.setMember(m);
		Const.page = -1;
		return u;
	}

	private static String phone() {
		// 139 plus eight zero-padded digits taken from microseconds and the counter gives eleven
		// digits; a remainder of 1234 yields 13900001234.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++n) % 100000000);
	}

	/** The safety centre as ActSet opens it, once its rows show. */
	private ActUserSafe safe(Account u) {
		ActUserSafe a = start(ActUserSafe.class, new Intent());
		// The name row fills only when the server's reply arrives, so a filled row marks the
		// screen ready.
		waitFor(() -> u.userName.equals(text(a, R.id.name)));
		return a;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		// Clearing toasts before the click makes toast wait for one this click raised, not an
		// older one.
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	/** Waits for the toast, then checks its text. */
	private static void toast(String s) {
		// The check sits in finally, so after a timeout the failure compares the expected text
		// with what was shown, null if nothing was.
		try {
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			assertEquals(s, ShadowToast.getTextOfLatestToast());
		}
	}

	private static Intent next(Activity a, Class<?> clz) {
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(clz.getName(), in.getComponent().getClassName());
		return in;
	}

	@Test
	public void safeCentreShowsTheRowsAndOpensTheirScreens() {
		String phone = phone();
		Account u = login(phone);
		ActSet set = start(ActSet.class, new Intent());
		// ActSet's btn1 starts the safety centre, and the started intent is reused to open it.
		click(set, R.id.btn1);
		ActUserSafe a = start(ActUserSafe.class, next(set, ActUserSafe.class));
		waitFor(() -> u.userName.equals(text(a, R.id.name)));
		// A new account with only a phone shows these five row labels, the low level and progress
		// 33.
		assertEquals("修改 未验证 未绑定 未绑定 未绑定", text(a, R.id.tv1) + " " + text(a, R.id.tv2) + " "
				+ text(a, R.id.tv3) + " " + text(a, R.id.tv5) + " " + text(a, R.id.tv6));
		assertEquals("低", text(a, R.id.leavl));
		assertEquals(33, ((ProgressBar) a.findViewById(R.id.progress)).getProgress());
		// With a phone on file, btn1 opens ActUserSafeSendCode, carrying that phone and the type
		// phone.
		click(a, R.id.btn1);
		Intent in = next(a, ActUserSafeSendCode.class);
		assertEquals(phone, in.getStringExtra("phone"));
		assertEquals("phone", in.getStringExtra("type"));
		// Without escrow, btn2 and btn3 both lead to the account-opening URL.
		click(a, R.id.btn2);
		assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
		click(a, R.id.btn3);
		assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, next(a, ActHFWeb.class).getStringExtra("url"));
		click(a, R.id.btn4);
		next(a, ActUserSafeUpdatePsw.class);
		click(a, R.id.btn5);
		assertEquals("绑定邮箱", next(a, ActUserSafeUpdateEmail.class).getStringExtra("title"));
		click(a, R.id.btn6);
		next(a, ActUserSafeUpdatePhonePeople.class);

		// All done: the escrow row enters the service's login.
		server.state.openEscrow(u.userName);
		// Escrow, email and emergency phone are set directly on the server account, and a fresh
		// centre then shows every row done, the high level and progress 100.
		u.email = u.userName + "@example.com";
		u.urgentPhone = phone();
		ActUserSafe b = safe(u);
		assertEquals("修改 已验证 进入 修改 修改", text(b, R.id.tv1) + " " + text(b, R.id.tv2) + " "
				+ text(b, R.id.tv3) + " " + text(b, R.id.tv5) + " " + text(b, R.id.tv6));
		assertEquals("高", text(b, R.id.leavl));
		assertEquals(100, ((ProgressBar) b.findViewById(R.id.progress)).getProgress());
		// Once escrow is open, btn3 switches to the enter URL, and with an email on file btn5
		// retitles the email screen.
		click(b, R.id.btn3);
		assertEquals(Const.USER_ENTER + "?ucode=" + u.ucode, next(b, ActHFWeb.class).getStringExtra("url"));
		click(b, R.id.btn5);
		assertEquals("重新绑定", next(b, ActUserSafeUpdateEmail.class).getStringExtra("title"));
	}

	@Test
	public void safeCentreRefusesAnUnknownMember() {
		login(phone());
		// An unknown user id makes the centre's request fail with the server's login prompt.
		app.getMember().setUserid("nobody");
		start(ActUserSafe.class, new Intent());
		toast("请先登录");
	}

	@Test
	public void codeToOwnPhoneThenTheRightCodeOpensSetPhone() {
		String phone = phone();
		Account u = login(phone);
		ActUserSafe safe = safe(u);
		click(safe, R.id.btn1);
		ActUserSafeSendCode a = start(ActUserSafeSendCode.class, next(safe, ActUserSafeSendCode.class));
		// The phone is masked down to its first three and last four digits.
		assertEquals("当前手机号：" + phone.substring(0, 3) + "****" + phone.substring(7), text(a, R.id.text));
		click(a, R.id.send);
		toast("短信已发送");
		// The server records which phone the code went to; the code itself is kept in own because
		// the next send replaces u.safeCode.
		assertEquals(phone, u.safeCodePhone);
		waitFor(() -> text(a, R.id.send).endsWith("秒重新发送"));
		String own = u.safeCode;
		// The typed code goes on with the change of phone, and the server checks it there.
		type(a, R.id.code, "000000");
		// Submitting finishes this screen and starts ActUserSafeSetPhone; that intent is reused
		// for b and c below.
		click(a, R.id.sumbit);
		Intent in = next(a, ActUserSafeSetPhone.class);
		assertTrue(a.isFinishing());
		ActUserSafeSetPhone b = start(ActUserSafeSetPhone.class, in);
		String to = phone();
		type(b, R.id.phone, to);
		// Sending to the new phone replaces u.safeCode, so b submits the new phone's right code
		// with the wrong 000000 from the first screen, and the change is refused.
		click(b, R.id.send);
		toast("短信已发送");
		type(b, R.id.code, u.safeCode);
		click(b, R.id.sumbit);
		toast("原手机验证码错误");
		assertEquals(phone, u.phone);
		// putExtra edits the same intent, so c carries the saved own code and reuses the new
		// phone's code without another send; both match and the phone changes.
		ActUserSafeSetPhone c = start(ActUserSafeSetPhone.class, in.putExtra("code", own));
		type(c, R.id.phone, to);
		type(c, R.id.code, u.safeCode);
		click(c, R.id.sumbit);
		toast("修改手机号成功");
		assertEquals(to, u.phone);
	}

	@Test
	public void bindPhoneWithItsCodeAndKeepTheResendWait() {
		// With no phone on file, btn1 opens ActUserSafeSetPhone directly instead of the send-code
		// screen.
		Account u = login("");
		ActUserSafe safe = safe(u);
		click(safe, R.id.btn1);
		Intent in = next(safe, ActUserSafeSetPhone.class);
		ActUserSafeSetPhone a = start(ActUserSafeSetPhone.class, in);
		String phone = phone();
		type(a, R.id.phone, phone);
		click(a, R.id.send);
		toast("短信已发送");
		// Sending stamps the member's lastphonetime with the current time, which the reopened
		// screen counts from.
		assertTrue(System.currentTimeMillis() - app.getMember().getLastphonetime() < 60000);
		type(a, R.id.code, u.safeCode);
		click(a, R.id.sumbit);
		toast("修改手机号成功");
		assertTrue(a.isFinishing());
		assertEquals(phone, u.phone);
		// Opened again within the minute, the send button still counts down.
		ActUserSafeSetPhone b = start(ActUserSafeSetPhone.class, in);
		waitFor(() -> text(b, R.id.send).matches("\\d+s"));
	}

	@Test
	public void codeErrors() {
		String taken = phone();
		// The first account takes the phone; the second login makes a new account with no phone
		// the current member.
		login(taken);
		Account u = login("");
		ActUserSafeSetPhone a = start(ActUserSafeSetPhone.class, new Intent());
		// Phone checks come in this order: length, then number format, then whether another
		// account holds the number, and each refusal stops the send.
		type(a, R.id.phone, "1391234");
		click(a, R.id.send);
		toast("请输入11位的电话号码");
		type(a, R.id.phone, "12345678901");
		click(a, R.id.send);
		toast("请输入11位正确手机号码");
		type(a, R.id.phone, taken);
		click(a, R.id.send);
		toast("该手机号已被绑定");
		type(a, R.id.phone, phone());
		click(a, R.id.send);
		toast("短信已发送");
		// Code checks: a wrong length is refused first, then a six-digit code that does not match.
		type(a, R.id.code, "123");
		click(a, R.id.sumbit);
		toast("请输入6位的验证码");
		type(a, R.id.code, "000000");
		click(a, R.id.sumbit);
		toast("验证码错误");
		// The right code, but for another phone than it was sent to.
		type(a, R.id.code, u.safeCode);
		type(a, R.id.phone, phone());
		click(a, R.id.sumbit);
		toast("请先获取该手机号的验证码");
		// None of the refusals stored a phone.
		assertEquals("", u.phone);
	}

	@Test
	public void bindEmail() {
		Account u = login(phone());
		ActUserSafe safe = safe(u);
		click(safe, R.id.btn5);
		Intent in = next(safe, ActUserSafeUpdateEmail.class);
		ActUserSafeUpdateEmail a = start(ActUserSafeUpdateEmail.class, in);
		type(a, R.id.email, "bad@");
		click(a, R.id.sumbit);
		// A malformed address is refused with a toast before anything is stored.
		toast("邮箱格式不正确");
		String email = u.userName + "@example.com";
		type(a, R.id.email, email);
		click(a, R.id.sumbit);
		// A valid address brings an InfoDialog, and the server stores the address at once; the
		// dialog's btn2 finishes the screen.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("已发送邮件到" + email + ",请到邮箱激活", ((TextView) d.findViewById(R.id.text)).getText().toString());
		assertEquals(email, u.email);
		d.findViewById(R.id.btn2).performClick();
		assertTrue(a.isFinishing());

		// Another member can't take the same address.
		login(phone());
		// The second login switches the member, so the same intent now opens the screen for
		// another account.
		ActUserSafeUpdateEmail b = start(ActUserSafeUpdateEmail.class, in);
		type(b, R.id.email, email);
		click(b, R.id.sumbit);
		toast("该邮箱已被其他账户绑定");
	}

	@Test
	public void saveContactAndSeeItNextTime() {
		Account u = login(phone());
		ActUserSafe safe = safe(u);
		click(safe, R.id.btn6);
		Intent in = next(safe, ActUserSafeUpdatePhonePeople.class);
		ActUserSafeUpdatePhonePeople a = start(ActUserSafeUpdatePhonePeople.class, in);
		// btn opens a relation popup whose content is a LinearLayout; its second child sets the
		// relation shown in people and closes the popup.
		click(a, R.id.btn);
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((LinearLayout) p.getContentView()).getChildAt(1).performClick();
		assertEquals("父母", text(a, R.id.people));
		assertFalse(p.isShowing());
		String phone = phone();
		type(a, R.id.name, "张三");
		type(a, R.id.phone, phone);
		click(a, R.id.sumbit);
		// Success shows a BindSuccessDialog, and the server stores relation, name and phone.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindSuccessDialog);
		assertEquals("父母 张三 " + phone, u.urgentRelation + " " + u.urgentMan + " " + u.urgentPhone);

		ActUserSafeUpdatePhonePeople b = start(ActUserSafeUpdatePhonePeople.class, in);
		// A new screen fetches the saved contact and fills its fields, so the name is polled until
		// the reply lands.
		waitFor(() -> "张三".equals(text(b, R.id.name)));
		assertEquals("父母 " + phone, text(b, R.id.people) + " " + text(b, R.id.phone));
	}

	@Test
	public void contactRules() {
		String own = phone();
		Account u = login(own);
		ActUserSafeUpdatePhonePeople a = start(ActUserSafeUpdatePhonePeople.class, new Intent());
		// The screen sends a request when it opens, so typing waits until that request's dialog
		// has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Checks come in order: a name of two to four Chinese characters, eleven digits, a valid
		// number, then not the member's own phone.
		type(a, R.id.name, "张");
		click(a, R.id.sumbit);
		toast("请输入2-4个中文汉字");
		type(a, R.id.name, "张三");
		type(a, R.id.phone, "139");
		click(a, R.id.sumbit);
		toast("请输入11位的电话号码");
		type(a, R.id.phone, "12345678901");
		click(a, R.id.sumbit);
		toast("请输入11位正确手机号码");
		type(a, R.id.phone, own);
		click(a, R.id.sumbit);
		toast("不要填写自己的手机号码");
		// No relation chosen: the server refuses and the screen closes.
		type(a, R.id.phone, phone());
		click(a, R.id.sumbit);
		toast("未修改联系人信息");
		assertTrue(a.isFinishing());
		assertEquals("", u.urgentPhone);
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		Account u = login(phone());
		ActSet set = start(ActSet.class, new Intent());
		click(set, R.id.btn2);
		ActUserSafeUpdatePsw a = start(ActUserSafeUpdatePsw.class, next(set, ActUserSafeUpdatePsw.class));
		// n plus the eight digits after the 139 prefix gives a nine-character password, inside the
		// 6 to 16 range and distinct for each account.
		String pw = "n" + u.phone.substring(3);
		type(a, R.id.oldpsw, "oldpass1");
		type(a, R.id.newpsw, pw);
		type(a, R.id.newpswag, pw);
		click(a, R.id.sumbit);
		toast("密码修改成功");
		assertTrue(a.isFinishing());
		assertEquals(pw, u.password);

		// An empty user id leaves the app logged out, so the login screen is what sets it again.
		app.getMember().setUserid("");
		ActUserLogin b = start(ActUserLogin.class, new Intent());
		type(b, R.id.user, u.userName);
		type(b, R.id.psw, pw);
		click(b, R.id.sumbit);
		toast("登录成功");
		assertTrue(b.isFinishing());
		assertEquals(u.ucode, app.getMember().getUserid());
		// No requested URL contains the new password, so neither the change nor the login puts it
		// into a URL.
		assertTrue(server.urls.stream().noneMatch(s -> s.contains(pw)));
	}

	@Test
	public void passwordRules() {
		Account u = login(phone());
		ActUserSafeUpdatePsw a = start(ActUserSafeUpdatePsw.class, new Intent());
		// Empty fields fail first; then old equal to new, the new length, a mismatched repeat, and
		// last a wrong old password, which only the server can refuse.
		click(a, R.id.sumbit);
		toast("请填入完整信息");
		type(a, R.id.oldpsw, "oldpass1");
		type(a, R.id.newpsw, "oldpass1");
		click(a, R.id.sumbit);
		toast("旧密码不能与新密码一致");
		type(a, R.id.newpsw, "abc");
		click(a, R.id.sumbit);
		toast("请输入6-16位的密码");
		type(a, R.id.newpsw, "newpass2");
		type(a, R.id.newpswag, "newpass3");
		click(a, R.id.sumbit);
		toast("两次密码不一致");
		type(a, R.id.oldpsw, "wrongpass");
		type(a, R.id.newpswag, "newpass2");
		click(a, R.id.sumbit);
		toast("原密码错误");
		assertFalse(a.isFinishing());
		assertEquals("oldpass1", u.password);
	}

	@Test
	public void pushSwitchMirrorsAndUpdatesTheMemberFlag() {
		login(phone());
		// The member flag starts on and JPushInterface.stopped starts false, so both changes below
		// can be seen.
		app.getMember().setSwich(true);
		JPushInterface.stopped = false;
		ActSet a = start(ActSet.class, new Intent());
		CheckBox sw = a.findViewById(R.id.btn3);
		assertTrue(sw.isChecked());
		ShadowToast.reset();
		// Unchecking sends the setting; on success the flag turns false and push is stopped.
		sw.performClick();
		toast("设置成功");
		assertFalse(app.getMember().isSwich());
		assertTrue(JPushInterface.stopped);

		// A new ActSet reads the flag to set its box, and checking the box turns the flag and push
		// back on.
		ActSet b = start(ActSet.class, new Intent());
		CheckBox sw2 = b.findViewById(R.id.btn3);
		assertFalse(sw2.isChecked());
		sw2.performClick();
		assertTrue(app.getMember().isSwich());
		assertFalse(JPushInterface.stopped);
	}
}
