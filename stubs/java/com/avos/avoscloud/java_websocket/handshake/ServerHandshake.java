// Stand-in for the LeanCloud SDK's bundled handshake type
// com.avos.avoscloud.java_websocket.handshake.ServerHandshake (not served): the served
// Java-WebSocket 1.6.0 server handshake (org.java_websocket.handshake.ServerHandshake) under the bundled name.
package com.avos.avoscloud.java_websocket.handshake;

public interface ServerHandshake extends org.java_websocket.handshake.ServerHandshake {
}
