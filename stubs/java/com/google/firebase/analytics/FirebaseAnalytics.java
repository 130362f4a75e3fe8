// Stands in for Firebase Analytics: keeps each logged event (params plus "_eventName") for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private static final List<Bundle> loggedEvents = new ArrayList<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public static synchronized List<Bundle> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /**
     * Copies params and adds the name under _eventName into a static in-memory list; Firebase
     * sends events to its servers and offers no way to read them back.
     */
    public void logEvent(String name, Bundle params) {
        Bundle event = params == null ? new Bundle() : new Bundle(params);
        event.putString("_eventName", name);
        synchronized (FirebaseAnalytics.class) {
            loggedEvents.add(event);
        }
    }

    public static class Param {
        public static final String SIGN_UP_METHOD = "sign_up_method";
        public static final String GROUP_ID = "group_id";
        public static final String CHARACTER = "character";
        public static final String LEVEL = "level";
        public static final String SCORE = "score";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String VIRTUAL_CURRENCY_NAME = "virtual_currency_name";
        public static final String VALUE = "value";
        public static final String ACHIEVEMENT_ID = "achievement_id";
    }

    public static class Event {
        public static final String SIGN_UP = "sign_up";
        public static final String JOIN_GROUP = "join_group";
        public static final String LEVEL_UP = "level_up";
        public static final String POST_SCORE = "post_score";
        public static final String SELECT_CONTENT = "select_content";
        public static final String SPEND_VIRTUAL_CURRENCY = "spend_virtual_currency";
        public static final String TUTORIAL_BEGIN = "tutorial_begin";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String UNLOCK_ACHIEVEMENT = "unlock_achievement";
    }
}
