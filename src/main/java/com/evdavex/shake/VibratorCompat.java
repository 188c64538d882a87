/*
 * Plays one vibration of a given length and amplitude.
 */
package com.evdavex.shake;

import android.os.VibrationEffect;
import android.os.Vibrator;

/** 按强度振动 (Android O 及以上) */
public final class VibratorCompat
{
    private VibratorCompat()
    {
    }

    public static void vibrate(Vibrator vibrator, long duration, int strength)
    {
        // createOneShot throws unless the duration is positive and the strength is 1 to 255 or -1,
        // the default.
        vibrator.vibrate(VibrationEffect.createOneShot(duration, strength));
    }
}
