/*
 * Tracks one WebSocket at a time, plus the WebView and URL it was opened with, all in static
 * fields. connect checks the URL against a host allowlist, records the URL and view, closes any
 * earlier socket and opens a new one on a shared OkHttp client. scheduleReconnectIfNeeded posts a
 * single retry five seconds out on the main Handler, and reconnect runs that retry unless
 * disconnect was called in the meantime. disconnect sets manualClose and clears the stored view,
 * after which the injectJs methods do nothing.
 */
package com.example.wagoapp;

import android.net.Uri;
import android.util.Log;

import data.LambdaRunnable;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * H5 实时通道的 Native 落地。
 * 供 WebView 的 JS 调用：
 *   connect(wsUrl)      → 拉起 WS
 *   disconnect()        → 主动断开
 * Native 收到事件后通过以下回调写回 WebView：
 *   window.__fnWaRtOpen()
 *   window.__fnWaRtMsg(text)
 *   window.__fnWaRtClose()
 */
public final class WaUserRealtimeManager {

    public static final WaUserRealtimeManager INSTANCE = new WaUserRealtimeManager();

    /**
     * 判断 WS URL 是否允许连接。
     * 只允许连向：
     *   - `127.0.0.1` / `10.0.2.2` / `localhost`
     *   - 指定根域或其子域
     */
    private boolean isAllowedWsUrl(String url) {
        // Any exception while parsing counts as a refusal.
        try {
            Uri uri = Uri.parse(StringsKt.trim(url).toString());
            String scheme = uri.getScheme();
            String s = scheme == null ? null : scheme.toLowerCase(java.util.Locale.ROOT);
            if (!"ws".equals(s) && !"wss".equals(s)) return false;
            String host = uri.getHost();
            if (host == null) return false;
            String h = host.toLowerCase(java.util.Locale.ROOT);
            // The suffix checks include the leading dot, so chat.alpha.example passes while
            // xalpha.example does not. In every case the scheme must be ws or wss.
            return h.equals("127.0.0.1")
                    || h.equals("10.0.2.2")
                    || h.equals("localhost")
                    || h.equals("alpha.example") || h.endsWith(".alpha.example")
                    || h.equals("beta.example") || h.endsWith(".beta.example");
        } catch (Exception e) { return false; }
    }

    /**
     * One client serves every connection made by connect and by reconnect.
     */
    private static final OkHttpClient client;

    static {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Pings every 25 seconds. A read timeout of 0 means none, so a quiet socket stays open.
        builder.pingInterval(25L, unit);
        builder.readTimeout(0L, unit);
        client = builder.build();
    }

    /**
     * Set by disconnect and cleared by connect. While it is set, scheduled and running reconnects
     * stop early.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean manualClose = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Pending reconnects are posted here so that they run on the main thread, where WebView calls
     * belong.
     */
    public static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    private static WebSocket webSocket;
    private static String lastUrl;
    private static android.webkit.WebView webViewRef;
    /**
     * Holds the one pending reconnect, so it can be removed from mainHandler before a new one is
     * queued.
     */
    private static Runnable reconnectRunnable;

    public static void runReconnect(android.webkit.WebView view, String url) {
        reconnect(view, url);
    }

    /** 脱敏日志用 */
    private String maskWsUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String token = uri.getQueryParameter("token");
            if (token == null || StringsKt.isBlank(token)) return url;
            // A 20-character token logs as its first 6 and last 4 characters joined by an
            // ellipsis. Tokens of 10 or fewer characters are fully hidden.
            String maskedToken = token.length() <= 10 ? "***" : (StringsKt.take(token, 6) + "..." + StringsKt.takeLast(token, 4));

