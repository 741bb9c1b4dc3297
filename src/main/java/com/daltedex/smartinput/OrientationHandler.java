/*
 * Maps orientation readings on three axes to action codes. isShaking reports a step of at least 10
 * on axis 1 or 2 since the last reading. getActionCode needs three samples per axis and returns 0
 * while axis 1 or 2 sits more than 30 from base. It then checks in order: axis 1 max offset past
 * ±100 gives 3, axis 2 above 20 gives 4, axis 2 below -20 gives 5, and axis 1 largest and over 70
 * gives 3.
 */
package com.daltedex.smartinput;

import android.util.Log;

class OrientationHandler extends SensorHandler {

    OrientationHandler () {
        mSensorValues = new ValuesHolder[] {
                new ValuesHolder(100, "X", 0, 360),
                new ValuesHolder(100, "Y", -180, 180),
                new ValuesHolder(100, "Z", -90, 90)
        };
    }
    
    protected static final float AXIS_MIN_OFFSET = 10f;
    
    long getActionTime(){
        return 500;
    }

    @Override
    public boolean isShaking() {
        return Math.abs( mSensorValues[1].value - mSensorValues[1].last ) >= AXIS_MIN_OFFSET
            || Math.abs( mSensorValues[2].value - mSensorValues[2].last ) >= AXIS_MIN_OFFSET;
    }

    @Override
    protected int getActionCode() {
        int ret = 0;
        final int axisSize = 3;
        float [] maxOffset = new float[axisSize]; //max offset among sensor values of each axis.
        float [] offset = new float[axisSize];
        int maxOffsetSeq = 0;  //axis with largest offset
        double axisMaxOffset = 0;
        for ( int i = 0; i < axisSize; ++i ) { //axis
            ValuesHolder holder = mSensorValues[i];
            if ( holder.getSize() < 3 ) {
                return ret;
            }
            maxOffset[i] = holder.getMaxOffset();
            offset[i] = Math.abs( holder.value - holder.base ); 
            // Strict comparison keeps the earlier axis on ties.
            if ( Math.abs(maxOffset[i] ) > Math.abs(axisMaxOffset ) ) {
                axisMaxOffset = maxOffset[i];
                maxOffsetSeq = i;
            }
            Log.i("sensor", " seq=" + i + " maxOffset=" + maxOffset[i] + " offset=" + offset[i] );
        }
        if ( offset[1] > 30 || offset[2] > 30 ) {
            Log.i("sensor", " not return");
            return 0;
        }
        if ( Math.abs(maxOffset[1] ) > 100 ) {
            ret = 3;
        } else if ( maxOffset[2] > 20 ) {
            ret = 4;
        } else if ( maxOffset[2] < -20 ) {
            ret = 5;
        } else if ( maxOffsetSeq == 1  && Math.abs( axisMaxOffset ) > 70 ) {
            ret = 3;                
        }
        return ret;
    }
}
