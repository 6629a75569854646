/*
 * Moves okhttp WebSocket events onto WaUserRealtimeManager.mainHandler. Each callback only posts
 * work, so the manager handles events one at a time and in the order the socket raised them.
 * Message text goes to injectJsMessage, while open, closed and failure become ActionRunnable kinds
 * 4, 2 and 3.
 */
package listeners;

import com.example.wagoapp.ActionRunnable;
import com.example.wagoapp.WaUserRealtimeManager;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The realtime socket's listener. okhttp calls it on its own threads, so each event is posted to
 * WaUserRealtimeManager.mainHandler: open, each text message, closed and failure.
 */
public final class RealtimeListener extends WebSocketListener {

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        WaUserRealtimeManager.mainHandler.post(new ActionRunnable(4));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        // The lambda captures this message's text, so each message becomes its own posted task.
        WaUserRealtimeManager.mainHandler.post(() -> WaUserRealtimeManager.INSTANCE.injectJsMessage(text));
    }

    /**
     * A close started by the server is answered, so that onClosed follows.
     */
    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        // 1000 is the WebSocket normal-closure status, sent back with no reason text.
        webSocket.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        WaUserRealtimeManager.mainHandler.post(new ActionRunnable(2));
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        WaUserRealtimeManager.mainHandler.post(new ActionRunnable(3));
    }
}
