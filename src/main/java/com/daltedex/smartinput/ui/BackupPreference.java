/*
 * Backs up the user's two word-library files to an online service when this preference is clicked.
 * A click runs backup(), which takes the engine's light and full locks, decrypts the stored
 * password with the stored username as the key, shows a cancellable progress dialog and starts one
 * Upload per file. Each upload callback calls finishOneFile, which counts fileCount down from 2;
 * at zero, finish shows a result dialog (success if any file succeeded) and dismisses the progress
 * dialog. The isCancel flag is shared by the dialog's cancel listener, the upload listener and
 * both upload steps.
 */
package com.daltedex.smartinput.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.daltedex.net.CryptException;
import com.daltedex.net.Crypter;
import com.daltedex.net.operation.IUploadListener;
import com.daltedex.net.operation.Upload;
import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.SettingsManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 备份单词库
 */
public class BackupPreference extends Preference {
    
    private Context context;
    private ProgressDialog process;
    /**
     * Set by the progress dialog's cancel listener and reset at the start of each backup; while
     * set, no result dialog is shown and pending uploads are not started.
     */
    protected boolean isCancel;
    /**
     * Number of uploads still waiting for a result; backup sets it to 2, one for each library
     * file.
     */
    private int fileCount;
    /**
     * Ends up true if at least one file reported success, because results are OR-ed together.
     */
    private boolean success;
    
    private OnPreferenceClickListener uploadClick = new OnPreferenceClickListener(){
        @Override
        public boolean onPreferenceClick(Preference preference) {
            backup();
            return true;
        }
    };
    
    /**
     * Upload results for both files arrive here and all feed into finishOneFile.
     */
    private IUploadListener uploadListener = new IUploadListener(){
        @Override
        public void onUploadFailed(int errorCode) {
            finishOneFile(false);
        }
        
        @Override
        public boolean onUploadResultReceived(Message msg) {
            // Hands the cancel flag back to the Upload each time it receives a result message.
            return isCancel;
        }
        
        @Override
        public void onUploadStopped(Exception e) {
            finishOneFile(false);
        }
        
        @Override
        public void onUploadSucceeded() {
            finishOneFile(true);
        }
    };
    
    public BackupPreference(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        this.setOnPreferenceClickListener(uploadClick);
    }
    
    private void popDialog(int msg) {
        AlertDialog dlg = new AlertDialog.Builder(context)
        .setTitle(R.string.online_backup)
        .setMessage(msg)
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }
        )
        .create();
        dlg.show();
    }
    
    /**
     * Example: the first file fails and the second succeeds; fileCount goes 2, 1, 0 and success
     * goes false, true, so finish(true) runs once, after the second result.
     */
    private void finishOneFile(boolean success) {
        fileCount--;
        this.success |= success;
        if(fileCount <= 0) {
            finish(this.success);
        }
    }
    
    /**
     * If the user cancelled, only the progress dialog is closed. process can be null when
     * decryption fails before the dialog exists.
     */
    private void finish(boolean success) {
        if (!isCancel){
            if (success)
                popDialog(R.string.online_backup_success);
            else
                popDialog(R.string.online_backup_fail);
        }
        if (process != null)
            process.dismiss();
    }
    
    protected void backup() {
        // Cleared first so that a cancel from an earlier run does not suppress this one.
        isCancel = false;
        // When the light lock cannot be taken, only a toast is shown and nothing is uploaded.
        if(!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.BackupRestore, 5)){
            Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
        }
        else{
            EngineLock.getInstance().lock();
            try{
                // Reset before anything can fail, so every early exit below still counts against a
                // fresh total.
                fileCount = 2;
                success = false;
                // 解密保存的密码
                String password;
                try {
                    // The stored password is kept DES-encrypted with the username as the key and
                    // is decrypted here for the upload calls.
                    password = Crypter.bytesToString(Crypter.decryptByDES(Crypter.stringToBytes(SettingsManager.getInstance().getPassword()), SettingsManager.getInstance().getUsername()));
                } catch (CryptException e1) {
                    e1.printStackTrace();
                    // Reports failure without starting any upload; the finally block still
                    // releases both locks.
                    finish(false);
                    return;
                }
                String token = SettingsManager.getInstance().getToken();
                // Indeterminate and cancellable, so the user can back out; back-out sets isCancel
                // through the listener below.
                process = ProgressDialog.show(context, context.getResources().getString(R.string.online_backup), context.getResources().getString(R.string.online_backingup), true, true);
                process.setOnCancelListener(new DialogInterface.OnCancelListener(){
                    public void onCancel(DialogInterface dialog) {
                        isCancel = true;
                        finish(false);
                    }
                });
                try{
                    File f = context.getFileStreamPath("chs_usr.img");
                    FileInputStream fi = new FileInputStream(f);
                    Upload u = new Upload(uploadListener);
                    // A cancel that arrives before the upload starts is counted as a failed file,
                    // so the countdown still reaches zero.
                    if(isCancel) finishOneFile(false); else
                    u.upload("com.daltedex.smartinput.lang.chs.userdata", fi, (int)f.length(), password, "back up", token);
                } catch (IOException e){
                    // A missing or unreadable file counts as one failure, and the second file is
                    // still tried.
                    finishOneFile(false);
                    e.printStackTrace();
                }
                try{
                    File f = context.getFileStreamPath("eng_usr.img");
                    FileInputStream fi = new FileInputStream(f);
                    Upload u = new Upload(uploadListener);
                    if(isCancel) finishOneFile(false); else
                    u.upload("com.daltedex.smartinput.lang.western.userdata", fi, (int)f.length(), password, "back up", token);
                } catch (IOException e){
                    finishOneFile(false);
                    e.printStackTrace();
                }
            }
            finally{
                // Runs on every path out of the outer try, including the early return after a
                // decryption error.
                EngineLock.getInstance().unlock();
                EngineLock.getInstance().releaseLightLock();
            }
        }
    }
}
