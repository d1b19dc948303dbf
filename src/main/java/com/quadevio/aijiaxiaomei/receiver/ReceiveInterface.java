/*
 * Callback that receives the integer "type" carried by a MyReceive broadcast.
 */
package com.quadevio.aijiaxiaomei.receiver;

public interface ReceiveInterface {
    void onReceive(int type);
}
