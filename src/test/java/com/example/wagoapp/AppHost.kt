/*
 * Runs MainActivity inside Robolectric as an interactive session driven from standard input.
 * AppHost.main runs AppHostSession through JUnitCore and turns the outcome into an exit status.
 * The session starts the activity, then advances the main looper and real time together with
 * runFor. After every command it prints, through report, what changed: page loads, a newly shown
 * dialog and started intents. Commands call JavaScript interfaces by reflection, answer permission
 * prompts, press dialog buttons and play the system's DownloadManager. The last* fields hold what
 * report has already printed, so each event prints once.
 */
package com.example.wagoapp

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONArray
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.net.URL
import java.time.Duration
import kotlin.system.exitProcess

/**
 * Starts the app the way Android does, with Robolectric as the host, and lets a person act as the
 * web page and the system (README, "Start the app"). Not a test: main() runs [AppHostSession].
 */
object AppHost {
    @JvmStatic
    fun main(args: Array<String>) {
        val result = JUnitCore().run(AppHostSession::class.java)
        // Stack traces of failures go to stderr, and the exit status is 1 if any failure occurred,
        // otherwise 0.
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

/** Prints each script the app evaluates, when it does, in order, repeats included. */
@Implements(WebView::class)
class HostWebViewShadow : ShadowWebView() {
    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        // Whitespace runs collapse to single spaces and only the first 160 characters print, so a
        // multi-line script fits one line; calling super keeps ShadowWebView's record of the last
        // evaluated script.
        println("[host] WebView evaluates: ${script.replace(Regex("\\s+"), " ").take(160)}")
        super.evaluateJavascript(script, callback)
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostWebViewShadow::class])
class AppHostSession {
    private val app = RuntimeEnvironment.getApplication()
    private var lastWeb: WebView? = null
    private var lastUrl: String? = null
    private var lastData: Any? = null
    private var lastDialog: Dialog? = null
    /**
     * Download ids already completed, so a repeated "download" command neither fetches nor
     * broadcasts the same one twice.
     */
    private val downloadsDone = mutableSetOf<Long>()
    private lateinit var activity: MainActivity

