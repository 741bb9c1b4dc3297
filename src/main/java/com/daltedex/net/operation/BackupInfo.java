/*
 * One entry from the backup listing. T is in epoch milliseconds and is turned into a Date by
 * generateTime, which must run before getTime.
 */
package com.daltedex.net.operation;

import com.daltedex.net.ObjectBase;

import java.util.Date;

public class BackupInfo extends ObjectBase {
    public String D;
    public int Index;
    public String S;
    
    public Date getTime() {
        return time;
    }

    public long T;

    public void generateTime() {
        time = new Date(T);
    }
    
    private Date time;
}
