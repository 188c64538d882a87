/*
 * Feeds accelerometer samples from the samples property to ShakeVibrator under Robolectric. After
 * each sample it prints the vibration pattern that sample produced, or null. It then prints
 * whether the sensor is still listened to once the listener is removed, and the durations of
 * vibrateLevel and vibrate.
 */
package com.evdavex.shake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;

/**
 * Does a caller's part, with Robolectric as the device:
 * mvn test -Dtest=ShakeVibratorExample -Dsamples='x,y,z x,y,z ...' -Dlevel=light|medium|heavy
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeVibratorExample
{
    @Test
    public void run() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Robolectric's sensor manager starts with no sensors, so an accelerometer is added by
        // hand.
        sensors.addSensor(accelerometer);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

        ShakeVibrator shakeVibrator = ShakeVibrator.getInstance(app);
        ShakeListener listener = () -> System.out.println("shake!");
        shakeVibrator.addListener(listener);
        // An unset property leaves one empty string, which is skipped; each sample is x,y,z with
        // no spaces inside.
        for (String sample : System.getProperty("samples", "").trim().split("\\s+"))
        {
            if (sample.isEmpty())
                continue;
            String[] xyz = sample.split(",");
            float[] values = { Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]) };
            // The 100 ms wait keeps each sample past the 70 ms gap below which, as
            // ShakeVibratorTest shows, samples are ignored.
            Thread.sleep(100);
            // Clearing the shadow's record makes the next line print null when a sample causes no
            // vibration.
            ShadowVibrator.reset();
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build());
            System.out.println("sample " + sample + ": vibration " + Arrays.toString(vibrator.getPattern()));
        }
        shakeVibrator.removeListener(listener);
        // Prints false, since removing the only listener stops listening.
        System.out.println("accelerometer listened to: " + sensors.hasListener(shakeVibrator));

        // An unknown level name still vibrates for 15 ms, at the default amplitude.
        shakeVibrator.vibrateLevel(System.getProperty("level"));
        System.out.println("vibrateLevel: " + vibrator.getMilliseconds() + " ms");
        shakeVibrator.vibrate();
        System.out.println("vibrate: " + vibrator.getMilliseconds() + " ms");
    }
}
