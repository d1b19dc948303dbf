/*
 * Started service with no work of its own: it only runs while a page keeps it started.
 */
package com.quadevio.aijiaxiaomei.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 选图/拍照的页面 (BasePicActivity2) 在打开期间启动的服务: 图片在后台线程压缩和上传时,
 * 有一个运行中的服务可让应用进程在页面退到后台后仍保持较高的优先级. 页面销毁时停止.
 */
public class PicService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: if the system kills the process, the service is not recreated.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
