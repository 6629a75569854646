/*
 * Checks a backend for a newer app version, downloads the package through the system
 * DownloadManager and hands the downloaded file to the package installer. checkUpdate runs the
 * check on the IO dispatcher and reports through callbacks, and checkForUpdate folds those
 * callbacks into a single UpdateResult. downloadAndInstall enqueues the download and registers a
 * DownloadCompleteReceiver built with the download id, this manager and the success and error
 * callbacks. The version getters read the installed package's own info and fall back to fixed
 * values on failure.
 */
package com.example.wagoapp.update

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Log

import androidx.core.content.FileProvider

import app.update.CheckUpdateLambda
import app.update.DownloadCompleteReceiver

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import java.io.File

/**
 * 应用内版本更新管理器
 * 
 * 功能：
 * 1. 检查最新版本
 * 2. 下载更新包
 * 3. 安装新版本
 */
class UpdateManager(@JvmField val context: Context) {
    
    companion object {
        private const val TAG = "UpdateManager"
        // 更新检查URL - 后端API地址（系统属性 update.check.url 可改指本机）
        const val UPDATE_CHECK_URL = "https://update-api.example/v1/app/check-update"
        // 下载目录
        private const val DOWNLOAD_DIR = "WAGO_Updates"
    }
    
    /**
     * 检查更新
     * @param onUpdateAvailable 回调：有更新可用
     * @param onNoUpdate 回调：无更新
     * @param onError 回调：检查失败
     */
    suspend fun checkUpdate(
        onUpdateAvailable: (Int, String, String, String) -> Unit,
        onNoUpdate: () -> Unit,
        onError: (String) -> Unit
    ) {
        // CheckUpdateLambda is cast to a suspend block on CoroutineScope so withContext can run it
        // on Dispatchers.IO, and checkUpdate returns only after that block completes.
        @Suppress("UNCHECKED_CAST")
        val check = CheckUpdateLambda(this, onError, onUpdateAvailable, onNoUpdate, null) as suspend CoroutineScope.() -> Unit
        withContext(Dispatchers.IO, check)
    }

    /**
     * 检查更新，结果在调用方的线程返回
     */
    suspend fun checkForUpdate(): UpdateResult {
        // Starts as NoUpdate, which is also what is returned when onNoUpdate fires or no callback
        // has set it by the time checkUpdate returns; the version code argument is dropped.
        var result: UpdateResult = UpdateResult.NoUpdate
        checkUpdate(
            onUpdateAvailable = { _, versionName, downloadUrl, updateMessage ->
                result = UpdateResult.UpdateAvailable(versionName, updateMessage, downloadUrl)
            },
            onNoUpdate = {},
            onError = { error -> result = UpdateResult.Error(error) }
        )
        return result
    }
    
    /**
     * 下载并安装更新
     * @param downloadUrl 下载地址
     * @param onProgress 进度回调
     * @param onSuccess 成功回调
     * @param onError 失败回调
     */
    fun downloadAndInstall(
        downloadUrl: String,
        onProgress: ((Long, Long) -> Unit)? = null,
        onSuccess: ((File) -> Unit)? = null,
        onError: ((String) -> Unit)? = null
    ) {
        try {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            
            // Every download uses the fixed name WAGO_Update.apk in the public Downloads folder.
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle("正在下载更新")
                .setDescription("WAGO应用更新")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "WAGO_Update.apk"
                )
                .setAllowedOverMetered(true) // 允许流量下载
                .setAllowedOverRoaming(true)
            
            val downloadId = downloadManager.enqueue(request)
            Log.d(TAG, "Download started: $downloadId")
            
            // 注册下载完成监听器
            val receiver = DownloadCompleteReceiver(downloadId, downloadManager, onSuccess, this, onError)
            context.registerReceiver(receiver, android.content.IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            
        } catch (e: Exception) {
            // Any exception here, such as an unparsable URL or an unavailable service, is reported
            // through onError with its message appended; if onError is null it is only logged.
            Log.e(TAG, "Download error", e)
            onError?.invoke("下载失败: ${e.message}")
        }
    }
    
    /**
     * 安装APK
     */
    fun installApk(apkFile: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            
            // The authority must be the package name plus .fileprovider, matching a provider
            // declared for the app, or getUriForFile throws and the failure is only logged.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )
            
            // The read grant lets the installer open the content URI, and NEW_TASK is needed
            // because context need not be an Activity.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            
            context.startActivity(intent)
            Log.d(TAG, "Install intent started")
            
        } catch (e: Exception) {
            Log.e(TAG, "Install error", e)
        }
    }
    
    fun getCurrentVersionCode(): Int {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            
            // longVersionCode is truncated to Int, so only its low 32 bits survive: 0x100000005
            // becomes 5; any lookup failure returns 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.versionCode
            }
        } catch (e: Exception) {
            Log.e(TAG, "Get version code error", e)
            0
        }
    }
    
    fun getCurrentVersionName(): String {
        return try {
            val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            // A null versionName and a failed lookup both produce 1.0.
            packageInfo.versionName ?: "1.0"
        } catch (e: Exception) {
            Log.e(TAG, "Get version name error", e)
            "1.0"
        }
    }
}
