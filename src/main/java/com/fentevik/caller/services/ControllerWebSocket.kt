/*
 * Opens an OkHttp WebSocket to the given URL as soon as an instance is built, and all socket
 * events go to the supplied listener. After that, callers can only send text and close the socket;
 * a MessageType is sent as the text from its toMessage().
 */
package com.fentevik.caller.services

import com.galdavex.MessageType
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class ControllerWebSocket(url: String, callbacks: WebSocketListener, timeout_ms: Int) {
    private var ws: WebSocket

    companion object {
        fun create(url: String, callbacks: WebSocketListener, timeout_ms: Int) = ControllerWebSocket(url, callbacks, timeout_ms)
    }

    init {
        // Each instance gets its own client, and a failed connection is not retried.
        val client = OkHttpClient.Builder()
                .readTimeout(timeout_ms.toLong(), TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(false)
                .build()
        val request = Request.Builder()
                .url(url)
                .build()
        ws = client.newWebSocket(request, callbacks)
    }

    fun sendMessage(message: MessageType) =
            sendMessage(message.toMessage())

    fun sendMessage(message: String) {
        ws.send(message)
    }

    fun close() {
        // 1000 is the WebSocket normal-closure code, and no reason text is sent.
        ws.close(1000, null)
    }
}
