// Stand-in for the LeanCloud SDK's bundled WebSocket client
// com.avos.avoscloud.java_websocket.client.WebSocketClient (not served). It is the served
// Java-WebSocket 1.6.0 client (org.java_websocket.client.WebSocketClient) under the bundled name,
// so it really connects; subclasses implement onOpen(org.java_websocket.handshake.ServerHandshake),
// onMessage(String), onClose(int, String, boolean) and onError(Exception).
package com.avos.avoscloud.java_websocket.client;

import com.avos.avoscloud.java_websocket.drafts.Draft;

import java.net.URI;

public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public WebSocketClient(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }
}
