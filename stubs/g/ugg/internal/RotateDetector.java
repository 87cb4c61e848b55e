// Stand-in for the maker's RN-framework library (g.ugg.internal, not served by any registry): rotation watching.
package g.ugg.internal;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports when the activity's display rotation changes.
 */
public class RotateDetector implements SensorEventListener {
    public interface OnRotateListener {
        void onRotateDetect(int oldRotate, int newRotate);
    }

    private Activity mActivity;
    private OnRotateListener mListener;
    private int mRotation = -1;

    public void start(Activity activity, SensorManager sensorManager, OnRotateListener listener) {
        if (activity == null || sensorManager == null) {
            return;
        }
        mActivity = activity;
        mListener = listener;
        mRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stop(SensorManager sensorManager) {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        mActivity = null;
        mListener = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Activity activity = mActivity;
        if (activity == null) {
            return;
        }
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation != mRotation) {
            int old = mRotation;
            mRotation = rotation;
            if (mListener != null) {
                mListener.onRotateDetect(old, rotation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
