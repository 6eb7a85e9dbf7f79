/*
 * Wraps android.util.Log behind one static switch, so every call is a no-op while enabled is
 * false, its default. The untagged methods use a fixed tag and prefix the text with the calling
 * class and method.
 */
package com.pritalia.shareapps.utils;

import android.util.Log;

public class Logger {
    protected static boolean enabled;

    public static void debugWithTag(String tag, String text) {
        if (enabled) {
            Log.d(tag, text);
        }
    }

    /**
     * Writes the text in 1000-character slices to stay under logcat's per-entry limit; e.g. 2500
     * characters log as slices 0–1000, 1000–2000 and 2000–2500.
     */
    public static void logChunked(String text) {
        if (enabled) {
            text = buildMessage(text);
            int chunkSize = 1000;
            for (int i = 0; i <= text.length() / chunkSize; i++) {
                int start = i * chunkSize;
                int end = (i + 1) * chunkSize;
                end = end > text.length() ? text.length() : end;
                Log.d("Super Share", text.substring(start, end));
            }
        }
    }

    public static void logError(String text) {
        if (enabled) {
            Log.e("Super Share", buildMessage(text));
        }
    }

    public static void logInfo(String text) {
        if (enabled) {
            Log.i("Super Share", buildMessage(text));
        }
    }

    public static void logVerbose(String text) {
        if (enabled) {
            Log.v("Super Share", buildMessage(text));
        }
    }

    public static void logWarning(String text) {
        if (enabled) {
            Log.w("Super Share", buildMessage(text));
        }
    }

    protected static String buildMessage(String text) {
        // Frame 0 is buildMessage and frame 1 the public log method, so frame 2 is the code that
        // called it; this holds only while buildMessage is called directly from those methods.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        return caller.getClassName() + "." + caller.getMethodName() + "(): " + text;
    }

    public static void errorWithTag(String tag, String text) {
        if (enabled) {
            Log.e(tag, text);
        }
    }
}
