package com.example.wagoapp;

import android.net.Uri;
import android.util.Log;

import data.LambdaRunnable;

import text.StringSlices;

import http.Client;
import http.ClientBuilder;
import http.Headers;
import http.HttpUrl;
import http.Protocol;
import http.RequestBuilder;
import http.WebSocket;

import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import platform.Platform;

import websocket.RealtimeSocket;

import format.JsStrings;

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
        // Any parse failure counts as disallowed. Only ws and wss pass, compared
        // case-insensitively. A host must match exactly or end with a dot-prefixed root, so
        // "xalpha.example" is rejected.
        try {
            Uri uri = Uri.parse(text.StringUtils.trim(url).toString());
            String scheme = uri.getScheme();
            String s = scheme == null ? null : scheme.toLowerCase(java.util.Locale.ROOT);
            if (!"ws".equals(s) && !"wss".equals(s)) return false;
            String host = uri.getHost();
            if (host == null) return false;
            String h = host.toLowerCase(java.util.Locale.ROOT);
            return h.equals("127.0.0.1")
                    || h.equals("10.0.2.2")
                    || h.equals("localhost")
                    || h.equals("alpha.example") || h.endsWith(".alpha.example")
                    || h.equals("beta.example") || h.endsWith(".beta.example");
        } catch (Exception e) { return false; }
    }

    private static final Client client;

    static {
        ClientBuilder builder = new ClientBuilder();
        TimeUnit unit = TimeUnit.SECONDS;
        // Pings every 25 seconds. The timeout is 0 seconds; checkDuration converts both values to
        // milliseconds.
        builder.pingIntervalMillis = httputil.Durations.checkDuration("interval", 25L, unit);
        builder.timeoutMillis = httputil.Durations.checkDuration("timeout", 0L, unit);
        client = new Client(builder);
    }

    /**
     * Set by disconnect() and cleared by connect(). While it is set, no reconnect is scheduled or
     * run.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean manualClose = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Reconnect callbacks run on the main looper, the same thread the bridge posts connect and
     * disconnect to.
     */
    public static final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());

    /**
     * The static state below is expected to be read and written from the main thread.
     */
    private static WebSocket webSocket;
    private static String lastUrl;
    private static android.webkit.WebView webViewRef;
    private static Runnable reconnectRunnable;

    public static void runReconnect(android.webkit.WebView view, String url) {
        scheduleReconnectIfNeeded$lambda$0(view, url);
    }

    /** 脱敏日志用 */
    private String maskWsUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            String token = uri.getQueryParameter("token");
            if (token == null || text.StringUtils.isBlank(token)) return url;
            // Tokens of 10 characters or fewer become "***". Longer ones keep their first 6
            // characters, then "...", then a slice from the end.
            String maskedToken = token.length() <= 10 ? "***" : (StringSlices.take(token, 6) + "..." + StringSlices.takeEnd(token));

            // Rebuilds the query in the original name order and replaces only the token value. A
            // repeated parameter name keeps only its first value.
            Uri.Builder builder = uri.buildUpon().clearQuery();
            for (String name : uri.getQueryParameterNames()) {
                if (runtime.Checks.areEqual(name, "token")) {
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
        // Does nothing after disconnect(), because disconnect() clears webViewRef.
        android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        // The text is quoted by JsStrings.quote before it is placed into the script. The guard
        // skips the call if the page defines no handler, and try/catch keeps page errors inside
        // the page.
        String js = "try{window.__fnWaRtMsg&&window.__fnWaRtMsg(" + JsStrings.quote(text) + ")}catch(e){}";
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

    /**
     * Closes with code 1000 and ignores any close error. The field is cleared either way.
     */
    private void disconnectInternal() {
        try {
            if (webSocket != null) {
                ((RealtimeSocket) webSocket).close("client disconnect", 1000);
            }
        } catch (Exception ignore) {
        }
        webSocket = null;
    }

    /**
     * Removes any pending reconnect so that at most one stays queued.
     */
    private void cancelReconnect() {
        if (reconnectRunnable != null) {
            mainHandler.removeCallbacks(reconnectRunnable);
        }
        reconnectRunnable = null;
    }

    /**
     * Only applies after connect() and before disconnect(): manualClose must be clear and lastUrl
     * and webViewRef must be set. The retry fires after 5 seconds.
     */
    final void scheduleReconnectIfNeeded() {
        if (manualClose.get()) return;
        final String url = lastUrl;
        if (url == null) return;
        final android.webkit.WebView wv = webViewRef;
        if (wv == null) return;
        cancelReconnect();
        reconnectRunnable = new LambdaRunnable(wv, 5, url);
        mainHandler.postDelayed(reconnectRunnable, 5000);
    }

    private static void scheduleReconnectIfNeeded$lambda$0(android.webkit.WebView wv, String url) {
        runtime.Checks.paramNotNull(wv, "$wv");
        runtime.Checks.paramNotNull(url, "$url");
        // Cleared first so a later schedule starts fresh. State is checked again because
        // disconnect() may have run during the 5-second wait.
        reconnectRunnable = null;
        if (manualClose.get()) return;
        if (webViewRef == null) return;
        Log.d("WaRealtime", "Reconnecting WebSocket\u2026");
        // Uses the view and URL captured when the reconnect was scheduled, not the current fields.
        INSTANCE.connect(wv, url);
    }

    public final boolean connect(android.webkit.WebView webView, String url) {
        runtime.Checks.paramNotNull(webView, "webView");
        runtime.Checks.paramNotNull(url, "url");

        // A rejected URL leaves the stored state and any open socket untouched.
        if (!isAllowedWsUrl(url)) {
            Log.e("WaRealtime", "Rejected WS URL (host not allowed): " + maskWsUrl(url));
            return false;
        }
        Log.i("WaRealtime", "Connect requested: " + maskWsUrl(url));
        // Clearing manualClose lets closes of the new socket schedule reconnects again.
        manualClose.set(false);
        lastUrl = url;
        webViewRef = webView;

        // Any previous socket is closed before the new one is created, so webSocket holds at most
        // one.
        disconnectInternal();

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.url(url);
        androidx.appcompat.widget.w_2 request = requestBuilder.build();

        Client client2 = client;
        listeners.RealtimeListener listenerFactory = new listeners.RealtimeListener();
        RealtimeSocket ws = new RealtimeSocket(concurrent.TaskRunner.INSTANCE, request, listenerFactory, new java.util.Random(), client2.pingIntervalMillis, client2.minCompressSize);

        // The given request must not set this header itself; the upgrade request adds it below.
        if (((Headers) ws.request.d).get("Sec-WebSocket-Extensions") != null) {
            ws.fail(new ProtocolException("Request header not permitted: 'Sec-WebSocket-Extensions'"));
        } else {
            ClientBuilder webSocketClient = new ClientBuilder(client2);
            webSocketClient.eventListenerFactory = new events.ListenerFactory(listeners.RealtimeListener.SHARED);
            List protocols = RealtimeSocket.PROTOCOLS;
            runtime.Checks.paramNotNull(protocols, "protocols");
            List<Protocol> copy = new ArrayList<>((Collection) protocols);

            // The protocol list must include h2_prior_knowledge or http/1.1. h2_prior_knowledge
            // must be the only entry. http/1.0 and null are rejected, and SPDY_3 is dropped.
            boolean containsH2 = copy.contains(Protocol.H2_PRIOR_KNOWLEDGE) || copy.contains(Protocol.HTTP_1_1);
            if (!containsH2) {
                throw new IllegalArgumentException("protocols must contain h2_prior_knowledge or http/1.1: " + copy);
            } else if (!copy.contains(Protocol.H2_PRIOR_KNOWLEDGE) || copy.size() <= 1) {
                if (copy.contains(Protocol.HTTP_1_0)) {
                    throw new IllegalArgumentException("protocols must not contain http/1.0: " + copy);
                } else if (copy.contains(null)) {
                    throw new IllegalArgumentException("protocols must not contain null");
                } else {
                    copy.remove(Protocol.SPDY_3);
                    // A changed protocol list discards the route database copied from the base
                    // client.
                    if (!runtime.Checks.areEqual(copy, webSocketClient.protocols)) {
                        webSocketClient.routeDatabase = null;
                    }
                    List protocolsCopy = java.util.Collections.unmodifiableList(copy);
                    runtime.Checks.valueNotNull(protocolsCopy, "unmodifiableList(protocolsCopy)");
                    webSocketClient.protocols = protocolsCopy;

                    Client wsClient = new Client(webSocketClient);

                    androidx.appcompat.widget.w_2 r = ws.request;
                    r.getClass();
                    RequestBuilder r2 = new RequestBuilder(r);
                    // WebSocket handshake headers. The key comes from this socket, and the version
                    // is fixed at 13.
                    r2.header("Upgrade", "websocket");
                    r2.header("Connection", "Upgrade");
                    r2.header("Sec-WebSocket-Key", ws.key);
                    r2.header("Sec-WebSocket-Version", "13");
                    r2.header("Sec-WebSocket-Extensions", "permessage-deflate");
                    androidx.appcompat.widget.w_2 upgradeRequest = r2.build();

                    // The third argument marks this as a WebSocket call, which is checked below
                    // when the call is enqueued.
                    connection.RealCall okCall = new connection.RealCall(wsClient, upgradeRequest, true);
                    ws.call = okCall;

                    websocket.UpgradeCallback listener = new websocket.UpgradeCallback(ws, upgradeRequest);
                    // A call can be enqueued only once; a second attempt throws.
                    if (!okCall.executed.compareAndSet(false, true)) {
                        throw new IllegalStateException("Already Executed");
                    } else {
                        Platform platform = Platform.current;
                        okCall.callStackTrace = Platform.current.captureStackTrace();
                        okCall.eventListener.getClass();
                        runtime.CallDispatcher dispatcher = okCall.client.dispatcher;
                        connection.AsyncCall asyncCall = new connection.AsyncCall(okCall, listener);
                        dispatcher.getClass();
                        // Enqueues under the dispatcher lock. WebSocket calls skip sharing the
                        // per-host call count.
                        synchronized (dispatcher) {
                            ((java.util.ArrayDeque) dispatcher.readyCalls).add(asyncCall);
                            if (!okCall.forWebSocket) {
                                connection.AsyncCall existingCall = dispatcher.findCallForHost(((HttpUrl) okCall.originalRequest.b).host);
                                if (existingCall != null) {
                                    asyncCall.callsPerHost = existingCall.callsPerHost;
                                }
                            }
                        }
                        // Ready calls are started outside the lock.
                        dispatcher.promoteAndExecute();
                    }
                }
            } else {
                throw new IllegalArgumentException("protocols containing h2_prior_knowledge cannot use other protocols: " + copy);
            }
        }

        // true means the URL passed the allow-list. The handshake itself runs asynchronously after
        // enqueueing.
        webSocket = ws;
        return true;
    }

    /**
     * manualClose is set before closing so any later scheduleReconnectIfNeeded returns early.
     * References are cleared last, so injected JS and pending reconnects become no-ops.
     */
    public final void disconnect() {
        Log.i("WaRealtime", "Disconnect requested by JS");
        manualClose.set(true);
        cancelReconnect();
        disconnectInternal();
        webViewRef = null;
        lastUrl = null;
    }
}
