// Stand-in for the analytics SDK's tracker, which no package registry serves. It sends nothing
// anywhere: events wait in a queue, and dispatch() writes each to android.util.Log and empties it.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();
	private final ArrayList<String> mEvents = new ArrayList<String>();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, Context context) {
		Log.i(TAG, "session started for " + accountId + " by "
				+ context.getPackageName());
	}

	public void trackEvent(String category, String action,
			String label, int value) {
		// Events are queued in memory only, unlike the SDK, which keeps hits in a database until
		// they are dispatched.
		mEvents.add("event " + category + "/" + action + "/" + label + "/"
				+ value);
	}

	public void dispatch() {
		for (String event : mEvents) {
			Log.i(TAG, event);
		}
		mEvents.clear();
	}

	public void stopSession() {
		Log.i(TAG, "session stopped");
	}
}
