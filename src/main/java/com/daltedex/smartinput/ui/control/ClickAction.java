/*
 * Classifies a touch event for the caller: down and move return 2, up returns 3, and any other
 * action, such as cancel, returns 0.
 */
package com.daltedex.smartinput.ui.control;

import android.view.MotionEvent;

class ClickAction extends ActionBase
{

    @Override
    public int onTouch(MotionEvent motionEvent, MoveContrail moveContrail)
    {

        int ret = 0;

        switch (motionEvent.getAction())
        {

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                ret = 2;
                break;

            case MotionEvent.ACTION_UP:
                {
                    ret = 3;
                    break;
                }
        }

        return ret;
    }

}
