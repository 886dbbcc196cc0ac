package com.evmetia.medinav3.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads accelerometer and magnetometer data and reports the device azimuth to a listener.
 */
public class Compass implements SensorEventListener {

    /**
     * Buffers are reused across events and only touched inside the synchronized block.
     */
    private final float[] gravity = new float[3];
    private final float[] geomagnetic = new float[3];
    private final float[] rotationMatrix = new float[9];
    /**
     * Receives the inclination matrix from getRotationMatrix. Its contents are never read.
     */
    private final float[] identityMatrix = new float[9];

    private final SensorManager sensorManager;
    private final Sensor accSensor;
    private final Sensor magSensor;

    private float azimuth;
    private float azimuthFix;

    /**
     * Sensor accuracy below this value triggers a recalibration request.
     */
    private final int accuracyAcceptable = 2;


    /* Low-pass filter factor: 0 keeps only the raw value, 1 keeps only the previous value */
    private static final float alpha = 0.97f;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        synchronized (this) {

            // With alpha 0.97 each event moves the value 3% toward the reading. From 0 with a
            // reading of 10, the value becomes 0.3.
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                /* Low-pass filter the accelerometer readings */
                gravity[0] = (alpha * gravity[0] + (1.0f - alpha) * event.values[0]);
                gravity[1] = (alpha * gravity[1] + (1.0f - alpha) * event.values[1]);
                gravity[2] = (alpha * gravity[2] + (1.0f - alpha) * event.values[2]);
            }

            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                /* Low-pass filter the magnetometer readings */
                geomagnetic[0] = (alpha * geomagnetic[0] + (1.0f - alpha) * event.values[0]);
                geomagnetic[1] = (alpha * geomagnetic[1] + (1.0f - alpha) * event.values[1]);
                geomagnetic[2] = (alpha * geomagnetic[2] + (1.0f - alpha) * event.values[2]);
            }

            // Runs after every event of either sensor. It returns false when readings are too
            // weak, such as in free fall. Both vectors start at zero and grow slowly through the
            // filter, so early events report nothing.
            boolean success = SensorManager.getRotationMatrix(
                    rotationMatrix,
                    identityMatrix,
                    gravity,
                    geomagnetic
            );

            if (success) {

                // orientation[0] is the azimuth in radians, from -π to π.
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);

                /* Convert the azimuth to degrees in the range [0, 360) */
                azimuth = (float) Math.toDegrees(orientation[0]);
                // Adding 360 keeps the remainder non-negative, since Java's % keeps the sign. -90°
                // becomes 270°. This holds while azimuth plus azimuthFix stays above -360.
                azimuth = (azimuth + azimuthFix + 360) % 360;

                if (compassListener != null) {
                    compassListener.onAzimuth(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Accuracies 0 and 1 request recalibration. The recalibration callback fires before the
        // accuracy callback.
        if (accuracy < accuracyAcceptable) {
            if (compassListener != null) {
                compassListener.onRecalibrateNeeded(accuracy);
            }
        }
        if (compassListener != null) {
            compassListener.onAccuracyChanged(accuracy);
        }
    }

    /**
     * Stops listening to the sensors.
     */
    public void stop() {
        // Unregisters both sensors at once.
        sensorManager.unregisterListener(this);
    }

    /**
     * Starts listening to the accelerometer and the magnetometer.
     */
    public void start() {
        sensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, magSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    private CompassListener compassListener;

    public void setListener(CompassListener l) {
        compassListener = l;
    }

    public interface CompassListener {

        /**
         * Reports the current azimuth.
         *
         * @param event azimuth in degrees
         */
        void onAzimuth(float event);

        /**
         * Called when the sensor accuracy is too low and the compass needs recalibration.
         */
        void onRecalibrateNeeded(int accuracy);

        /**
         * Called whenever the sensor accuracy changes.
         *
         * @param accuracy the new accuracy
         */
        void onAccuracyChanged(int accuracy);
    }
}
