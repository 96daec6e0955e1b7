/*
 * Application subclass that lazily creates one Google Analytics Tracker per TrackerType and caches
 * it in a map for later calls.
 */
package com.rennolor.analytics;

import android.app.Application;

import com.rennolor.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics extends Application {
	public  static int dispatchCount = 0;
	public enum TrackerType { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER }
	HashMap<TrackerType, Tracker> trackers = new HashMap<>();


	/**
	 * Synchronized so two threads asking for the same type can't each create and store a tracker;
	 * the app tracker takes a property ID string, the other two their XML configuration resources.
	 */
	synchronized public Tracker getTracker(TrackerType trackerId) {
		if (!trackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker("UA-00000000-0");
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, t);

		}
		return trackers.get(trackerId);
	}
	
}
