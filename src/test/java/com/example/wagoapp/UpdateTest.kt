/*
 * Tests the update flow against a MockWebServer on loopback. The check request and its answers go
 * through UpdateManager, and the dialog is read through ShadowDialog. The download request lands
 * in the shadow DownloadManager. finishDownload then sets a request's status and sends the
 * completion broadcast as the system would, so the installer intent or the failure dialog can be
 * checked.
 */
package com.example.wagoapp

import android.app.AlertDialog
import android.app.DownloadManager
import android.content.Intent
import android.os.Looper
import com.example.wagoapp.update.UpdateManager
import com.example.wagoapp.update.UpdateResult
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val checkUrl = "http://127.0.0.1:${server.port}/v1/app/check-update"
    private val apkUrl = "http://127.0.0.1:${server.port}/app.apk"

    @After
    fun stopServer() = server.shutdown()

    private fun answer(body: String, status: Int = 200) = server.enqueue(MockResponse().setResponseCode(status).setBody(body))

    /**
     * Builds a check answer in which code 0 is success and versionCode is compared with the app's
     * own version 2.
     */
    private fun update(versionCode: Int, hasUpdate: Boolean = true, code: Int = 0) =
        """{"code":$code,"result":{"hasUpdate":$hasUpdate,"versionCode":$versionCode,"versionName":"2.0.0","downloadUrl":"$apkUrl","updateMessage":"修复问题"}}"""

    private fun shownDialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun newerVersionShowsDialogAndUpdateNowEnqueuesTheDownload() {
        // an activity destroyed while the check runs shows nothing when the answer comes
        server.enqueue(MockResponse().setBody(update(versionCode = 3)).setHeadersDelay(300, TimeUnit.MILLISECONDS))
        // The answer is delayed by 300 ms, so the activity can be destroyed while the check is
        // still in flight.
        val destroyed = startController(updateUrl = checkUrl)
        waitUntil("the check") { server.requestCount == 1 }
        destroyed.pause().stop().destroy()
        waitUntil("the answer") { logged("UpdateManager", "Update available") }
        // Real time plus an idle lets any late post from the answer run before asserting no
        // dialog.
        Thread.sleep(100)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shownDialog())
        // Consumes the first request, so the path check below sees the second one.
        server.takeRequest()

        answer(update(versionCode = 3))
        startApp(updateUrl = checkUrl)
        waitUntil("the update dialog") { shownDialog() != null }
        // The query carries the package name and the current versionCode 2.
        assertEquals("/v1/app/check-update?packageName=com.example.wagoapp&versionCode=2", server.takeRequest().path)
        val dialog = shadowOf(shownDialog())
        assertEquals("发现新版本 v2.0.0", dialog.title)
        assertEquals("修复问题", dialog.message)

        shownDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val downloads = shadowOf(RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java))
        waitUntil("the download request") { downloads.requestCount == 1 }
        // Pressing the positive button enqueues request 0 with the APK URL.
        assertEquals(apkUrl, shadowOf(downloads.getRequest(0)).uri.toString())
    }

    @Test
    fun noUpdateAndFailedChecksGiveNoUpdateToShow() {
        val manager = UpdateManager(RuntimeEnvironment.getApplication())
        System.setProperty("update.check.url", checkUrl)
        // Answers are served in order: an equal versionCode gives NoUpdate, hasUpdate false gives
        // NoUpdate despite versionCode 3, code 500 in the body gives an Error naming that code,
        // and HTTP 500 gives an Error naming the status.
        answer(update(versionCode = 2))
        answer(update(versionCode = 3, hasUpdate = false))
        answer(update(versionCode = 3, code = 500))
        answer("", status = 500)
        assertEquals(UpdateResult.NoUpdate, runBlocking { manager.checkForUpdate() })
        assertEquals(UpdateResult.NoUpdate, runBlocking { manager.checkForUpdate() })
        assertEquals(UpdateResult.Error("检查更新接口返回异常 (code=500)"), runBlocking { manager.checkForUpdate() })
        assertEquals(UpdateResult.Error("检查更新失败: HTTP 500"), runBlocking { manager.checkForUpdate() })
    }

    private fun finishDownload(status: Int): MainActivity {
        val activity = startApp()
        activity.showUpdateDialog("2.0.0", "修复问题", apkUrl, UpdateManager(activity))
        shownDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the progress dialog") { shadowOf(shownDialog()).title == "正在下载更新" }
        val manager = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)
        // Request 0 is the only download in a new test, and its shadow status is what the app
        // reads after the broadcast.
        shadowOf(shadowOf(manager).getRequest(0)).status = status
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L))
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun completedDownloadOpensTheInstallerThroughTheFileProvider() {
        val activity = finishDownload(DownloadManager.STATUS_SUCCESSFUL)
        val install = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The APK is handed over as a content URI under the app's fileprovider authority, with the
        // package-archive MIME type and read permission granted.
        assertEquals("content", install.data!!.scheme)
        assertEquals("com.example.wagoapp.fileprovider", install.data!!.authority)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // The progress dialog is dismissed once the installer starts.
        assertTrue(!shownDialog()!!.isShowing)
    }

    @Test
    fun failedDownloadShowsDownloadFailed() {
        finishDownload(DownloadManager.STATUS_FAILED)
        // A failed download replaces the progress dialog with one titled for failure.
        assertEquals("下载失败", shadowOf(shownDialog()).title)
    }
}
