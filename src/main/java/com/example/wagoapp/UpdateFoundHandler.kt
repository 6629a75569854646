/*
 * Callback for a found update: it logs the new version name and code. It then asks the activity to
 * show its update dialog with the name, message and download URL, and passes along the manager
 * that ran the check.
 */
package com.example.wagoapp

import android.util.Log
import com.example.wagoapp.update.UpdateManager

/**
 * 更新找到处理
 */
internal class UpdateFoundHandler(
    private val activity: MainActivity,
    private val updateManager: UpdateManager
) : (Int, String, String, String) -> Unit {

    override fun invoke(versionCode: Int, versionName: String, downloadUrl: String, updateMessage: String) {
        Log.d("WAGO_UPDATE", "Update available: $versionName ($versionCode)")
        activity.showUpdateDialog(
            versionName,
            updateMessage,
            downloadUrl,
            updateManager
        )
    }
}
