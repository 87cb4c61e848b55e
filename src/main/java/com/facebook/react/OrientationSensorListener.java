package com.facebook.react;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Handler;

/**
 * Turns accelerometer readings into the device's tilt angle (0-359 degrees, 0 = upright
 * portrait) and hands it to the page's orientation handler as message 1008.
 */
public class OrientationSensorListener implements SensorEventListener {
    private final Handler mHandler;

    public OrientationSensorListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[0];
        float y = -event.values[1];
        float z = -event.values[2];
        // Lying flat gives no usable angle.
        if (4 * (x * x + y * y) < z * z) {
            return;
        }
        int angle = 90 - (int) Math.round(Math.toDegrees(Math.atan2(-y, x)));
        while (angle >= 360) {
            angle -= 360;
        }
        while (angle < 0) {
            angle += 360;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(1008, angle, 0).sendToTarget();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
