/*
 * Bridges a WebView's JavaScript console into Logcat and decides page permission requests. Console
 * lines are tagged by keyword matching on the message text, and the first two categories are also
 * copied to a shared WAGO_DEBUG tag. Permission requests are granted in full only for file pages
 * or pages served from 127.0.0.1.
 */
package com.example.wagoapp

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient

/**
 * 自定义 WebChromeClient
 * 处理控制台消息、权限请求等
 */
class WebViewChromeClient : WebChromeClient() {
    
    /**
     * 拦截控制台日志，桥接到 Logcat
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // A null message is ignored, but true is still returned, so WebView's own console logging
        // is suppressed in every case.
        if (consoleMessage != null) {
            val message = consoleMessage.message()
            val sourceId = consoleMessage.sourceId()
            val lineNumber = consoleMessage.lineNumber()
            val level = consoleMessage.messageLevel()
            
            // 格式化日志消息
            val formattedMessage = if (sourceId.isNotEmpty()) {
                "[$sourceId:$lineNumber] $message"
            } else {
                message
            }
            
            // 根据消息内容判断是否为TG相关
            val isTgTask = message.contains("[TG任务]") ||
                    message.contains("TG任务") ||
                    message.contains("TG自助发送") ||
                    message.contains("TG任务领取") ||
                    message.contains("requestTask")
            
            val isTgIntent = message.contains("TG_INTENT") ||
                    message.contains("Telegram Intent") ||
                    message.contains("openTelegramIntent") ||
                    message.contains("isTelegramInstalled")
            
            @Suppress("DEPRECATION")
            when {
                // Task keywords are tested before intent keywords, so a message containing both,
                // such as one with requestTask and isTelegramInstalled, is logged under TG_TASK
                // only.
                isTgTask -> {
                    Log.e("TG_TASK", formattedMessage)
                    // 同时输出到统一日志段
                    Log.d("WAGO_DEBUG", "[前端日志] $formattedMessage")
                }
                isTgIntent -> {
                    Log.e("TG_INTENT", formattedMessage)
                    // 同时输出到统一日志段
                    Log.d("WAGO_DEBUG", "[前端日志] $formattedMessage")
                }
                else -> {
                    // 其他日志使用普通标签
                    Log.e("WebViewConsole", formattedMessage)
                }
            }
        }
        return true
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onPermissionRequest(request: PermissionRequest?) {
        // 仅向应用本地页面（静态文件或本机服务）授予请求的全部权限，其余拒绝
        if (request == null) return
        val scheme = request.origin?.scheme?.lowercase()
        if (scheme == "file" || ((scheme == "http" || scheme == "https") && request.origin.host == "127.0.0.1")) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }
}
