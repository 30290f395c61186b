// Stand-in for Firebase Analytics (the real library cannot be had here): logged events are kept
// in a list on the instance instead of being sent anywhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    public static final class Event {
        public static final String SCREEN_VIEW = "screen_view";
    }

    public static final class Param {
        public static final String SCREEN_CLASS = "screen_class";
        public static final String SCREEN_NAME = "screen_name";
    }

    private static FirebaseAnalytics instance;

    /** Names of the logged events, oldest first. */
    final List<String> events = new ArrayList<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Keeps only the name and drops params; Firebase would queue both for upload.
     */
    public void logEvent(String name, Bundle params) {
        events.add(name);
    }
}
