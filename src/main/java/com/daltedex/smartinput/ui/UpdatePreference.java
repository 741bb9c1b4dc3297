/*
 * Preference that, when clicked, downloads the user's two online user-data sets, chs and western.
 * It fetches the backup list for each set, downloads the newest entry of each into an app-private
 * image file, and reports one combined result. Credentials come from SettingsManager, with the
 * stored password decrypted under the username. The fileCount, success and isCancel fields tie the
 * callbacks together: each list or download outcome calls finishOneFile, and the last one calls
 * finish, which shows the popup and closes the progress dialog.
 */
package com.daltedex.smartinput.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.net.CryptException;
import com.daltedex.net.Crypter;
import com.daltedex.net.operation.BackupInfo;
import com.daltedex.net.operation.Download;
import com.daltedex.net.operation.DownloadList;
import com.daltedex.net.operation.IDownloadListListener;
import com.daltedex.net.operation.IDownloadListener;
import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.utilities.TLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UpdatePreference extends Preference {

	private ProgressDialog process;

	/**
	 * Set when the progress dialog is cancelled; it stops later requests and suppresses the final
	 * popup.
	 */
	protected boolean isCancel;

	/**
	 * Number of data sets still outstanding; it starts at 2, one for each list request in
	 * downloadList.
	 */
	private int fileCount;

	/**
	 * True once any data set finishes well, so the combined result is an OR, not an AND.
	 */
	private boolean success;

	private OnPreferenceClickListener updateClick = new OnPreferenceClickListener() {

		@Override
		public boolean onPreferenceClick(Preference preference) {
			downloadList();
			// Returning true tells the preference framework that the click was handled.
			return true;
		}
	};

	private Context context;

	private void popDialog(int messageId) {
		new AlertDialog.Builder(context).setTitle(R.string.online_update)
				.setMessage(messageId).setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	public UpdatePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnPreferenceClickListener(updateClick);
	}

	protected void downloadList() {
	    TLog.setDefaultType(TLog.TYPE_ONLINEEVENT);
	    
        fileCount = 2;
        success = false;
        isCancel = false;
        
        // Gives up with a toast when the light lock cannot be taken, so no progress dialog or
        // request is started.
        if (!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.BackupRestore, 5))
        {
        	Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
        	return;
        }
        // Both locks are released in the finally block, even if a request throws.
        EngineLock.getInstance().lock();
        try
        {
			process = ProgressDialog.show(context, context.getResources()
					.getString(R.string.online_update), context.getResources()
					.getString(R.string.online_updating), true, true);
			process.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isCancel = true;
					// A cancel ends the operation at once; finish then skips the popup and only
					// dismisses the dialog.
					finish(false);
				}
			});
			
			String password = "";
			// A decryption failure is printed, and the requests go ahead with the password's
			// initial value.
			try
			{
    			password = Crypter.bytesToString(Crypter.decryptByDES(
    					Crypter.stringToBytes(SettingsManager.getInstance().getPassword()), 
    					SettingsManager.getInstance().getUsername()));
			}
			catch (CryptException e)
			{
				e.printStackTrace();
			}

			String token = SettingsManager.getInstance().getToken();
			
			// Checking for a cancel before each request stops the western request if the user
			// cancelled during the chs one.
			if(!isCancel)
    			new DownloadList(this.downloadListListener).downloadList(
    					"com.daltedex.smartinput.lang.chs.userdata",
    					password, token);
			
			if(!isCancel)
				new DownloadList(this.downloadListListener).downloadList(
						"com.daltedex.smartinput.lang.western.userdata",
						password, token);
        }
		finally
		{
        	EngineLock.getInstance().unlock();
        	EngineLock.getInstance().releaseLightLock();
		}
	}
	
    private IDownloadListListener downloadListListener = new IDownloadListListener()
    {
    	@Override
        public boolean onDownloadListResultReceived(Message msg)
    	{
    		return false;
    	}

		@Override
		public void onDownloadListFailed(int errorCode)
		{
			finishOneFile(false);
		}

		@Override
		public void onDownloadListSucceeded(final BackupInfo[] info)
		{	
			// Only the last entry of the list is downloaded; an empty list counts as a finished,
			// successful set.
			if(info.length > 0)
			{
    			update(info[info.length - 1].Index,info[info.length - 1].D);
			}else
			{				
				finishOneFile(true);
			}
		}

		@Override
		public void onDownloadListStopped(Exception exception) {
			finishOneFile(false);
		}
    };
    
    private void finishOneFile(boolean success)
    {
    	// Example: the chs list fails and the western download succeeds. The count goes from 2 to
    	// 1 with success false, then from 1 to 0 with success true, so finish(true) runs.
    	fileCount --;
    	this.success = this.success || success;
    	if(fileCount <= 0)
    	{
    		finish(this.success);
    	}
    }
    
    private void finish(boolean success)
    {
    	// After a cancel no popup is shown, but the progress dialog is still dismissed.
    	if(!isCancel)
    	{
    		if(success)
    		{
     			popDialog(R.string.online_update_success);
     			
     			// After a good update the engine's current language is released and cleared.
     			if (Engine.isInitialized())
     			{
     				Engine.getInst().getLanguage().release();
     				Engine.getInst().clearLanguage();
     			}
    		}
    		else
    		{
    			popDialog(R.string.online_update_fail);
    		}
    	}
		process.dismiss();
    }

	protected void update(int index,final String dataType) {
		String password = "";
		try
		{
			password = Crypter.bytesToString(Crypter.decryptByDES(
					Crypter.stringToBytes(SettingsManager.getInstance().getPassword()), 
					SettingsManager.getInstance().getUsername()));
		}
		catch (CryptException e1)
		{
			e1.printStackTrace();
		}
		
		String token = SettingsManager.getInstance().getToken();
		
		String filename;
		// chs user data goes to chs_usr.img; every other data type is written to eng_usr.img.
		if(dataType.equalsIgnoreCase("com.daltedex.smartinput.lang.chs.userdata"))
			filename = "chs_usr.img";
		else
			filename = "eng_usr.img";
		
		try
		{
			Log.d("UpdatePreference", filename);
			
			// When cancelled, no file is opened and the count is not reduced; finish has already
			// run from the cancel handler.
			if(!isCancel)
			{
				File file = context.getFileStreamPath(filename);
				FileOutputStream fi = new FileOutputStream(file);
    			Download download = new Download(downloadListener);
    			download.download(index, fi, password, token);
			}
		} catch (IOException e) {
			// A failure to open the output file counts as one failed set.
			e.printStackTrace();
			
			finishOneFile(false);
		}
	}

	/**
	 * Download outcomes feed finishOneFile the same way list outcomes do; only onDownloadSucceeded
	 * counts as success.
	 */
	private IDownloadListener downloadListener = new IDownloadListener() {

		@Override
		public boolean onDownloadResultReceived(Message msg) {
			return false;
		}

		@Override
		public void onDownloadFailed(int errorCode) {
			finishOneFile(false);
		}

		@Override
		public void onDownloadSucceeded()
		{
			finishOneFile(true);
		}

		@Override
		public void onDownloadStopped(Exception exception) {
			finishOneFile(false);
		}
	};


}
