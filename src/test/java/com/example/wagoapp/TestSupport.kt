/*
 * Steps shared by the tests. startController sets the update URL, the storage layout and the
 * permission, then builds MainActivity through Robolectric's full setup. webView reads the first
 * child of the content view, waitUntil polls the main looper, and logged searches ShadowLog.
 */
package com.example.wagoapp

import android.Manifest
import android.os.Environment
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog

// Shared steps of the app's tests: start MainActivity as Android does and let its threads run.

/** Starts MainActivity; the update check asks [updateUrl] (by default a closed port on this machine). */
fun startApp(grantNotifications: Boolean = true, updateUrl: String = "http://127.0.0.1:9/check"): MainActivity =
    startController(grantNotifications, updateUrl).get()

fun startController(grantNotifications: Boolean = true, updateUrl: String = "http://127.0.0.1:9/check"): ActivityController<MainActivity> {
    // Set before the activity is built, so the update check started during setup reads it.
    System.setProperty("update.check.url", updateUrl)
    useDeviceStorageLayout()
    if (grantNotifications) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }
    // setup() drives create, start and resume, so the activity is running when this returns.
    return Robolectric.buildActivity(MainActivity::class.java).setup()
}

/**
 * Throws if the content view is empty or its first child is not a WebView.
 */
val MainActivity.webView: WebView
    get() = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

/** Runs the main looper (without moving its clock) while other threads work, until [condition] holds. */
fun waitUntil(what: String, condition: () -> Boolean) {
    // A real-time limit of 15 seconds; check then throws IllegalStateException naming what was
    // awaited.
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        // idle() runs only tasks already due, so delayed work such as the one-second frontend load
        // stays pending.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun logged(tag: String, text: String) = ShadowLog.getLogsForTag(tag).any { it.msg.contains(text) }

/** Robolectric keeps public folders apart from external storage; on a device Download lies inside it. */
fun useDeviceStorageLayout() {
    val download = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
    // The parent of the Downloads folder becomes the external storage directory.
    ShadowEnvironment.setExternalStorageDirectory(download.parentFile!!.toPath())
}
