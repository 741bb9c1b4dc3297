/*
 * Turns readings from three sensor axes into an action code. It gives 1 or 2 when axis 0 swings
 * far more than the others, chosen by whether its max or its min lies farther from base, 3 when
 * axis 2 dominates, and otherwise 0. isShaking flags a step of at least 0.3 on axis 0 since the
 * last reading.
 */
package com.daltedex.smartinput;

class AccelerometerHandler extends SensorHandler {
    protected static final float AXIS_MIN_OFFSET = 0.3f;

    @Override
    public boolean isShaking() {
        return Math.abs( mSensorValues[0].value - mSensorValues[0].last ) >= AXIS_MIN_OFFSET;
    }

    @Override
    protected int getActionCode() {
        int ret = 0;
        float [] offset = new float[3];
        for ( int i = 0; i < mSensorValues.length; ++i ) {
            offset[i] = mSensorValues[i].value - mSensorValues[i].base;
        }
        if ( Math.abs( offset[0] ) > 5f ) {
            return ret;
        }
        ValuesHolder holder = mSensorValues[0];
        // Example: max offsets of 8, 4 and 3 pass, since 8 > 6, 8 > 4.5 and 8 > 5.
        if ( holder.getMaxOffset() > 1.5 * mSensorValues[1].getMaxOffset()
                && holder.getMaxOffset() > 1.5 * mSensorValues[2].getMaxOffset() 
                && holder.getMaxOffset() > 5 ) {
            if ( holder.max - holder.base > holder.base - holder.min ) {
                return 1;
            } else {
                return 2;
            }
        }
        if (Math.abs(offset[2]) > 8)
           return 0;
        
        if ( mSensorValues[2].getMaxOffset() > 1.5 * mSensorValues[0].getMaxOffset()
                && mSensorValues[2].getMaxOffset() > 1.5 * mSensorValues[1].getMaxOffset()
                && mSensorValues[2].getMaxOffset() > 10 ) {
            return 3;
        }
        return ret;
    }
}
