/*
 * Static wrappers around the FirebaseAnalytics singleton, so callers need no setup: each call
 * fetches the instance for the given context. Event names have their spaces turned into
 * underscores before logging. The stored reporting preference can switch collection off at
 * startup.
 */
package it.demi.electrodroid.octopart.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Helper class for logging firebase analytics.
 * Contextual methods to access FirebaseAnalytics class
 * without having to instantiate or access it before.
 */
public class AnalyticsUtils {

    public static void logEvent(Context context, String action) {
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(context);
        // Every space becomes an underscore, so "open datasheet" is logged as "open_datasheet";
        // other characters pass through unchanged.
        String actionWithoutSpaces=action.replaceAll(" ", "_");
        // A null bundle logs the event with no parameters.
        analytics.logEvent(actionWithoutSpaces, null);
    }

    public static void logEventWithBundle(Context context, String action, Bundle params){
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(context);
        String actionWithoutSpaces=action.replaceAll(" ", "_");
        analytics.logEvent(actionWithoutSpaces, params);
    }

    public static void logEventWithParam(Context context, String action, String paramName, String value){
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(context);
        String actionWithoutSpaces=action.replaceAll(" ", "_");
        Bundle params=new Bundle();
        // Exactly one string parameter is attached, under the given name.
        params.putString(paramName, value);
        analytics.logEvent(actionWithoutSpaces, params);
    }

    public static void syncReportingPreference(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as consent (true).
        boolean collect=prefs.getBoolean("Stats_Report", true);
        // This only applies an opt-out. A true value never re-enables collection; that needs
        // setAnalyticsEnabled(context, true).
        if (!collect){
            setAnalyticsEnabled(context, false);
        }
    }

    public static void setAnalyticsEnabled(Context context, boolean collect){
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(context);
        analytics.setAnalyticsCollectionEnabled(collect);
    }

    public static void logScreenView(Activity activity, String screenName){
        FirebaseAnalytics analytics=FirebaseAnalytics.getInstance(activity);
        // The null class override lets the activity's own class be recorded alongside the screen
        // name.
        analytics.setCurrentScreen(activity,screenName,null);
    }
}
