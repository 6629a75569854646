/*
 * Takes WebSocket connect and disconnect calls from page JavaScript and hands them to the realtime
 * manager singleton on the UI thread. The JavaScript methods only post work with runOnUiThread.
 * The static helpers then trim the URL and call the manager with this bridge's WebView.
 */
package com.example.wagoapp;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import data.LambdaRunnable;

import kotlin.text.StringsKt;

/**
 * H5 实时通道的 Native 落地。
 * 暴露给 WebView 的 JS：
 *   connect(wsUrl)      → 拉起 WS
 *   disconnect()        → 主动断开
 * Native 收到事件后通过以下回调写回 WebView：
 *   window.__fnWaRtOpen()
 *   window.__fnWaRtMsg(text)
 *   window.__fnWaRtClose()
 *
 * 都在主线程执行。
 */
public final class WaRealtimeBridge {

    private final MainActivity activity;
    private final WebView webView;

    public WaRealtimeBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    public static void disconnectOnUi() {
        disconnectManager();
    }

    public static void connectOnUi(WaRealtimeBridge bridge, String wsUrl) {
        connectTrimmed(bridge, wsUrl);
    }

    /**
     * Trimming here matters because the manager stores the URL and connects to it as given,
     * trimming only for its host check.
     */
    private static void connectTrimmed(WaRealtimeBridge bridge, String wsUrl) {
        WaUserRealtimeManager.INSTANCE.connect(bridge.webView, StringsKt.trim(wsUrl).toString());
    }

    private static void disconnectManager() {
        WaUserRealtimeManager.INSTANCE.disconnect();
    }

    @JavascriptInterface
    public void connect(final String wsUrl) {
        activity.runOnUiThread(new LambdaRunnable(this, 4, wsUrl));
    }

    @JavascriptInterface
    public void disconnect() {
        activity.runOnUiThread(new ActionRunnable(1));
    }
}
