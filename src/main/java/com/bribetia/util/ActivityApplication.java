/*
 * Keeps one lazily created, process-wide instance that collects activities in the order they are
 * added. getInstance is synchronized, so concurrent first calls still create only one instance.
 */
package com.bribetia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * The shared list of the app's activities.
 */
public class ActivityApplication {

	private static ActivityApplication instance;
	private List<Activity> activities = new LinkedList<Activity>();

	public static synchronized ActivityApplication getInstance() {
		if (instance == null) {
			instance = new ActivityApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// No duplicate check is made: an activity added twice appears twice in the list.
		activities.add(activity);
	}
}
