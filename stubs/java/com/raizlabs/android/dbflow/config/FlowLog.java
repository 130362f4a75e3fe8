// Stands in for DBFlow's FlowLog: a minimum level and android.util.Log output.
package com.raizlabs.android.dbflow.config;

import android.util.Log;

public class FlowLog {
    public enum Level { V, D, I, W, E, WTF }

    private static Level minimumLevel = Level.E;

    public static void setMinimumLoggingLevel(Level level) {
        minimumLevel = level;
    }

    static void log(Level level, String message) {
        if (level.ordinal() >= minimumLevel.ordinal()) {
            // WTF prints at Log.ASSERT rather than through Log.wtf as in DBFlow.
            Log.println(Log.VERBOSE + level.ordinal(), "FlowLog", message);
        }
    }
}
