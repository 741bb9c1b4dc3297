/*
 * Handles package broadcasts whose package name starts with the language pack prefix. On an add it
 * reloads the engine's languages if the engine is initialized. On any such broadcast it closes an
 * open options screen and starts it again, so the screen shows the new set.
 */
package com.daltedex.smartinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltedex.smartinput.engine.Engine;

public class LanguageListener extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String pinfo = intent.getData().getEncodedSchemeSpecificPart();
		if(pinfo.toLowerCase().startsWith("com.daltedex.smartinput.language")){
		                
			if(Engine.isInitialized() && intent.getAction().equals("android.intent.action.PACKAGE_ADDED")){
				Engine.getInst().updateLanguage(context);
			}
		
			if(TouchPalOptionNew.getInst()!= null) {
				TouchPalOptionNew.close();
				Intent i = new Intent();
				i.setClass(context, TouchPalOptionNew.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
