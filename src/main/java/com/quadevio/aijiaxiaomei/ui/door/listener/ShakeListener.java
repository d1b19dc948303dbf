/*
 * Abstract accelerometer listener: start registers it for game-rate updates, and each event is
 * sampled at most every 70 ms. The change in acceleration since the last sample is turned into a
 * speed. When that speed reaches the threshold and at least one second has passed since the last
 * shake, onShake is called. stop unregisters the listener and does nothing if start never ran.
 */
package com.quadevio.aijiaxiaomei.ui.door.listener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇: start() 后监听加速度传感器, 加速度变化速度超过阈值时回调 onShake(), 两次回调至少间隔 1 秒.
 * 构造时只记下 Context (页面可在字段初始化时创建它, 那时还取不到系统服务), start() 时才注册传感器.
 */
public abstract class ShakeListener implements SensorEventListener {

    /** 速度阈值 */
    private static final int SPEED_THRESHOLD = 3000;
    /** 两次采样的最小间隔 (ms) */
    private static final int SAMPLE_INTERVAL = 70;
    /** 两次回调的最小间隔 (ms) */
    private static final int SHAKE_INTERVAL = 1000;

    private final Context mContext;
    private SensorManager sensorManager;

    private float lastX, lastY, lastZ;
    private long lastSampleTime;
    private long lastShakeTime;

    public ShakeListener(Context context) {
        mContext = context;
    }

    public abstract void onShake();

    public void start() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // 没有加速度传感器的设备上不摇
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long now = System.currentTimeMillis();
        long interval = now - lastSampleTime;
        if (interval < SAMPLE_INTERVAL) {
            return;
        }
        // Updated only for accepted samples, so the interval is measured from the last sample
        // used, not from the last event.
        lastSampleTime = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float dx = x - lastX;
        float dy = y - lastY;
        float dz = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // Example: a combined change of 30 over 100 ms gives 30 / 100 * 10000 = 3000, exactly the
        // threshold. The first event measures from time 0, so its interval is huge and its speed
        // near zero; it only seeds lastX, lastY and lastZ.
        double speed = Math.sqrt(dx * dx + dy * dy + dz * dz) / interval * 10000;
        if (speed >= SPEED_THRESHOLD && now - lastShakeTime >= SHAKE_INTERVAL) {
            lastShakeTime = now;
            onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
