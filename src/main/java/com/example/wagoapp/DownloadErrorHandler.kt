/*
 * Failure callback for a download: it closes the progress dialog and logs the error. It then shows
 * a new alert on the activity whose message is the error text, and its OK button only dismisses
 * it.
 */
package com.example.wagoapp

import android.app.AlertDialog
import android.util.Log

/**
 * 下载错误处理
 */
internal class DownloadErrorHandler(
    private val progressDialog: AlertDialog,
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(error: String) {
        progressDialog.dismiss()
        Log.e("WAGO_UPDATE", "Download failed: $error")
        AlertDialog.Builder(activity)
            .setTitle("下载失败")
            .setMessage(error)
            .setPositiveButton("确定", null)
            .show()
    }
}
