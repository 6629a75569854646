package com.example.wagoapp

import android.util.Log
import android.webkit.JavascriptInterface

import l3.e_2

/**
 * Telegram JavaScript桥接接口
 * 供网页中的JS调用Android原生能力
 */
class TelegramJsBridge(private val activity: MainActivity) {
    
    /**
     * 检查Telegram客户端是否已安装
     * @return true 已安装，false 未安装
     */
    @JavascriptInterface
    fun isTelegramInstalled(): Boolean {
        val installed = e_2.q(activity)
        Log.d("TG_INTENT", "🔍 [JS调用] isTelegramInstalled: $installed")
        return installed
    }
    
    /**
     * 打开Telegram Intent
     * @param intentUrl 主URL
     * @param message 消息内容
     * @param entity 实体标识（仅写入日志）
     * @param intentUrlAlt 备用URL
     */
    @JavascriptInterface
    fun openTelegramIntent(intentUrl: String, message: String, entity: String?, intentUrlAlt: String?) {
        Log.d("TG_INTENT", "🔍 [JS调用] openTelegramIntent: intentUrl=$intentUrl, intentUrlAlt=$intentUrlAlt, entity=$entity")
        
        // 在UI线程执行Intent操作
        activity.runOnUiThread {
            val success = e_2.u(activity, intentUrl, message, intentUrlAlt)
            if (success) {
                Log.d("TG_INTENT", "✅ [JS调用] 已打开 Telegram Intent")
            } else {
                Log.e("TG_INTENT", "❌ [JS调用] 打开 Telegram Intent 失败")
            }
        }
    }
}
