/*
 * Runs one fixed action picked by an integer code given at construction, so one Runnable class can
 * serve several posted tasks. Code 1, for example, is what the bridge's disconnect posts to the UI
 * thread.
 */
package com.example.wagoapp;

public final class ActionRunnable implements Runnable {
    public final int action;

    public ActionRunnable(int action) {
        this.action = action;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                MainActivity.logGoServicesStarted();
                break;
            case 1:
                WaRealtimeBridge.disconnectOnUi();
                break;
            case 2:
                // Codes 2 and 3 both tell the page that the socket closed, then queue a reconnect.
                WaUserRealtimeManager.INSTANCE.injectJsClose();
                WaUserRealtimeManager.INSTANCE.scheduleReconnectIfNeeded();
                break;
            case 3:
                WaUserRealtimeManager.INSTANCE.injectJsClose();
                WaUserRealtimeManager.INSTANCE.scheduleReconnectIfNeeded();
                break;
            default:
                WaUserRealtimeManager.INSTANCE.injectJsOpen();
                break;
        }
    }
}
