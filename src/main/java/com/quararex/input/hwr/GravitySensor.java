/*
 * Looks up the device's gravity sensor through the system SensorManager and, on register, attaches
 * a GravitySensorListener at game rate, so the latest gravity vector lands in the static gravityX,
 * gravityY and gravityZ fields that the handwriting panels read. register and unregister act only
 * when a sensor was found in the constructor.
 */
package com.quararex.input.hwr;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.quararex.input.SndaInput;

import java.util.List;

public final class GravitySensor
{

    public GravitySensor(SndaInput sndainput)
    {
        sensorManager = null;
        listener = new GravitySensorListener(this);
        sensorManager = (SensorManager)sndainput.getSystemService(Context.SENSOR_SERVICE);
        // sensor type 9 is the gravity sensor
        List list = sensorManager.getSensorList(Sensor.TYPE_GRAVITY);
        if(list != null && list.size() != 0)
        {
            // sensorAvailable is static, so building a second instance overwrites the flag for
            // every reader.
            sensorAvailable = true;
            if(sensorManager != null)
                sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        } else
        {
            sensorAvailable = false;
        }
    }

    public final void register()
    {
        if(sensorManager != null && listener != null && sensor != null && sensorAvailable)
            sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public final void unregister()
    {
        if(sensorManager != null && listener != null && sensor != null && sensorAvailable)
            sensorManager.unregisterListener(listener);
    }

    private SensorManager sensorManager;
    private SensorEventListener listener;
    private Sensor sensor;
    /**
     * These hold zero until the first sensor event arrives, so a skew query made before then sees
     * a zero vector.
     */
    public static float gravityX = 0.0F;
    public static float gravityY = 0.0F;
    public static float gravityZ = 0.0F;
    public static boolean sensorAvailable;

}
