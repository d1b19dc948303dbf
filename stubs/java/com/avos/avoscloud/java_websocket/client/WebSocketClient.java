// Stand-in for the LeanCloud SDK's bundled WebSocket client
// com.avos.avoscloud.java_websocket.client.WebSocketClient (not served). It is the served
// Java-WebSocket 1.6.0 client (org.java_websocket.client.WebSocketClient) under the bundled name,
// so it really connects; subclasses implement onOpen(ServerHandshake) with the bundled handshake type,
// onMessage(String), onClose(int, String, boolean) and onError(Exception).
package com.avos.avoscloud.java_websocket.client;

import com.avos.avoscloud.java_websocket.drafts.Draft;
import com.avos.avoscloud.java_websocket.handshake.ServerHandshake;

import java.net.URI;

public abstract class WebSocketClient extends org.java_websocket.client.WebSocketClient {

    public WebSocketClient(URI serverUri) {
        super(serverUri);
    }

    public WebSocketClient(URI serverUri, Draft protocolDraft) {
        super(serverUri, protocolDraft);
    }

    public abstract void onOpen(ServerHandshake handshakedata);

    @Override
    public void onOpen(final org.java_websocket.handshake.ServerHandshake handshakedata) {
        onOpen(new ServerHandshake() {
            @Override
            public short getHttpStatus() {
                return handshakedata.getHttpStatus();
            }

            @Override
            public String getHttpStatusMessage() {
                return handshakedata.getHttpStatusMessage();
            }

            @Override
            public java.util.Iterator<String> iterateHttpFields() {
                return handshakedata.iterateHttpFields();
            }

            @Override
            public String getFieldValue(String name) {
                return handshakedata.getFieldValue(name);
            }

            @Override
            public boolean hasFieldValue(String name) {
                return handshakedata.hasFieldValue(name);
            }

            @Override
            public byte[] getContent() {
                return handshakedata.getContent();
            }
        });
    }
}
