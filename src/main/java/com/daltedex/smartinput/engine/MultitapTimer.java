package com.daltedex.smartinput.engine;

/**
 * Tells whether a tap continues the multitap cycle of the previous one: it must come within the
 * interval of the last tap, and the cycle must not have been stopped since.
 */
public class MultitapTimer {
    // Used when a key gives no interval of its own.
    private static final int DEFAULT_INTERVAL = 800;

    private long mBaseTime;

    private boolean mActive = false;

    public boolean isInMultitapInterval(long now, int interval) {
        if (interval <= 0)
            interval = DEFAULT_INTERVAL;
        return mActive && now - mBaseTime < interval;
    }

    /**
     * Starts a new cycle at now.
     */
    public void activeNewTimer(long now) {
        mBaseTime = now;
        mActive = true;
    }

    /**
     * Records a tap at now; the cycle goes on from it.
     */
    public void updateBaseTime(long now) {
        activeNewTimer(now);
    }

    public void stop() {
        mActive = false;
    }
}
