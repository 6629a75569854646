/*
 * Opens links through ACTION_VIEW intents and routes them to the Telegram client when it is
 * present. isTelegramInstalled asks the package manager by package name. TelegramIntents.open uses
 * that check to pin a "telegram" channel link to the client. openTelegramIntent tries a primary
 * URL and then an alternative one. Both openers catch ActivityNotFoundException and return false,
 * so callers only ever get a Boolean back.
 */
package com.example.wagoapp

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log

// Telegram 客户端包名
private const val TELEGRAM_PACKAGE = "org.telegram.messenger"

/**
 * 检查 Telegram 客户端是否已安装
 */
fun isTelegramInstalled(context: Context): Boolean {
    // The package manager reports a missing package only by throwing NameNotFoundException, and
    // flags 0 asks for no extra package details.
    return try {
        context.packageManager.getPackageInfo(TELEGRAM_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * 以 ACTION_VIEW 打开 intentUrl（message 作为 EXTRA_TEXT）；没有应用能打开时改用 intentUrlAlt
 * @return 是否已打开
 */
fun openTelegramIntent(activity: Activity, intentUrl: String, message: String, intentUrlAlt: String?): Boolean {
    // listOfNotNull drops a null alternative, and takeIf turns a blank one into null, so with
    // intentUrlAlt " " only intentUrl is tried; the first URL that some activity accepts wins and
    // stops the loop.
    for (url in listOfNotNull(intentUrl, intentUrlAlt?.takeIf { it.isNotBlank() })) {
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TEXT, message))
            Log.d("TG_INTENT", "✅ 已打开: $url")
            return true
        } catch (e: ActivityNotFoundException) {
            Log.w("TG_INTENT", "⚠️ 没有应用能打开: $url")
        }
    }
    // Reached only when every candidate URL threw ActivityNotFoundException.
    return false
}

object TelegramIntents {
    /**
     * 以 ACTION_VIEW 打开社交渠道链接；channel 为 "telegram" 且已安装时交给 Telegram 客户端
     * @return 是否已打开，空链接为 false
     */
    fun open(activity: Activity, channel: String?, link: String?): Boolean {
        if (link.isNullOrBlank()) return false
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // Any other channel, or an uninstalled client, leaves the intent open to whichever app
        // handles the link, such as a browser.
        if (channel == "telegram" && isTelegramInstalled(activity)) {
            intent.setPackage(TELEGRAM_PACKAGE)
        }
        return try {
            activity.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Log.e("TG_INTENT", "❌ 没有应用能打开: $link")
            false
        }
    }
}
