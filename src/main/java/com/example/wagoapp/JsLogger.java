/*
 * Lets page JavaScript write to Android's log through methods exposed with @JavascriptInterface.
 * Each call normalises its tag and message before logging at the matching level. A missing or
 * blank tag becomes H5 and longer tags are cut to 23 characters.
 */
package com.example.wagoapp;

import android.util.Log;
import android.webkit.JavascriptInterface;

import kotlin.text.StringsKt;

public final class JsLogger {

    public static String clampTag(String raw) {
        String t = raw == null ? "H5" : raw;
        t = StringsKt.trim(t).toString();
        if (t.length() == 0) return "H5";
        if (t.length() > 23) t = t.substring(0, 23);
        return t;
    }

    /**
     * A 4000-character message becomes its first 3500 characters plus ...(truncated), 3514
     * characters in all. A null or blank message logs as (empty).
     */
    public static String clampMessage(String raw) {
        String m = raw == null ? "" : raw;
        m = StringsKt.trim(m).toString();
        if (m.length() == 0) return "(empty)";
        if (m.length() > 3500) m = m.substring(0, 3500) + "...(truncated)";
        return m;
    }

    @JavascriptInterface
    public void d(String tag, String message) {
        Log.d(clampTag(tag), clampMessage(message));
    }

    @JavascriptInterface
    public void i(String tag, String message) {
        Log.i(clampTag(tag), clampMessage(message));
    }

    @JavascriptInterface
    public void w(String tag, String message) {
        Log.w(clampTag(tag), clampMessage(message));
    }

    @JavascriptInterface
    public void e(String tag, String message) {
        Log.e(clampTag(tag), clampMessage(message));
    }

    @JavascriptInterface
    public void log(String level, String tag, String message) {
        String tg = clampTag(tag);
        String msg = clampMessage(message);
        // Locale.ROOT keeps upper-casing independent of the device language, so warn matches WARN.
        // A null or unknown level logs as info.
        String lvl = (level == null ? "INFO" : level).toUpperCase(java.util.Locale.ROOT);
        switch (lvl) {
            case "ERROR":
            case "E":
                Log.e(tg, msg);
                break;
            case "WARN":
            case "WARNING":
            case "W":
                Log.w(tg, msg);
                break;
            case "DEBUG":
            case "D":
                Log.d(tg, msg);
                break;
            default:
                Log.i(tg, msg);
                break;
        }
    }
}
