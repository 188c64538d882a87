/*
 * Static lookups of the sensor manager and vibrator system services from any Context, cast to
 * their types; the private constructor stops instantiation.
 */
package com.evdavex.core.util;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Vibrator;

public final class SystemServices
{
    private SystemServices()
    {
    }

    public static SensorManager getSensorManager(Context context)
    {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static Vibrator getVibrator(Context context)
    {
        return (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
