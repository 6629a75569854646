/*
 * Tests Telegram link handling through the bridges the activity registers on its WebView.
 * Robolectric's package manager decides what is installed and what resolves, and the shadow
 * application's queue of started activities records each intent.
 */
package com.example.wagoapp

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TelegramTest {
    private val activity = startApp()
    private val started = shadowOf(activity.application)

    private fun openSocial(channel: String, link: String): Boolean {
        val bridge = shadowOf(activity.webView).getJavascriptInterface("AndroidTelegram")
        // The interface is found by method name and its (String, String) signature and invoked
        // reflectively, and the result is cast to Boolean.
        return bridge.javaClass.getMethod("openSocial", String::class.java, String::class.java).invoke(bridge, channel, link) as Boolean
    }

    private fun installTelegram() =
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "org.telegram.messenger" })

    @Test
    fun openSocialViewsTheLinkInTelegramWhenInstalled() {
        // Without the client installed the intent carries no package, so any handler may take it.
        assertTrue(openSocial("telegram", "https://t.me/x"))
        val intent = started.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://t.me/x", intent.dataString)
        assertNull(intent.`package`)

        installTelegram()
        assertTrue(openSocial("telegram", "https://t.me/x"))
        assertEquals("org.telegram.messenger", started.nextStartedActivity.`package`)

        // A blank link returns false and starts nothing.
        assertFalse(openSocial("telegram", " "))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun openTelegramIntentFallsBackToTheAlternativeUrl() {
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the tg URL fails and only the registered alternative
        // opens.
        started.checkActivities(true)
        val alt = "https://t.me/share/url?text=hi"
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(alt)), ResolveInfo())
        val bridge = shadowOf(activity.webView).getJavascriptInterface("TelegramJsBridge") as TelegramJsBridge
        // The message travels as EXTRA_TEXT on whichever URL opens.
        bridge.openTelegramIntent("tg://msg?text=hi", "hi", "entity-1", alt)
        val intent = started.nextStartedActivity
        assertEquals(alt, intent.dataString)
        assertEquals("hi", intent.getStringExtra(Intent.EXTRA_TEXT))

        // Neither URL resolves, so the call returns false and starts nothing.
        assertFalse(openTelegramIntent(activity, "tg://msg?text=hi", "hi", "tg://other"))
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun isTelegramInstalledAsThePackageManagerSays() {
        val bridge = shadowOf(activity.webView).getJavascriptInterface("TelegramJsBridge") as TelegramJsBridge
        assertFalse(bridge.isTelegramInstalled())
        installTelegram()
        assertTrue(bridge.isTelegramInstalled())
    }
}
