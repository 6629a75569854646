package com.example.wagoapp

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.view.WindowCompat
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val frontend = "https://frontend.example/#/login?channel=default"

    @Test
    fun startInstallsFilesStartsGoServerAndLoadsFrontendOneSecondLater() {
        val activity = startApp()
        val files = activity.filesDir
        assertTrue(File(files, "wago/main.db").length() > 0)
        assertTrue(File(files, "wago/.db_initialized").exists())
        assertTrue(File(files, "static/index.html").exists())
        assertEquals("2", File(files, "static/.version").readText())

        waitUntil("the Go server's /server/ok") { logged("WAGO_DEBUG", "✅ Go 服务已启动") }
        assertNull(shadowOf(activity.webView).lastLoadedUrl)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(frontend, shadowOf(activity.webView).lastLoadedUrl)

        // the system bars are set through WindowInsetsControllerCompat
        val bars = WindowCompat.getInsetsController(activity.window, activity.window.decorView)
        assertTrue(bars.isAppearanceLightStatusBars && bars.isAppearanceLightNavigationBars)
    }
}
