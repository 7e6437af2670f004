package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which can't be had
 * in this build: it needs Google services configuration and a Firebase project. It sends
 * nothing; logged events are kept in memory, in order, so that a test can read them through
 * loggedEvents(). Only the members the app calls are here, under their real names.
 */
public final class FirebaseAnalytics {

    /**
     * One logged event: its name and a copy of its parameters (null when none were given).
     */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + (params == null ? "" : " " + params);
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private static FirebaseAnalytics instance;

    private volatile boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    /**
     * Recorded only while collection is enabled, as the real library then sends nothing.
     */
    public void logEvent(String name, Bundle params) {
        // Takes any name and parameters; the real library rejects event names over 40 characters
        // or with reserved prefixes such as "firebase_".
        if (collectionEnabled)
            events.add(new Event(name, params == null ? null : new Bundle(params)));
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    /**
     * Recorded as a "screen_view" event with "screen_name" and "screen_class" (the activity's
     * simple class name when screenClassOverride is null), as the real library reports it.
     */
    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // Runs on any thread here; the real method must be called on the main thread.
        Bundle params = new Bundle();
        params.putString("screen_name", screenName);
        params.putString("screen_class", screenClassOverride != null ? screenClassOverride
                : activity.getClass().getSimpleName());
        logEvent("screen_view", params);
    }

    /**
     * For tests: the events logged so far, oldest first. The list is live; a test may clear it.
     */
    public static List<Event> loggedEvents() {
        return events;
    }
}
