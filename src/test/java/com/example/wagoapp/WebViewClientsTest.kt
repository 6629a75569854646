/*
 * Drives the app's WebView clients under Robolectric on a started activity and reads the outcome
 * from shadows and the log. The navigation client keeps some URLs in the WebView, rewrites
 * file-root hash routes onto the installed index and sends other links to an outside app. It also
 * injects a script on finished pages and reloads after local connection errors. The chrome client
 * tags console lines and answers permission requests by origin.
 */
package com.example.wagoapp

import android.content.Intent
import android.net.Uri
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewClientsTest {
    private val activity = startApp()
    private val web = activity.webView
    /**
     * The casts throw if the activity set other client types, so they double as checks of which
     * clients it installed.
     */
    private val client = shadowOf(web).webViewClient as MainWebViewClient
    private val chrome = shadowOf(web).webChromeClient as MainWebChromeClient

    /**
     * Only the URL varies, so the cases below differ by URL alone.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun hashRoutesGoToTheInstalledIndexAndDownloadsAndForeignSitesLeaveForTheBrowser() {
        assertTrue(client.shouldOverrideUrlLoading(web, request("file:///#/home")))
        assertEquals("file://${activity.filesDir}/static/index.html#/home", shadowOf(web).lastLoadedUrl)

        assertTrue(client.shouldOverrideUrlLoading(web, request("https://cdn.example/app.apk")))
        // nextStartedActivity takes the intent off Robolectric's queue, so the later null check
        // sees only what the two URLs kept in the WebView started.
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://cdn.example/app.apk", browser.dataString)
        assertTrue(browser.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        assertFalse(client.shouldOverrideUrlLoading(web, request("https://frontend.example/#/tasks")))
        assertFalse(client.shouldOverrideUrlLoading(web, request("http://127.0.0.1:1337/#/tasks")))
        assertNull(shadowOf(activity).nextStartedActivity)

        // a foreign site never loads in the WebView, where the bridges are
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/page")))
        assertEquals("https://elsewhere.example/page", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun finishedPagesGetTheTrackerAndConnectionErrorsProbeTheServerAndReload() {
        client.onPageFinished(web, "https://frontend.example/")
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("window.__androidFbHookInstalled = true"))

        // The server starts in the background, and waiting for its startup line means the local
        // error's probe runs against a started server.
        waitUntil("the Go server") { logged("WAGO_DEBUG", "✅ Go 服务已启动") }
        // a remote page is not the Go server's: no probe, so no endless reload
        @Suppress("DEPRECATION")
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "https://frontend.example/")
        // This is checked before the local error is sent, so only the remote one could have logged
        // it.
        assertFalse(logged("WAGO_DEBUG", "checking server status"))
        @Suppress("DEPRECATION")
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:1337/")
        assertTrue(logged("WAGO_DEBUG", "WebView error [ERROR_CONNECT]: refused - http://127.0.0.1:1337/"))
        // The probe and reload are asynchronous, so the test polls rather than asserting at once.
        waitUntil("the reload") { shadowOf(web).reloadInvocations == 1 }
    }

    @Test
    fun consoleLinesAreTaggedByTheirContent() {
        chrome.onConsoleMessage(ConsoleMessage("[TG任务] openTelegramIntent", "app.js", 3, ConsoleMessage.MessageLevel.LOG))
        chrome.onConsoleMessage(ConsoleMessage("isTelegramInstalled: false", "", 0, ConsoleMessage.MessageLevel.LOG))
        chrome.onConsoleMessage(ConsoleMessage("ready", "app.js", 9, ConsoleMessage.MessageLevel.LOG))
        assertTrue(logged("TG_TASK", "[app.js:3] [TG任务] openTelegramIntent"))
        assertTrue(logged("TG_INTENT", "isTelegramInstalled: false"))
        assertTrue(logged("WebViewConsole", "[app.js:9] ready"))
        assertTrue(logged("WAGO_DEBUG", "[前端日志] isTelegramInstalled: false"))
        assertFalse(logged("WAGO_DEBUG", "[前端日志] [app.js:9] ready"))
    }

    /**
     * Both chrome client classes must answer alike: local origins get exactly the resources they
     * asked for, and others are denied.
     */
    @Test
    fun permissionsAreGrantedToLocalPagesOnly() = listOf(chrome, WebViewChromeClient()).forEach { chromeClient ->
        val answers = mutableListOf<String>()
        // Answers are recorded as strings, so the final check covers their order too.
        fun ask(origin: String) = chromeClient.onPermissionRequest(object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse(origin)
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>) { answers.add("grant $origin ${resources.toList()}") }
            override fun deny() { answers.add("deny $origin") }
        })
        ask("file:///")
        ask("http://127.0.0.1:1337/")
        ask("https://frontend.example/")
        assertEquals(
            listOf(
                "grant file:/// [${PermissionRequest.RESOURCE_AUDIO_CAPTURE}]",
                "grant http://127.0.0.1:1337/ [${PermissionRequest.RESOURCE_AUDIO_CAPTURE}]",
                "deny https://frontend.example/",
            ),
            answers
        )
    }
}
