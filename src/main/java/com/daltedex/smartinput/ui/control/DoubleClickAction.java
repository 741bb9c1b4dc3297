/*
 * Reports a double tap: an up event returns 3 when it comes less than 300 ms after the time last
 * passed to setTimeMillis, and every other event returns 0.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;

class DoubleClickAction extends ActionBase
{
    long lastTime;

    @Override
    public int onTouch(MotionEvent motionEvent, MoveContrail moveContrail)
    {

        int ret = 0;

        long nowTime = System.currentTimeMillis();

        switch (motionEvent.getAction())
        {

            case MotionEvent.ACTION_UP:
                {
                    if (Math.abs(nowTime - lastTime) < 300)
                    {
                        ret = 3;
                    }
                    else
                    {
                        ret = 0;
                    }
                    // Cleared after each up event, so a second up with no new setTimeMillis call
                    // is measured against 0 and returns 0.
                    lastTime = 0L;
                    break;
                }

            default:
                ret = 0;
                break;
        }

        return ret;
    }

    public void setTimeMillis(long timeMillis)
    {
        lastTime = timeMillis;
    }


}
