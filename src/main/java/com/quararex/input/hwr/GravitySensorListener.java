/*
 * Copies the first three values of each non-null sensor event into GravitySensor's static gravity
 * fields, replacing the previous reading; accuracy changes are ignored.
 */
package com.quararex.input.hwr;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class GravitySensorListener
    implements SensorEventListener
{

    GravitySensorListener(GravitySensor gravitysensor)
    {
        owner = gravitysensor;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int i)
    {
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorevent)
    {
        if(sensorevent != null)
        {
            // For a gravity sensor event, indexes 0 to 2 hold the x, y and z components.
            GravitySensor.gravityX = sensorevent.values[0];
            GravitySensor.gravityY = sensorevent.values[1];
            GravitySensor.gravityZ = sensorevent.values[2];
        }
    }

    final GravitySensor owner;
}