    @Test
    fun run() {
        ShadowLog.stream = System.out
        useDeviceStorageLayout()
        // The notification permission is granted only when the system property app.notifications
        // equals "granted"; otherwise the app starts without it and asks.
        if (System.getProperty("app.notifications") == "granted") {
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        // The app runs for app.startMillis milliseconds, 3000 by default, before any command is
        // read.
        runFor(Integer.getInteger("app.startMillis", 3000).toLong())
        say("ready: <name> <method> <JSON array>, wait <ms>, permission grant|deny, dialog positive|negative, download, pause, destroy")
        for (line in System.`in`.bufferedReader().lineSequence()) {
            // The limit of 3 keeps a JSON argument that contains spaces whole, so `AndroidTelegram
            // openSocial ["telegram", "x"]` splits into the name, the method and the full array.
            val words = line.trim().split(Regex("\\s+"), limit = 3)
            try {
                // An empty line skips the report, and a command without its second word throws
                // IndexOutOfBoundsException, which the catch below prints as failed.
                when (words[0]) {
                    "" -> continue
                    "wait" -> runFor(words[1].toLong())
                    "permission" -> answerPermission(activity, words[1] == "grant")
                    "dialog" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(
                        if (words[1] == "positive") AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE
                    ).performClick()
                    "download" -> completeDownloads()
                    "pause" -> controller.pause()
                    "destroy" -> {
                        // The full lifecycle down to destroy runs before a final report, and
                        // returning ends the test, so main exits with 0.
                        controller.pause().stop().destroy()
                        report(activity)
                        return
                    }
                    else -> say("${words[0]}.${words[1]} returned: ${callBridge(activity, words[0], words[1], words.getOrElse(2) { "[]" })}")
                }
            } catch (e: Exception) {
                // The cause is shown first because an exception thrown inside a bridge method
                // reaches here wrapped by the reflective invoke.
                say("failed: ${e.cause ?: e}")
            }
            // Idles the looper once without moving its clock, so work posted by the command runs
            // before the report.
            runFor(0)
            report(activity)
        }
    }

    private fun say(text: String) = println("[host] $text")

    /** The main looper and the app's threads run on for [millis], in steps of 10 ms. */
    private fun runFor(millis: Long) {
        val looper = shadowOf(Looper.getMainLooper())
        var left = millis
        // A do-while loop, so even runFor(0) idles and reports once.
        do {
            looper.idle()
            report(activity)
            // Real sleep lets the app's own threads progress, and the looper clock then moves by
            // the same amount: 25 ms runs as steps of 10, 10 and 5.
            val step = minOf(10L, left)
            if (step > 0) {
                Thread.sleep(step)
                looper.idleFor(Duration.ofMillis(step))
            }
            left -= step
        } while (left > 0)
    }

    /**
     * Reading webView throws while the content view holds no WebView yet, and runCatching turns
     * that into null.
     */
    private fun webOf(activity: MainActivity): WebView? = runCatching { activity.webView }.getOrNull()

    /** Prints what happened since the last report: loads, dialogs and started intents. */
    private fun report(activity: MainActivity) {
        webOf(activity)?.let { web ->
            val shadow = shadowOf(web)
            // Fires the page-load callbacks only the first time a WebView instance is seen.
            if (web !== lastWeb) shadow.performSuccessfulPageLoadClientCallbacks() // pages load at once
            lastWeb = web
            if (shadow.lastLoadedUrl != null && shadow.lastLoadedUrl !== lastUrl) say("WebView loads ${shadow.lastLoadedUrl}")
            lastUrl = shadow.lastLoadedUrl
            val data = shadow.lastLoadDataWithBaseURL
            // Tags and whitespace become spaces, so an HTML page prints as one line of text.
            if (data != null && data !== lastData) say("WebView loads data: ${data.data.replace(Regex("<[^>]*>|\\s+"), " ").trim()}")
            lastData = data
        }
        val dialog = ShadowDialog.getLatestDialog()
        // A dialog prints only when it differs from the last one seen and is showing, and it must
        // be an AlertDialog for the cast.
        if (dialog != null && dialog !== lastDialog && dialog.isShowing) {
            val shown = shadowOf(dialog as AlertDialog)
            say("dialog: ${shown.title} | ${shown.message}")
        }
        lastDialog = dialog
        while (true) {
            // nextStartedActivity hands out each recorded intent once, so this loop drains every
            // intent started since the last report.
            val intent = shadowOf(app).nextStartedActivity ?: break
            say("starts $intent data=${intent.data} type=${intent.type} text=${intent.getStringExtra(Intent.EXTRA_TEXT)}")
        }
    }

    private fun callBridge(activity: MainActivity, name: String, method: String, json: String): Any? {
        val bridge = shadowOf(webOf(activity) ?: error("no WebView yet")).getJavascriptInterface(name) ?: error("no interface $name")
        // JSON nulls stay null and every other element becomes its string form, so 5 is passed as
        // "5".
        val args = JSONArray(json)
        // The method is picked by name and argument count only; the first match wins among
        // overloads of equal arity.
        val target = bridge.javaClass.methods.first { it.name == method && it.parameterCount == args.length() }
        // the app's bridges take strings
        val values = Array<Any?>(args.length()) { if (args.isNull(it)) null else args.get(it).toString() }
        // Needed when the bridge's class is not public, since invoking even a public method
        // through it would otherwise throw IllegalAccessException.
        target.isAccessible = true
        return target.invoke(bridge, *values)
    }

    private fun answerPermission(activity: MainActivity, grant: Boolean) {
        // Answers the most recent request, and grants in the shadow first so later permission
        // checks agree with the result passed on.
        val request = shadowOf(activity).lastRequestedPermission ?: error("no permission request")
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Every requested permission gets the same answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
    }

    /** The system's part of each pending download: fetch, mark the outcome, broadcast completion. */
    private fun completeDownloads() {
        val manager = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Ids are walked from 0 to requestCount - 1, skipping null requests and ids that
        // downloadsDone already holds.
        for (id in 0L until manager.requestCount) {
            val request = manager.getRequest(id)
            if (request != null && downloadsDone.add(id)) {
                val shadow = shadowOf(request)
                val ok = runCatching {
                    // Fetches the real URL into the request's destination, creating missing
                    // folders; any exception marks the download failed.
                    URL(shadow.uri.toString()).openStream().use { input ->
                        File(shadow.destination.path!!).apply { parentFile?.mkdirs() }.outputStream().use { input.copyTo(it) }
                    }
                }.onFailure { say("download of ${shadow.uri} failed: $it") }.isSuccess
                shadow.status = if (ok) DownloadManager.STATUS_SUCCESSFUL else DownloadManager.STATUS_FAILED
                say("download $id of ${shadow.uri} ${if (ok) "done" else "failed"}")
                // Mirrors the system's completion broadcast, so the app's receiver then reads the
                // status set just above.
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }
    }
}
