/*
 * Detects shakes from the accelerometer and vibrates the device, passing each shake on to
 * registered ShakeListeners. A single lazily created instance holds the application context, the
 * listener list and the last accelerometer sample. addListener starts sensing on the first
 * registration and removeListener stops it once the list is empty. onSensorChanged samples no more
 * often than every 70 ms and, above a threshold, calls notifyShake, which plays a fixed vibration
 * pattern and then calls each listener. The vibrate, tick and vibrateLevel methods can also be
 * called directly and fetch the Vibrator lazily through cancelVibration.
 */
package com.evdavex.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Vibrator;

import com.evdavex.core.util.SystemServices;

import java.util.ArrayList;
import java.util.List;

public class ShakeVibrator implements SensorEventListener
{
    private static ShakeVibrator instance;
    private List<ShakeListener> listeners = new ArrayList<ShakeListener>();
    private long lastSampleTime;
    private float lastX;
    private float lastY;
    private boolean listening;
    private float lastZ;
    /**
     * The application context is kept rather than the caller's, so the long-lived singleton does
     * not hold on to an Activity.
     */
    private Context appContext;
    private SensorManager sensorManager;
    private Vibrator vibrator;

    private ShakeVibrator(Context context)
    {
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static final ShakeVibrator getInstance(Context context)
    {
        if (instance == null)
            instance = new ShakeVibrator(context);
        return instance;
    }

    /**
     * Maps a named level to the strength passed to vibrate: "light" gives 75, "medium" 155,
     * "heavy" 200, and null or any other string gives -1, which vibrate treats as default
     * strength.
     */
    private int levelToStrength(String level)
    {
        if (level == null)
            return -1;
        switch (level)
        {
            case "light":
                return 75;
            case "medium":
                return 155;
            case "heavy":
                return 200;
        }

        return -1;
    }

    private void startSensing()
    {
        // Listen to Accelerometer for shake sensing

        if (sensorManager == null) {
            try {
                sensorManager = SystemServices.getSensorManager(appContext);
            } catch (Exception ignore) {}
        }
        // When no sensor manager or accelerometer is available nothing is registered, yet
        // listening is still set to true, so later addListener calls do not try again.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null)
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        setListening(true);
    }

    private void stopSensing()
    {
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        setListening(false);
    }

    private void notifyShake()
    {
        // No vibration happens when nobody is registered.
        if (listeners.isEmpty())
            return;

        // Cancel any ongoing vibration before vibrating
        cancelVibration();
        if (vibrator != null)
            vibrator.vibrate(new long[] { 100, 300, 100, 300 }, -1); // -1 表示不循环

        synchronized (listeners)
        {
            for (ShakeListener listener : listeners)
            {
                listener.onShake();
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Fetches the Vibrator on first use, so vibrate must call this before it checks the field for
     * null.
     */
    private void cancelVibration()
    {
        if (vibrator == null) {
            try {
                vibrator = SystemServices.getVibrator(appContext);

                if (!vibrator.hasVibrator())
                    return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            vibrator.cancel();
        } catch (Exception ignore) {}
    }

    /** 触感: 最轻（点触）振动 */
    public void tick(int strength)
    {
        vibrate(15L, strength);
    }

    public void vibrate(long duration, int strength)
    {
        // A zero or negative duration is ignored before anything is touched.
        if (duration <= 0L)
            return;
        cancelVibration();
        if (vibrator == null) return;

        // Strength is applied only when positive and on API 26 or later; otherwise a plain
        // vibration of the given duration is played.
        if (strength > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            VibratorCompat.vibrate(vibrator, duration, strength);
        else
            vibrator.vibrate(duration);
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        long now = System.currentTimeMillis();
        long interval = now - lastSampleTime;


        // Events closer than 70 ms to the last accepted sample are dropped, and lastSampleTime is
        // updated only for accepted samples.
        if (interval < 70)
        {
            return;
        }
        lastSampleTime = now;

        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;

        double power = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // The change is scaled by the elapsed time: a delta of magnitude 21 over 70 ms gives 21 /
        // 70 * 10000 = 3000, just enough to count as a shake.
        double accel = power / interval * 10000;

        if (accel >= 3000.0D)
            notifyShake();
    }

    /**
     * Null and duplicate listeners are ignored, and sensing starts only if it is not already
     * running.
     */
    public final void addListener(ShakeListener listener)
    {
        if (listener == null)
            return;
        synchronized (listeners)
        {
            if (!listeners.contains(listener))
                listeners.add(listener);
            if (!isListening())
                startSensing();
        }
    }

    public void vibrateLevel(String level)
    {
        tick(levelToStrength(level));
    }

    protected void setListening(boolean listening)
    {
        this.listening = listening;
    }

    public boolean isListening()
    {
        return this.listening;
    }

    public void vibrate()
    {
        // Plays 400 ms at the default strength.
        vibrate(400L, -1);
    }

    public final void removeListener(ShakeListener listener)
    {
        synchronized (listeners)
        {
            listeners.remove(listener);
            // Sensing also stops when the list was already empty, for example after removing a
            // listener that was never added.
            if (listeners.isEmpty())
                stopSensing();
        }
    }
}
