/*
 * Preference click handler for one language checkbox in the options screen. An installed language,
 * found by id in the shared static list, is switched on or off, and the enabled state of the
 * language checkboxes and of the "Option06" mix checkbox is updated. A language not in the list is
 * downloaded by binding the download service. The download request is sent once the connection
 * callback runs.
 */
package com.daltedex.smartinput.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.daltedex.smartinput.IDownloadService;
import com.daltedex.smartinput.TouchPalOptionNew;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;

import java.util.ArrayList;

public class LanguageHandler extends LanguageActionHandler
{
	private TouchPalOptionNew act;
	
	/**
	 * Shared by all instances and read by doAction and setLanguage, so it must be set before any
	 * click.
	 */
	public static ArrayList<Language> languages;
	
	private String language;
	
	IDownloadService mDownloadService;
	
	ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) 
		{
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) 
		{
			// The download starts only here, after the bind completes. A remote failure sets the
			// checkbox summary and shows a toast.
			mDownloadService = IDownloadService.Stub.asInterface(service);
			try {
				mDownloadService.downloadAndInstall(AllLanguagePacks.getNameFromId(language));
			} catch (RemoteException e) {
				e.printStackTrace();
				((CheckBoxPreference)act.findPreference(language)).setSummary("Download failed");
				Toast.makeText( Engine.getInst().getContext(), "Download failed", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	public LanguageHandler(String language, TouchPalOptionNew act)
	{
		this.language = language;
		this.act = act;
	}
	
	/**
	 * Sets the checkbox summary and shows a toast, then binds the download service with
	 * auto-create. The download itself begins in the connection callback.
	 */
	private void installLanguage(String id)
	{
		((CheckBoxPreference)act.findPreference(language)).setSummary("Downloading... Please wait");
		Toast.makeText( Engine.getInst().getContext(), "Downloading in back stage", Toast.LENGTH_SHORT).show();
		Engine.getInst().getContext().bindService(new Intent(
				"com.daltedex.smartinput.DownloadService"),
				conn, Context.BIND_AUTO_CREATE);
	}
	
	public void setLanguage(String language, boolean selected)
	{
		CheckBoxPreference cb6 = (CheckBoxPreference)act.findPreference("Option06");
		String TBD = new String();
		// Saves the choice first, so the count below already includes it.
		SettingsManager.getInstance().setUsingLanguage(language, selected);
		
		int t = 0;
		int canMix = 0;
		// Counts the languages in use (t) and those among them that allow mixing (canMix). TBD
		// ends as the last in-use id.
		for (int i = 0; i < languages.size(); i ++)
		{
			if(SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), act.getResources()))
			{
				t ++;
				if(AllLanguagePacks.getMixFromId(languages.get(i).getId()))
					canMix ++;
				TBD = languages.get(i).getId();
			}				
		}
		// When exactly one language stays in use, its checkbox is disabled so it cannot be
		// unchecked. If two are in use and one is unchecked, t is 1 and the other becomes locked.
		if(t == 1)
			act.findPreference(TBD).setEnabled(false);
		else
		{
			// With more than three mixable languages, for example four, mixing is unchecked,
			// disabled and saved as off, and the engine is told.
			if(canMix > 3)
			{
				if(cb6 != null)
				{
					cb6.setChecked(false);
					cb6.setEnabled(false);
					SettingsManager.getInstance().setMixLang(cb6.isChecked());
					if (Engine.isInitialized()) {
						Engine.getInst().settingsChanged(SettingsManager.KEY_MIX_LANG);
					}
				}
			}
			else
			{
				// Otherwise mixing is re-enabled and every in-use checkbox is enabled again, which
				// releases a lock left by the single-language case.
				if(cb6 != null)
					cb6.setEnabled(true);
				for (int i = 0; i < languages.size(); i ++)
					if(SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), act.getResources()))
						act.findPreference(languages.get(i).getId()).setEnabled(true);
			}		
		}
		// The engine hears of the language change only if it is already initialized.
		if (Engine.isInitialized()) {
			Engine.getInst().settingsChanged(SettingsManager.KEY_LANGUAGE);
		}
	}
	
	@Override
	protected boolean doAction(Preference preference) 
	{
		boolean occur = false;
		String id = language;
		for(int j = 0; j < languages.size(); j ++)
			if(languages.get(j).getId().equals(id))
				occur = true;
		if(occur)
			setLanguage(language, ((CheckBoxPreference)act.findPreference(language)).isChecked());
		else
			installLanguage(language);
		// Always returns false, whichever branch ran.
		return false;
	}

}
