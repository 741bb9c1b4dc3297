/*
 * Bound service that lets other processes pick the language to load. onBind prepares
 * SettingsManager, only if it has no instance, and AllLanguagePacks before returning the binder,
 * since setLoadLanguage needs both. An id not found among the packs raises RemoteException and
 * leaves the setting unchanged.
 */
package com.daltedex.smartinput;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.SettingsManager;

public class OptionService extends Service {
    IOptionService.Stub mBinder = new IOptionService.Stub()
    {
        public void setLoadLanguage(String language) throws RemoteException
        {
            if ( !AllLanguagePacks.containsId( language ) )
                throw new RemoteException();
            SettingsManager.getInstance().setLoadLanguage( language );
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        if ( SettingsManager.getInstance() == null )
            SettingsManager.initialize( getSharedPreferences( "TouchPalOptions", Context.MODE_PRIVATE ), this );
        AllLanguagePacks.initailize( this );
        return mBinder;
    }
}
