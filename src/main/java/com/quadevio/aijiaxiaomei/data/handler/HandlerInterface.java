package com.quadevio.aijiaxiaomei.data.handler;

import android.os.Message;

/**
 * Handler方式接收广播消息的接口
 */
public interface HandlerInterface {
    /**
     * @function 用于处理发送过来的广播消息
     * @param msg
     */
    void handleMessage(Message msg);
}
