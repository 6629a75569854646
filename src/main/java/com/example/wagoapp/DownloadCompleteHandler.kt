/*
 * Completion callback for a download: it closes the progress dialog and logs the APK's absolute
 * path, and does not open the file.
 */
package com.example.wagoapp

import android.app.AlertDialog
import android.util.Log
import java.io.File

/**
 * 下载完成处理
 */
internal class DownloadCompleteHandler(
    private val progressDialog: AlertDialog
) : (File) -> Unit {
    override fun invoke(apkFile: File) {
        progressDialog.dismiss()
        Log.d("WAGO_UPDATE", "Download completed: ${apkFile.absolutePath}")
    }
}
