/*
 * Tests the realtime WebSocket path against a MockWebServer on loopback. The page bridge or
 * WaUserRealtimeManager.INSTANCE connects, and server-side sockets arrive in opened while received
 * close codes land in closings. The page's side is read from lastEvaluatedJavascript. stop()
 * disconnects the shared manager so one test's socket cannot reach the next test.
 */
package com.example.wagoapp

import android.os.Looper
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    /**
     * Port 0 lets the server take any free port.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    /**
     * The log check below expects this token masked as its first six and last four characters.
     */
    private val url = "ws://127.0.0.1:${server.port}/v1/user/wa/ws?token=abcdef123456wxyz"
    private val opened = LinkedBlockingQueue<WebSocket>()
    private val closings = LinkedBlockingQueue<Int>()
    private val app = startController()
    private val activity = app.get()
    private val page = shadowOf(activity.webView)
    private val bridge = page.getJavascriptInterface("AndroidWaRealtime") as WaRealtimeBridge

    /**
     * Each call accepts exactly one upgrade, so the reconnect test enqueues two.
     */
    private fun acceptSocket() = server.enqueue(MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            opened.add(webSocket)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            closings.add(code)
            // Answering with 1000 completes the close that the client started.
            webSocket.close(1000, null)
        }
    }))

    /**
     * Waits up to 10 seconds, and !! fails the test if no socket opened.
     */
    private fun serverSide() = opened.poll(10, TimeUnit.SECONDS)!!

    /**
     * Only the most recent script is visible, so the wait must catch the call before a later
     * script replaces it.
     */
    private fun evaluates(call: String) = waitUntil(call) { page.lastEvaluatedJavascript?.contains(call) == true }

    @After
    fun stop() {
        WaUserRealtimeManager.INSTANCE.disconnect()
        server.shutdown()
    }

    @Test
    fun connectOpensTheSocketAndPassesMessagesUntilTheActivityIsDestroyed() {
        acceptSocket()
        bridge.connect(url)
        assertTrue(logged("WaRealtime", "Connect requested: ws://127.0.0.1:${server.port}/v1/user/wa/ws?token=abcdef...wxyz"))
        val peer = serverSide()
        evaluates("window.__fnWaRtOpen()")

        peer.send("he said \"hi\"\nbye")
        evaluates("__fnWaRtMsg(")
        // The quote and newline are escaped inside a string literal, guarded by an existence check
        // and wrapped in try/catch.
        assertEquals("try{window.__fnWaRtMsg&&window.__fnWaRtMsg(\"he said \\\"hi\\\"\\nbye\")}catch(e){}", page.lastEvaluatedJavascript)

        app.pause().stop().destroy()
        // Destroying the activity closes the socket with the normal status 1000.
        assertEquals(1000, closings.poll(10, TimeUnit.SECONDS))
    }

    @Test
    fun serverCloseReconnectsAfterFiveSecondsUnlessThePageDisconnected() {
        acceptSocket()
        acceptSocket()
        assertTrue(WaUserRealtimeManager.INSTANCE.connect(activity.webView, url))
        serverSide().close(1000, "bye")
        evaluates("window.__fnWaRtClose()")
        val looper = shadowOf(Looper.getMainLooper())
        // At 4.9 seconds of looper time no second request has arrived; the extra 100 ms reaches
        // the 5-second mark and the reconnect.
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals(1, server.requestCount)
        looper.idleFor(Duration.ofMillis(100))
        val again = serverSide()
        assertEquals(2, server.requestCount)
        evaluates("window.__fnWaRtOpen()")

        again.close(1000, "bye again")
        evaluates("window.__fnWaRtClose()")
        // Disconnecting after the second close must cancel the pending reconnect: 6 seconds of
        // looper time plus 200 ms of real time still leave the count at 2.
        bridge.disconnect()
        looper.idleFor(Duration.ofSeconds(6))
        Thread.sleep(200)
        assertEquals(2, server.requestCount)
        assertNull(opened.poll())
    }

    @Test
    fun hostsOffTheAllowListAndOtherSchemesAreRefused() {
        val manager = WaUserRealtimeManager.INSTANCE
        // A disallowed host is refused, and the log masks its whole token as ***.
        assertFalse(manager.connect(activity.webView, "ws://evil.example/ws?token=short"))
        assertTrue(logged("WaRealtime", "Rejected WS URL (host not allowed): ws://evil.example/ws?token=***"))
        // A non-ws scheme and another host are refused too, and the sleep gives any stray
        // connection time to reach the server.
        assertFalse(manager.connect(activity.webView, "http://127.0.0.1:${server.port}/ws"))
        assertFalse(manager.connect(activity.webView, "ws://xalpha.example/ws"))
        Thread.sleep(200)
        assertEquals(0, server.requestCount)
    }
}
