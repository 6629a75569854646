/*
 * Suspending update check that passes the found, no-update and error callbacks to the manager's
 * checkUpdate.
 */
package com.example.wagoapp

import com.example.wagoapp.update.UpdateManager

/**
 * 更新检查任务
 */
internal class UpdateCheckTask(
    private val activity: MainActivity,
    private val updateManager: UpdateManager
) {
    suspend fun run() {
        updateManager.checkUpdate(
            UpdateFoundHandler(activity, updateManager),
            NoUpdateHandler,
            UpdateErrorHandler
        )
    }
}
