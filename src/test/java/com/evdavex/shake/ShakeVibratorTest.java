/*
 * Checks ShakeVibrator against Robolectric's sensor manager and vibrator. Accelerometer events are
 * pushed straight to the registered listeners, and the shadow vibrator records the last pattern,
 * duration and amplitude. A shake needs a large change that arrives 70 ms or more after the
 * previous sample. The sensor stays registered while any listener remains. vibrateLevel maps level
 * names to a strength for 15 ms.
 */
package com.evdavex.shake;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShakeVibratorTest
{
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;
    private ShadowVibrator vibrator;
    private ShakeVibrator shakeVibrator;
    /**
     * Counts onShake calls made through listener.
     */
    private int shakes;
    private final ShakeListener listener = () -> shakes++;

    @Before
    public void setUp()
    {
        // getInstance keeps the first instance, made on an earlier test's application
        ReflectionHelpers.setStaticField(ShakeVibrator.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Added to each test's own sensor manager before any listener is registered.
        sensors.addSensor(accelerometer);
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        shakeVibrator = ShakeVibrator.getInstance(app);
    }

    private void sample(float x, float y, float z)
    {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
    }

    @Test
    public void sharpChangeTellsListenersAndVibratesPattern() throws Exception
    {
        shakeVibrator.addListener(listener);
        // A resting baseline with gravity on z, then, 100 ms later, a jump of 100 on x and 50 on
        // y.
        sample(0, 0, 9.8f);
        Thread.sleep(100);
        sample(100, 50, 9.8f);

        assertEquals(1, shakes);
        assertArrayEquals(new long[] { 100, 300, 100, 300 }, vibrator.getPattern());
    }

    @Test
    public void gentleOrTooSoonChangeDoesNothing() throws Exception
    {
        shakeVibrator.addListener(listener);
        sample(0, 0, 9.8f);
        Thread.sleep(100);
        // A change of 0.5 on x is too small to count as a shake.
        sample(0.5f, 0, 9.8f);
        sample(100, 50, 9.8f); // less than 70 ms after the last sample

        assertEquals(0, shakes);
        // No vibration was recorded, so the pattern stays null.
        assertNull(vibrator.getPattern());
    }

    @Test
    public void removingLastListenerStopsListening()
    {
        ShakeListener other = () -> {};
        shakeVibrator.addListener(listener);
        shakeVibrator.addListener(other);
        assertTrue(sensors.hasListener(shakeVibrator, accelerometer));

        shakeVibrator.removeListener(listener);
        // Still registered while one listener remains.
        assertTrue(sensors.hasListener(shakeVibrator));
        shakeVibrator.removeListener(other);
        assertFalse(sensors.hasListener(shakeVibrator));
        // isListening agrees with the sensor manager's registration.
        assertFalse(shakeVibrator.isListening());
    }

    private float lastAmplitude()
    {
        // ShadowVibrator keeps the played effect segments in a static list, and the last one is
        // the newest. A StepSegment holds its amplitude as a float from 0 to 1, or -1 for the
        // default.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        return ((StepSegment) segments.get(segments.size() - 1)).getAmplitude();
    }

    @Test
    public void vibratesForDurationAtLevelStrength()
    {
        shakeVibrator.vibrateLevel("heavy");
        assertEquals(15, vibrator.getMilliseconds());
        // heavy is strength 200, which the segment stores as 200 / 255, about 0.784.
        assertEquals(200 / 255f, lastAmplitude(), 0.001f);

        shakeVibrator.vibrateLevel("unknown");
        assertEquals(15, vibrator.getMilliseconds());
        // -1 is VibrationEffect.DEFAULT_AMPLITUDE, which an unknown level uses.
        assertEquals(-1f, lastAmplitude(), 0f);

        shakeVibrator.vibrate();
        // vibrate() with no level lasts 400 ms.
        assertEquals(400, vibrator.getMilliseconds());
    }
}
