/*
 * Sums the second and third values of each sensor event, truncated to int, into X and Y, and
 * counts the events in Count.
 */
package com.samsung.dockingaudio_tab.autolaunch;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

public class SensorListener implements SensorEventListener {

    public int X=0, Y=0, Count = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The cast truncates toward zero before adding, e.g. 9.8 adds 9 and -0.6 adds 0.
        X += (int) event.values[1];
        Y += (int) event.values[2];
        Count ++;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
