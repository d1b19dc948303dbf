/*
 * Android Handler that passes every message it receives to the HandlerInterface given at
 * construction, so a class can receive messages without subclassing Handler.
 */
package com.quadevio.aijiaxiaomei.data.handler;

import android.os.Handler;
import android.os.Message;

public class MyHandler extends Handler {

    private HandlerInterface handlerInterface;
    /**
     * @function 自定义的Handler，用于接收C-S消息
     * @param handlerInterface
     */
    public MyHandler(HandlerInterface handlerInterface){
        this.handlerInterface = handlerInterface;
    }

    @Override
    public void handleMessage(Message msg) {
        handlerInterface.handleMessage(msg);
    }
}
