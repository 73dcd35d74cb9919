/*
 * Robolectric tests that drive the login, registration and password-recovery screens against a
 * test server. Each test creates a fresh account in server.state, types into fields and clicks,
 * then checks the toasts, the screens started, the stored member and the urls recorded in
 * server.urls. click reads the toast a click raises at once, for checks made on the device.
 * clickAndWait waits for the toast of a server reply. next asserts the class of the next started
 * screen before start opens it. reset clears Const.page and Const.isshow before and after each
 * test, because the screens set them as global state.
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
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bribetia.base.BaseApplication;
import com.bribetia.dialog.InfoDialog;
import com.bribetia.util.APPUserData;
import com.bribetia.util.Const;
import com.dc.grt.act.ActHFWeb;
import com.dc.grt.act.ActUserForget;
import com.dc.grt.act.ActUserForgetConfirm;
import com.dc.grt.act.ActUserLogin;
import com.dc.grt.act.ActUserPromt;
import com.dc.grt.act.ActUserReg;
import com.dc.grt.act.ActUserRegSuccess;
import com.dc.grt.act.ActWeb;
import com.dc.grt.entity.Member;
import com.dc.grt.server.State;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration and the forgotten password, by phone and by e-mail. */
public class AccountTest extends AppTest {

	/**
	 * A counter mixed into account ids, so two accounts made in the same microsecond still differ.
	 */
	private static int n;

	@Before
	@After
	public void reset() {
		Const.page = -1;
		Const.isshow = false;
	}

	/** A fresh user on the server, with a phone and an e-mail of its own. */
	private static State.Account account() {
		// Takes the microsecond clock plus the counter, modulo 10^8, padded to eight digits. For
		// example, 123456789012 µs with n at 0 gives "56789012", so the name, the phone
		// "13956789012" and the e-mail are all unique.
		String id = String.format("%08d", (System.nanoTime() / 1000 + n++) % 100000000);
		// Every account starts with the password old123, which the recovery test relies on.
		State.Account u = server.state.newAccount("acct" + id, "old123", "139" + id);
		u.email = "acct" + id + "@example.com";
		return u;
	}

