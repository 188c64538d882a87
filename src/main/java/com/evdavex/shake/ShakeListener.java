/*
 * Callback with one method, which ShakeVibrator calls for each detected shake.
 */
package com.evdavex.shake;

public interface ShakeListener
{
    void onShake();
}
