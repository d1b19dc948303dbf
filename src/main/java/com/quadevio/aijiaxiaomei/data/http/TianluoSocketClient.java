/*
 * WebSocket client for chat, built on the java_websocket client bundled with the LeanCloud SDK.
 * Both constructors pass straight to WebSocketClient, and the four callbacks only write to the
 * log, so a subclass overrides onMessage to act on incoming text.
 */
package com.quadevio.aijiaxiaomei.data.http;

import com.avos.avoscloud.java_websocket.client.WebSocketClient;
import com.avos.avoscloud.java_websocket.drafts.Draft;
import com.quadevio.aijiaxiaomei.util.L;

import com.avos.avoscloud.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * 聊天 WebSocket 客户端: 连接状态只记日志, 收到的消息由子类 (SocketManager.Chat) 处理
 */
public class TianluoSocketClient extends WebSocketClient {

    private static final String TAG = "chat_socket";

    public TianluoSocketClient(URI serverURI) {
        super(serverURI);
    }

    public TianluoSocketClient(URI serverURI, Draft protocolDraft) {
        super(serverURI, protocolDraft);
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        L.d(TAG, "open " + handshakedata.getHttpStatus());
    }

    @Override
    public void onMessage(String message) {
        // Logs only the length of the message, not its content.
        L.d(TAG, "message, length " + message.length());
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        L.d(TAG, "close " + code + " " + reason + (remote ? " by server" : ""));
    }

    @Override
    public void onError(Exception ex) {
        L.e(TAG, ex.toString());
    }
}
