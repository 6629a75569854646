/*
 * Progress callback that rewrites the progress dialog's message with the whole-number percentage
 * done.
 */
package com.example.wagoapp

import android.app.AlertDialog

/**
 * 下载进度处理
 */
internal class DownloadProgressHandler(
    private val progressDialog: AlertDialog
) : (Long, Long) -> Unit {
    override fun invoke(downloaded: Long, total: Long) {
        // The multiplication comes before the division, so integer division keeps the percentage:
        // 512 of 2048 bytes gives 51200/2048 = 25, and a zero or unknown total shows 0%.
        val progress = if (total > 0) ((downloaded * 100) / total).toInt() else 0
        progressDialog.setMessage("下载进度: $progress%")
    }
}
