/*
 * Process-wide registry of activities, held through weak references so that registering an
 * activity does not keep it in memory. Plain activities and fragment activities are tracked in
 * separate lists and finished by separate calls. Entries are never removed, and references that
 * have been cleared are skipped when finishing.
 */
package com.pridelin.market.util;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {

	private List activities;
	private List fragmentActivities;
	private static ActivityStack instance = null;

	private ActivityStack() {
		activities = new ArrayList();
		fragmentActivities = new ArrayList();
	}

	/**
	 * Creates the single instance on first use; synchronized so two threads cannot each create
	 * one.
	 */
	public static synchronized ActivityStack getInstance() {
		if (instance == null)
			instance = new ActivityStack();
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(new WeakReference(activity));
	}

	public void addFragmentActivity(FragmentActivity activity) {
		fragmentActivities.add(new WeakReference(activity));
	}

	/**
	 * Calls finish on each activity that is still reachable. Any exception stops the loop and is
	 * only printed.
	 */
	public void finishActivities() {
		try {

			for (Iterator it = activities.iterator(); it.hasNext();) {
				Activity activity = (Activity) ((WeakReference) it.next()).get();
				if (activity != null) {
					activity.finish();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void finishFragmentActivities() {

		try {

			for (Iterator it = fragmentActivities.iterator(); it.hasNext();) {
				FragmentActivity activity = (FragmentActivity) ((WeakReference) it.next()).get();

				if (activity != null) {
					activity.finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
