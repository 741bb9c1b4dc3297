/*
 * Provides one process-wide ReentrantLock through getInstance; lock and unlock are logged, while
 * the tryLock variants only delegate. Beside it sits a light lock: a static identity string,
 * guarded by its own inner lock, that records which component has claimed the engine.
 * tryGetLightLock claims it and releaseLightLock clears it.
 */
package com.daltedex.smartinput.engine;

import com.daltedex.utilities.TLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class EngineLock extends ReentrantLock {

    private EngineLock(){

    }
    private static EngineLock inst = null;
    /**
     * synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized EngineLock getInstance(){
        if(inst == null){
            inst = new EngineLock();
        }
        return inst;
    }

    @Override
    public void lock() {
        TLog.v(TLog.TYPE_ENGINE, "EngineLock", "lock");
        super.lock();
    }

    @Override
    public void unlock() {
        TLog.v(TLog.TYPE_ENGINE, "EngineLock", "unlock");
        super.unlock();
    }

    @Override
    public boolean tryLock(){
        return super.tryLock();
    }

    @Override
    public boolean tryLock(long timeout, TimeUnit unit) throws InterruptedException {
        return super.tryLock(timeout, unit);
    }

    public static class LightLockIdentities{
        public static String TouchPalIme = "com.daltedex.ime";
        public static String DictionaryUpdate = "com.daltedex.dicupdate";
        public static String BackupRestore = "com.daltedex.backuprestore";
        public static String ImportContact = "com.daltedex.importcontact";
    }
    private static String lightLockIdentity = "";
    private final ReentrantLock lightLockIdentityLock = new ReentrantLock();
    /**
     * Clears the claim whatever identity holds it; the caller's identity is not checked.
     */
    public void releaseLightLock(){
        lightLockIdentityLock.lock();
        lightLockIdentity = "";
        lightLockIdentityLock.unlock();
    }
    /**
     * Tries once, then retries after one-second sleeps. With retry 2 it makes up to 3 attempts and
     * sleeps up to 2 seconds before returning false; retry 0 gives one attempt and no wait. An
     * interrupt during a sleep returns false at once.
     */
    public boolean tryGetLightLock(String identity, int retry){
        int retryTime = 0;
        while(!tryGetLightLock(identity)){
            retryTime ++;
            if(retryTime <= retry){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
            }else{
                break;
            }
        }
        if(retryTime > retry){
            return false;
        }else{
            return true;
        }
    }
    private boolean tryGetLightLock(String identity){
        lightLockIdentityLock.lock();
        try{
            // An unclaimed light lock is taken by the caller; a claim already held by the same
            // identity object also succeeds, so repeated calls by the holder keep returning true.
            if(lightLockIdentity == ""){
                lightLockIdentity = identity;
            }else if(lightLockIdentity != identity){
                return false;
            }
        }finally {
            lightLockIdentityLock.unlock();
        }
        return true;
    }
}
