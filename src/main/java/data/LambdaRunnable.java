/*
 * Runs one of two posted actions, chosen by kind, with target cast to the type that action needs.
 */
package data;

import android.webkit.WebView;

import com.example.wagoapp.WaRealtimeBridge;
import com.example.wagoapp.WaUserRealtimeManager;

/**
 * The realtime channel's posted lambdas: kind 4 connects the bridge on the UI thread, kind 5 runs a
 * scheduled reconnect of the view to the URL.
 */
public final class LambdaRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final String url;

    public LambdaRunnable(Object target, int kind, String url) {
        this.kind = kind;
        this.target = target;
        this.url = url;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 4:
                WaRealtimeBridge.connectOnUi((WaRealtimeBridge) this.target, this.url);
                break;
            // Every kind other than 4 lands here, so target must then be a WebView or the cast
            // throws ClassCastException.
            default:
                WaUserRealtimeManager.runReconnect((WebView) this.target, this.url);
                break;
        }
    }
}
