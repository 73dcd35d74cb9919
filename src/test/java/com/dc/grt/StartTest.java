/*
 * Runs the launch path: ActHome started as the launcher starts ActWelcome, and three seconds of
 * main-looper time make the splash start ActHome and finish. The home screen is then checked for
 * its content layout, its texts are printed, and it is drawn into a bitmap saved as
 * target/start.png. A second test stores a member through the application and reads it back
 * through a separate APPUserData.
 */
package com.dc.grt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bribetia.base.BaseApplication;
import com.bribetia.util.APPUserData;
import com.dc.grt.act.ActHome;
import com.dc.grt.act.ActWelcome;
import com.dc.grt.entity.Member;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the launcher opens the splash, whose end brings the launcher back. Also the README's start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsSplashThenHome() throws Exception {
		ActHome home = start(ActHome.class, new Intent(Intent.ACTION_MAIN));
		Intent splash = shadowOf(home).getNextStartedActivity();
		assertEquals(ActWelcome.class.getName(), splash.getComponent().getClassName());
		ActWelcome welcome = start(ActWelcome.class, splash);
		ImageView logo = welcome.findViewById(R.id.welcomeLogo);
		assertEquals(R.drawable.grt_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		// idleFor advances the paused looper clock, so the splash's delayed step runs with no real
		// wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ActHome.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());

		View root = home.getWindow().getDecorView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.maincont).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.unload).getVisibility());
		System.out.println("== texts on " + home.getClass().getSimpleName() + " ==\n" + texts(root));
		// Native graphics mode makes draw render real pixels; the target directory must already
		// exist, or opening the file fails.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void memberSavedIsReadBack() {
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		Member m = app.getMember();
		m.setUsername("demo");
		m.setUserid("u123");
		m.setSwich(false);
		app.setMember(m);
		// A separate APPUserData returning the same fields shows that setMember stored the member.
		Member read = new APPUserData(app).getMember();
		assertEquals("demo", read.getUsername());
		assertEquals("u123", read.getUserid());
		assertEquals(false, read.isSwich());
	}
}
