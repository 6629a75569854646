/*
 * Tests MainActivity's startup through startApp. Installed database and static files are checked
 * in filesDir, the Go server's start in the log, and the frontend load after one second of looper
 * time. Other tests cover the notification-permission prompt, a secondary process, the
 * install-failure page, and the version, analytics and logging helpers.
 */
package com.example.wagoapp

import android.Manifest
import android.app.ActivityManager
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.view.ViewGroup
import androidx.core.view.WindowCompat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    /**
     * The URL every successful start ends on.
     */
    private val frontend = "https://frontend.example/#/login?channel=default"

    @Test
    fun startInstallsFilesStartsGoServerAndLoadsFrontendOneSecondLater() {
        val activity = startApp()
        val files = activity.filesDir
        assertTrue(File(files, "wago/main.db").length() > 0)
        assertTrue(File(files, "wago/.db_initialized").exists())
        assertTrue(File(files, "static/index.html").exists())
        // The static assets record version 2 in .version.
        assertEquals("2", File(files, "static/.version").readText())

        // The start is awaited in real time; until the looper clock moves, the WebView has loaded
        // nothing.
        waitUntil("the Go server's /server/ok") { logged("WAGO_DEBUG", "✅ Go 服务已启动") }
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(frontend, shadowOf(activity.webView).lastLoadedUrl)

        // the system bars are set through WindowInsetsControllerCompat
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        assertTrue(bars.isAppearanceLightStatusBars && bars.isAppearanceLightNavigationBars)

        // a second start keeps what is installed
        startApp()
        assertTrue(logged("WAGO_DB", "✅ Database already installed"))
        assertTrue(logged("WAGO_STATIC", "Static assets are up to date (version=2)"))
    }

    @Test
    fun withoutTheNotificationPermissionItAsksAndGoesOnEitherWay() {
        // The whole startup runs once per answer, each time with a new activity.
        for (answer in intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)) {
            val activity = startApp(grantNotifications = false)
            val request = shadowOf(activity).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())
            // No view exists until the permission is answered, so the WebView is created only
            // afterwards.
            assertEquals(0, activity.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(answer))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(frontend, shadowOf(activity.webView).lastLoadedUrl)
        }
    }

    @Test
    fun anotherProcessOnlySetsUpTheWebViewAndLoadsTheFrontend() {
        // Listing this pid under a name with a ":web" suffix makes the app believe it runs in that
        // process; no database is installed there, yet the bridge is set up and the frontend still
        // loads.
        val web = ActivityManager.RunningAppProcessInfo("com.example.wagoapp:web", Process.myPid(), null)
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)).setProcesses(listOf(web))
        val activity = startApp()
        assertFalse(File(activity.filesDir, "wago/main.db").exists())
        assertTrue(shadowOf(activity.webView).getJavascriptInterface("TelegramJsBridge") is TelegramJsBridge)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(frontend, shadowOf(activity.webView).lastLoadedUrl)
    }

    @Test
    fun aDatabaseThatCannotBeInstalledShowsTheErrorPage() {
        // a non-empty folder where main.db belongs can't be replaced by the copy
        File(RuntimeEnvironment.getApplication().filesDir, "wago/main.db/held").apply { parentFile!!.mkdirs() }.writeText("x")
        val activity = startApp()
        // The failure is shown through loadDataWithBaseURL rather than a URL load.
        assertTrue(shadowOf(activity.webView).lastLoadDataWithBaseURL.data.contains("应用初始化失败"))
    }

    @Test
    fun appVersionBridgeGivesTheManifestVersion() {
        val bridge = shadowOf(startApp().webView).getJavascriptInterface("AppVersionBridge") as MainActivity.AppVersionBridge
        // getVersionInfo returns a JSON string holding packageName, versionCode and versionName.
        val info = JSONObject(bridge.getVersionInfo())
        assertEquals("com.example.wagoapp", info.getString("packageName"))
        assertEquals(2, info.getInt("versionCode"))
        assertEquals("1.1.0", info.getString("versionName"))
    }

    @Test
    fun analyticsEventsAreSanitizedWithTypedValues() {
        val bridge = shadowOf(startApp().webView).getJavascriptInterface("AndroidAnalytics") as MainActivity.AndroidAnalyticsBridge
        // Names are lowercased and spaces become underscores. A leading digit gets "p_" for
        // parameters and "e_" for events. Integers stay Long and decimals stay Double, while
        // booleans become String. Null values are dropped.
        bridge.logEvent("Login Done", """{"Amount":5,"ratio":1.5,"ok":true,"Method":"account","9x":"n","gone":null}""")
        val event = ShadowLog.getLogsForTag("FirebaseAnalytics").single().msg
        assertTrue(event, event.startsWith("event login_done {"))
        for (param in listOf("amount=5 (Long)", "ratio=1.5 (Double)", "ok=true (String)", "method=account (String)", "p_9x=n (String)")) {
            assertTrue(event, event.contains(" $param"))
        }
        assertTrue(event, !event.contains("gone"))
        // Invalid JSON still logs the event, with no parameters, plus a parse error under
        // WAGO_ANALYTICS.
        bridge.logEvent("1st", "not json")
        assertTrue(logged("FirebaseAnalytics", "event e_1st { }"))
        assertTrue(logged("WAGO_ANALYTICS", "解析事件参数失败"))
    }

    @Test
    fun jsLoggerClampsTagsAndMessages() {
        // A null or blank tag becomes "H5", and tags are trimmed and then cut to 23 characters.
        assertEquals("H5", JsLogger.clampTag(null))
        assertEquals("H5", JsLogger.clampTag("   "))
        assertEquals("a".repeat(23), JsLogger.clampTag(" " + "a".repeat(30)))
        // A blank message becomes "(empty)"; 3500 characters pass unchanged, while 3501 are cut to
        // 3500 and get a "...(truncated)" suffix.
        assertEquals("(empty)", JsLogger.clampMessage(" "))
        assertEquals("m".repeat(3500) + "...(truncated)", JsLogger.clampMessage("m".repeat(3501)))
        assertEquals("m".repeat(3500), JsLogger.clampMessage("m".repeat(3500)))
    }
}
