package com.example.wagoapp

import android.util.Log
import android.webkit.JavascriptInterface

/**
 * JavaScript 接口类，用于 Telegram 相关调用
 * 将 JavaScript 调用暴露给 WebView 页面
 * 供网页中的JS调用Android原生能力
 */
class TelegramJsBridge(private val activity: MainActivity) {
    
    /**
     * 检查Telegram客户端是否已安装
     * JavaScript-interface calls run on a WebView background thread, not the main thread.
     * @return true 已安装，false 未安装
     */
    @JavascriptInterface
    fun isTelegramInstalled(): Boolean {
        // WebView 中检查 Telegram 是否安装
        val result = isTelegramInstalled(activity)
        Log.d("TG_INTENT", "🔍 [JS调用] isTelegramInstalled: $result")
        
        return result
    }
    
    /**
     * 打开Telegram Intent
     * entityId is only logged and is not passed on.
     * @param intentUrl 主URL
     * @param message 消息内容
     * @param entityId 实体标识（仅写入日志）
     * @param intentUrlAlt 备用URL
     */
    @JavascriptInterface
    fun openTelegramIntent(intentUrl: String, message: String, entityId: String?, intentUrlAlt: String?) {
        // 调试：记录参数值
        android.util.Log.d("TG_INTENT", "🔍 [JS调用] openTelegramIntent: intentUrl=$intentUrl, intentUrlAlt=$intentUrlAlt, entity=$entityId")
        
        // The intent is started on the UI thread. The JavaScript caller returns at once and never
        // learns the outcome.
        activity.runOnUiThread {
            if (openTelegramIntent(
                activity,
                intentUrl,
                message,
                intentUrlAlt
            )) {
                android.util.Log.d("TG_INTENT", "✅ [JS调用] 已打开 Telegram Intent")
            } else {
                android.util.Log.e("TG_INTENT", "❌ [JS调用] 打开 Telegram Intent 失败")
            }
        }
    }
}
