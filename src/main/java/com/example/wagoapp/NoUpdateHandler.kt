/*
 * Callback for when no update exists: it only writes a debug log.
 */
package com.example.wagoapp

import android.util.Log

/**
 * 无更新处理
 */
internal object NoUpdateHandler : () -> Unit {
    override fun invoke() {
        Log.d("WAGO_UPDATE", "No update available")
    }
}
