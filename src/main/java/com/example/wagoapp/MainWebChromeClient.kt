package com.example.wagoapp

import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * 主 WebChromeClient
 * 负责处理 WebView 的控制台消息和权限请求
 */
class MainWebChromeClient : WebChromeClient() {
    
    @Suppress("DEPRECATION")
    override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
        message?.let {
            val msg = it.message()
            val sourceId = it.sourceId()
            val lineNumber = it.lineNumber()
            it.messageLevel()
            
            // 格式化日志消息
            val formattedMsg = if (sourceId.isNotEmpty()) {
                "[$sourceId:$lineNumber] $msg"
            } else {
                // With no source id the message is logged bare, e.g. "ready" instead of
                // "[app.js:12] ready".
                msg
            }
            
            // 判断是否是 TG 任务 / TG Intent 相关日志
            val isTgUserLog = msg.contains("[TG任务]") || 
                               msg.contains("TG任务") ||
                               msg.contains("TG自助发送") ||
                               msg.contains("TG任务领取") ||
                               msg.contains("requestTask")
            val isTgIntentLog = msg.contains("TG_INTENT") || 
                                 msg.contains("Telegram Intent") ||
                                 msg.contains("openTelegramIntent") ||
                                 msg.contains("isTelegramInstalled")
            
            // 使用不同的标签便于过滤
            val logTag = when {
                // Task keywords are checked first, so a message that matches both groups, such as
                // one containing requestTask and TG_INTENT, is tagged TG_TASK.
                isTgUserLog -> "TG_TASK"
                isTgIntentLog -> "TG_INTENT"
                else -> "WebViewConsole"
            }
            
            // 使用 Log.e 确保在 logcat 中突出显示
            Log.e(logTag, formattedMsg)
            
            // 对于 TG 任务 / Intent 相关日志，同时通过 WAGO_DEBUG 转发
            if (isTgUserLog || isTgIntentLog) {
                Log.d("WAGO_DEBUG", "[前端日志] $formattedMsg")
            }
        }
        // Returning true marks the message as handled, so WebView does not log it again by itself;
        // a null message is also reported as handled.
        return true
    }
    
    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null) return
        // 仅向应用本地页面（静态文件或本机服务）授予权限请求
        if (isLocalOrigin(request.origin)) {
            // This grants the full resource list the page asked for, not a subset.
            request.grant(request.resources)
        } else {
            Log.w("WAGO_DEBUG", "Permission request denied for origin: ${request.origin}")
            request.deny()
        }
    }
    
    private fun isLocalOrigin(origin: Uri?): Boolean {
        if (origin == null) return false
        val scheme = origin.scheme?.lowercase()
        return scheme == "file" ||
            ((scheme == "http" || scheme == "https") && origin.host == "127.0.0.1")
    }
}
