/*
 * Receives one raw text message from the chat socket.
 */
package com.quadevio.aijiaxiaomei.data.http;

public interface SocketInterface {
    void dealMessage(String message);
}