            // The query is rebuilt one parameter at a time, so a repeated name keeps only its
            // first value in the logged URL.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if (Intrinsics.areEqual(name, "token")) {
                    builder.appendQueryParameter(name, maskedToken);
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            return builder.build().toString();
        } catch (Exception e) {
            return url;
        }
    }

    /** 把文本写回 WebView 的 JS：window.__fnWaRtMsg(text) */
    public final void injectJsMessage(String text) {
        // With no stored view, whether after disconnect or before any connect, the message is
        // dropped.
        android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        // The text is quoted by JSONObject.quote before it is placed into the script. The guard
        // skips the call if the page defines no handler, and try/catch keeps page errors inside
        // the page.
        String js = "try{window.__fnWaRtMsg&&window.__fnWaRtMsg(" + JSONObject.quote(text) + ")}catch(e){}";
        wv.evaluateJavascript(js, null);
    }

    final void injectJsOpen() {
        android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        String js = "try{window.__fnWaRtOpen&&window.__fnWaRtOpen()}catch(e){}";
        wv.evaluateJavascript(js, null);
    }

    final void injectJsClose() {
        android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        String js = "try{window.__fnWaRtClose&&window.__fnWaRtClose()}catch(e){}";
        wv.evaluateJavascript(js, null);
    }

    private WaUserRealtimeManager() {}

    private void disconnectInternal() {
        try {
            if (webSocket != null) {
                // Code 1000 is the WebSocket normal-closure status. Errors from close are ignored,
                // and the reference is cleared either way.
                webSocket.close(1000, "client disconnect");
            }
        } catch (Exception ignore) {
        }
        webSocket = null;
    }

    private void cancelReconnect() {
        if (reconnectRunnable != null) {
            mainHandler.removeCallbacks(reconnectRunnable);
        }
        reconnectRunnable = null;
    }

    final void scheduleReconnectIfNeeded() {
        // Returns without scheduling after a manual disconnect, or when no URL or view is stored.
        if (manualClose.get()) return;
        final String url = lastUrl;
        if (url == null) return;
        final android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        // Cancelling first keeps at most one reconnect pending.
        cancelReconnect();
        reconnectRunnable = new LambdaRunnable(wv, 5, url);
        mainHandler.postDelayed(reconnectRunnable, 5000);
    }

    private static void reconnect(android.webkit.WebView wv, String url) {
        Intrinsics.checkNotNullParameter(wv, "wv");
        Intrinsics.checkNotNullParameter(url, "url");
        // This is cleared first because the pending runnable is the one now running. The checks
        // below catch a disconnect made during the five-second wait.
        reconnectRunnable = null;
        if (manualClose.get()) return;
        if (webViewRef == null) return;
        Log.d("WaRealtime", "Reconnecting WebSocket\u2026");
        INSTANCE.connect(wv, url);
    }

    public final boolean connect(android.webkit.WebView webView, String url) {
        Intrinsics.checkNotNullParameter(webView, "webView");
        Intrinsics.checkNotNullParameter(url, "url");

        // A rejected URL returns false before any stored state or the current socket is touched.
        if (!isAllowedWsUrl(url)) {
            Log.e("WaRealtime", "Rejected WS URL (host not allowed): " + maskWsUrl(url));
            return false;
        }
        Log.i("WaRealtime", "Connect requested: " + maskWsUrl(url));
        // Clearing manualClose turns reconnect scheduling back on after an earlier disconnect.
        manualClose.set(false);
        lastUrl = url;
        webViewRef = webView;

        // The old socket is closed before the new one is opened, so only the newest socket is
        // referenced.
        disconnectInternal();

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();

        // okhttp adds the WebSocket handshake headers and enqueues the upgrade call itself.
        WebSocket ws = client.newWebSocket(request, new listeners.RealtimeListener());

        webSocket = ws;
        // true means only that the request was queued, not that the handshake succeeded.
        return true;
    }

    public final void disconnect() {
        Log.i("WaRealtime", "Disconnect requested by JS");
        // manualClose is set before anything is closed, so a reconnect that is already scheduled
        // sees it and stops.
        manualClose.set(true);
        cancelReconnect();
        disconnectInternal();
        // Clearing the view and URL makes later injectJs calls and reconnect attempts return
        // early.
        webViewRef = null;
        lastUrl = null;
    }
}
