package com.dc.grt;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep really sleeps: the app's background loops (FmHome's countdown tasks) pace
 * themselves with it, and Robolectric's own sleep only moves its clock, so they would flood the main
 * looper.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {

	/**
	 * Really blocks the calling thread for the given milliseconds, instead of only moving
	 * Robolectric's clock.
	 */
	@Implementation
	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Sets the interrupt flag again, which the catch cleared, so a loop that checks it can
			// still stop.
			Thread.currentThread().interrupt();
		}
	}
}
