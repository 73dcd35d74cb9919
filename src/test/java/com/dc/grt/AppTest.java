package com.dc.grt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dc.grt.server.ApiServer;

import com.bribetia.util.Const;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Test base: screens are started the way the app starts them, and the main looper is idled until
 * what a test waits for shows. The server replacement starts once, on a free port, before Const is
 * loaded, and grt.host and grt.scheme (plain http) point the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static ApiServer server;

	static {
		// ActUserFriends swaps in a fixed host when the domain contains "223".
		do {
			if (server != null)
				server.stop();
			// Port 0 lets the server pick any free port. The loop retries until the port's digits
			// hold no "223", since grt.host is built from that port.
			server = ApiServer.start(0);
		} while (String.valueOf(server.port()).contains("223"));
		System.setProperty("grt.host", "127.0.0.1:" + server.port());
		System.setProperty("grt.scheme", "http");
	}

	/** The screens pass tab and close requests through Const; each test starts with none pending. */
	@Before
	public void noPendingPage() {
		Const.page = -1;
		Const.pageProInfo = -1;
		Const.isshow = false;
	}

	protected static <T extends Activity> T start(Class<T> clz, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(clz, intent);
		return c.setup().get();
	}

	/** Idles the main looper (AQuery calls back on it) until the condition holds, 10 s at most. */
	protected static void waitFor(BooleanSupplier done) {
		// The deadline is wall-clock time: server replies come from other threads, and idling the
		// looper alone does not wait for them.
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait without the timeout error, so the caller's next
				// assertion decides.
				return;
			}
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	/** Every text shown under the view, in order, one a line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// A hidden view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
