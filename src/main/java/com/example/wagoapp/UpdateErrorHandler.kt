/*
 * Callback for a failed update check: it only logs a warning and shows nothing to the user.
 */
package com.example.wagoapp

import android.util.Log

/**
 * 更新错误处理
 */
internal object UpdateErrorHandler : (String) -> Unit {
    override fun invoke(error: String) {
        Log.w("WAGO_UPDATE", "Update check failed: $error")
    }
}