	private static Member member() {
		return ((BaseApplication) RuntimeEnvironment.getApplication()).getMember();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks and returns the toast the click shows at once. */
	private static String click(Activity a, int id) {
		// Clears old toasts first, so an earlier toast is not mistaken for this click's.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the toast of the server's reply. */
	private static void clickAndWait(Activity a, int id, final String toast) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// The condition matches only this exact text, so a different reply toast does not end the
		// wait.
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen the activity started, checked to be of that class. */
	private static Intent next(Activity a, Class<?> cls) {
		// getNextStartedActivity removes the intent it returns, so successive calls check the
		// screens in the order they were started.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static ActUserLogin login() {
		return start(ActUserLogin.class, new Intent(RuntimeEnvironment.getApplication(), ActUserLogin.class));
	}

	@Test
	public void loginStoresMemberAndCloses() {
		State.Account u = account();
		// The password is built from the unique phone digits, for example p56789012, so the url
		// check below cannot match by chance.
		u.password = "p" + u.phone.substring(3);
		ActUserLogin a = login();
		type(a, R.id.user, u.userName);
		type(a, R.id.psw, u.password);
		clickAndWait(a, R.id.sumbit, "登录成功");
		assertTrue(a.isFinishing());
		// The password goes in the form body, not in the url.
		assertTrue(server.urls.stream().noneMatch(s -> s.contains(u.password)));
		assertEquals(u.ucode, member().getUserid());
		assertEquals(u.userName, member().getUsername());
		// A normal login stores u_is_test as "0".
		assertEquals("0", member().getU_is_test());
		// Saved, as a restart reads it back.
		assertEquals(u.ucode, new APPUserData(RuntimeEnvironment.getApplication()).getMember().getUserid());
	}

	@Test
	public void loginRefusals() {
		State.Account u = account();
		ActUserLogin a = login();
		// Each of these local checks answers before any request is sent, in this order: empty
		// name, name format, then password length.
		assertEquals("用户名不能为空", click(a, R.id.sumbit));
		type(a, R.id.user, "abc12");
		// "abc12" is one character under the minimum of 6, and "abc 123" fails because of the
		// space.
		assertEquals("用户名—必须是6-25位的英文、数字、特殊字符@._-组合！", click(a, R.id.sumbit));
		type(a, R.id.user, "abc 123");
		assertEquals("用户名—必须是6-25位的英文、数字、特殊字符@._-组合！", click(a, R.id.sumbit));
		type(a, R.id.user, u.userName);
		type(a, R.id.psw, "12345");
		assertEquals("密码—长度为6~16个字符，建议使用字母数字和符号的组合！", click(a, R.id.sumbit));
		type(a, R.id.psw, "wrong123");
		// A wrong password is refused only by the server, so the test waits for the reply.
		clickAndWait(a, R.id.sumbit, "用户名或密码错误");
		assertFalse(a.isFinishing());
		// A refused login leaves the stored member's userid empty.
		assertEquals("", member().getUserid());
	}

	@Test
	public void registerLogsInAndOpensEscrowPage() {
		State.Account inviter = account();
		ActUserLogin login = login();
		login.findViewById(R.id.reg).performClick();
		// The register link on the login screen opens the registration screen.
		ActUserReg a = start(ActUserReg.class, next(login, ActUserReg.class));
		// For example, phone 13956789012 gives the name new13956789012 and the password r56789012.
		String name = "new" + inviter.phone, pw = "r" + inviter.phone.substring(3);
		type(a, R.id.user, name);
		type(a, R.id.psw, pw);
		type(a, R.id.againpsw, pw);
		// The inviter's referral code is typed as the invitation code, and the server records it
		// as the new account's referee.
		type(a, R.id.code, inviter.referral);
		clickAndWait(a, R.id.sumbit, "注册成功");
		State.Account u = server.state.account(name);
		assertEquals(pw, u.password);
		assertTrue(server.urls.stream().noneMatch(s -> s.contains(pw)));
		assertEquals(inviter.referral, u.referee);
		assertEquals(u.ucode, member().getUserid());
		assertEquals(name, member().getUsername());
		assertTrue(a.isFinishing());

		ActUserRegSuccess s = start(ActUserRegSuccess.class, next(a, ActUserRegSuccess.class));
		s.findViewById(R.id.sumbit).performClick();
		// The success screen's button opens the payment web screen, and the next line checks that
		// it loads USER_OPEN with the new ucode.
		ActHFWeb web = start(ActHFWeb.class, next(s, ActHFWeb.class));
		assertEquals(Const.USER_OPEN + "?ucode=" + u.ucode, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
		// The payment service's stand-in opens no account.
		assertNull(u.custId);
	}

	@Test
	public void registerRefusals() {
		State.Account taken = account();
		ActUserReg a = start(ActUserReg.class, new Intent(RuntimeEnvironment.getApplication(), ActUserReg.class));
		// The local checks run in this order: name, password length, confirmation empty,
		// confirmation match, then invitation code length.
		assertEquals("用户名不能为空", click(a, R.id.sumbit));
		type(a, R.id.user, "abc12");
		assertEquals("用户名—必须是6-25位的英文、数字、特殊字符@._-组合！", click(a, R.id.sumbit));
		type(a, R.id.user, taken.userName);
		type(a, R.id.psw, "pass1");
		assertEquals("密码—长度为6~16个字符，建议使用字母数字和符号的组合！", click(a, R.id.sumbit));
		type(a, R.id.psw, "pass1234");
		assertEquals("请再次输入密码", click(a, R.id.sumbit));
		type(a, R.id.againpsw, "pass12345");
		assertEquals("两次密码输入不一致", click(a, R.id.sumbit));
		type(a, R.id.againpsw, "pass1234");
		type(a, R.id.code, "AB1");
		// "AB1" is refused on the device because the code must have 5 characters; an empty code
		// passes and lets the request go out.
		assertEquals("请输入5位字符邀请码", click(a, R.id.sumbit));
		type(a, R.id.code, "");
		// Only the server knows that this name is taken.
		clickAndWait(a, R.id.sumbit, "该用户名已被注册");
		type(a, R.id.user, "new" + taken.phone);
		type(a, R.id.code, "11111");
		// "11111" passes the local length check, and the server refuses it as an unknown code.
		clickAndWait(a, R.id.sumbit, "邀请码不存在");
		// Neither refusal creates an account.
		assertNull(server.state.account("new" + taken.phone));

		// The agreement box takes the submit button's click away and gives it back.
		View sumbit = a.findViewById(R.id.sumbit);
		// The box starts checked, so the first click unchecks it.
		a.findViewById(R.id.check).performClick();
		assertFalse(sumbit.hasOnClickListeners());
		assertEquals(R.drawable.btn_un, shadowOf(sumbit.getBackground()).getCreatedFromResId());
		a.findViewById(R.id.check).performClick();
		assertTrue(sumbit.hasOnClickListeners());
		assertEquals(R.drawable.btn_click_sumbit, shadowOf(sumbit.getBackground()).getCreatedFromResId());
		a.findViewById(R.id.explain).performClick();
		// The explanation link opens the bundled rule page in ActWeb.
		assertEquals("file:///android_asset/register_rule.html", next(a, ActWeb.class).getStringExtra("url"));
	}

	@Test
	public void forgetByPhoneSetsPasswordAndLogsIn() {
		State.Account u = account();
		ActUserLogin login = login();
		login.findViewById(R.id.forget).performClick();
		ActUserForget a = start(ActUserForget.class, next(login, ActUserForget.class));
		type(a, R.id.phone, u.phone);
		clickAndWait(a, R.id.send, "短信已发送");
		// The label counts down as two digits followed by s, starting in the fifties, and the send
		// button has no listener while it counts.
		waitFor(() -> text(a, R.id.send).matches("5\\ds"));
		assertFalse(a.findViewById(R.id.send).hasOnClickListeners());
		// With the code field still empty, the screen refuses locally.
		assertEquals("验证码输入错误", click(a, R.id.sumbit));
		// The typed code goes with the new password, and the server checks it.
		type(a, R.id.code, "000000");
		a.findViewById(R.id.sumbit).performClick();
		assertTrue(a.isFinishing());
		Intent in = next(a, ActUserForgetConfirm.class);
		String pw = "n" + u.phone.substring(3);
		ActUserForgetConfirm w = start(ActUserForgetConfirm.class, in);
		type(w, R.id.psw, pw);
		type(w, R.id.pswagain, pw);
		// With the wrong code the server refuses, and the password stays old123.
		clickAndWait(w, R.id.sumbit, "验证码错误");
		assertEquals("old123", u.password);

		// Reuses the same intent with the "code" extra set to the vcode the server issued.
		ActUserForgetConfirm c = start(ActUserForgetConfirm.class, in.putExtra("code", u.vcode));
		type(c, R.id.psw, "new123");
		type(c, R.id.pswagain, "new1234");
		// A mismatch is refused on the device, while reusing old123 is refused by the server.
		assertEquals("两次密码不一致", click(c, R.id.sumbit));
		type(c, R.id.psw, "old123");
		type(c, R.id.pswagain, "old123");
		clickAndWait(c, R.id.sumbit, "您输入的密码与旧密码相同");
		type(c, R.id.psw, pw);
		type(c, R.id.pswagain, pw);
		c.findViewById(R.id.sumbit).performClick();
		// Success is checked by waiting for the screen to finish, not for a toast.
		waitFor(() -> c.isFinishing());
		assertEquals(pw, u.password);
		assertTrue(server.urls.stream().noneMatch(s -> s.contains(pw)));
		assertEquals(u.ucode, member().getUserid());
		// After recovery by phone, the stored user name is the phone number.
		assertEquals(u.phone, member().getUsername());

		Intent promt = next(c, ActUserPromt.class);
		ActUserPromt p = start(ActUserPromt.class, promt);
		assertTrue(texts(p.getWindow().getDecorView()).contains("密码找回成功!"));
		p.findViewById(R.id.btn1).performClick();
		// btn1 sets tab 4 and Const.isshow, and btn2 sets tab 2. Both close the prompt, and
		// ActHome's next onResume switches to the tab that was set.
		assertEquals(4, Const.page);
		assertTrue(Const.isshow && p.isFinishing());
		p = start(ActUserPromt.class, promt);
		p.findViewById(R.id.btn2).performClick();
		assertEquals(2, Const.page);
		assertTrue(p.isFinishing());
	}

	@Test
	public void forgetByPhoneRefusalsAndResend() {
		// A code sent 58 s ago: the countdown shows its last seconds, then the button sends again.
		Member m = member();
		m.setLastsendtime(System.currentTimeMillis() - 58000);
		ActUserForget a = start(ActUserForget.class, new Intent(RuntimeEnvironment.getApplication(), ActUserForget.class));
		waitFor(() -> text(a, R.id.send).endsWith("s"));
		waitFor(() -> text(a, R.id.send).equals("发送验证码"));
		// An empty phone is refused at send. "12345678901" has 11 digits but fails the number
		// check on submit.
		assertEquals("请输入11位的电话号码", click(a, R.id.send));
		type(a, R.id.phone, "12345678901");
		assertEquals("请输入11位正确手机号码", click(a, R.id.sumbit));
		type(a, R.id.phone, "13700000000");
		// "13700000000" is well formed but has no account. After the refusal the button keeps its
		// label instead of starting a countdown.
		clickAndWait(a, R.id.send, "该手机号尚未注册");
		assertEquals("发送验证码", text(a, R.id.send));
	}

	@Test
	public void forgetByEmailShowsMaskedAddress() {
		State.Account u = account();
		ActUserForget a = start(ActUserForget.class, new Intent(RuntimeEnvironment.getApplication(), ActUserForget.class));
		// btn2 switches the screen to the e-mail form.
		a.findViewById(R.id.btn2).performClick();
		type(a, R.id.email, u.email);
		a.findViewById(R.id.sumbit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString();
		// The shown address keeps the first three and the last seven characters with four stars
		// between them, so acct…@example.com shows as acc****ple.com.
		assertEquals("邮件已发送至邮箱,请到acc****ple.com验证。", shown);
	}

	@Test
	public void forgetByEmailRefusals() {
		ActUserForget a = start(ActUserForget.class, new Intent(RuntimeEnvironment.getApplication(), ActUserForget.class));
		a.findViewById(R.id.btn2).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.llemail).getVisibility());
		type(a, R.id.email, "nobody@");
		assertEquals("邮箱格式不正确", click(a, R.id.sumbit));
		// A unique, unregistered address, so no account can match it.
		type(a, R.id.email, "nobody" + System.nanoTime() + "@example.com");
		a.findViewById(R.id.sumbit).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("该邮箱没有绑定帐号，您可以通过手机找回或者拨打客服电话。", ((TextView) d.findViewById(R.id.text)).getText().toString());
		// The hotline button dials, the phone button goes back to tab 1.
		d.findViewById(R.id.btn2).performClick();
		assertEquals("tel:4000000000", shadowOf(a).getNextStartedActivity().getDataString());
		d.findViewById(R.id.btn1).performClick();
		// btn1 shows the phone form again and hides the e-mail form.
		assertEquals(View.VISIBLE, a.findViewById(R.id.llphone).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llemail).getVisibility());
	}
}
