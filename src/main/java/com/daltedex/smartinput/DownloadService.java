/*
 * Bound service that fetches a language pack APK and hands it to the package installer. A binder
 * call starts one DownloadThread per request and returns at once. The thread builds the URL from a
 * string resource plus the pack's APK name and streams the HTTP body to temp.apk under
 * DOWNLOAD_FILEPATH. Only when no IOException occurred does it open that file with an install view
 * intent through the engine's context.
 */
package com.daltedex.smartinput;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadService extends Service {

    public static final String DOWNLOAD_FILEPATH="/sdcard/download";

    IDownloadService.Stub mBinder = new IDownloadService.Stub()
    {
        // Runs on a binder thread; the network work moves to a new thread so the caller is not
        // blocked.
        public void downloadAndInstall(String language) throws RemoteException
        {
            DownloadThread dt = new DownloadThread();
            dt.setLanguage(language);
            dt.start();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    class DownloadThread extends Thread {

        private String language;
        public void setLanguage(String language){
            this.language = language;
        }
        public void run() {

            String uriString = Engine.getInst().getContext().getResources().getString(R.string.download_uri);
            String apkName = AllLanguagePacks.getApkNameFromId(AllLanguagePacks.getIdFromName(language));
            // A null or empty APK name falls back to the AndroidEngPack suffix.
            uriString += apkName == null || apkName.length() == 0 ? "AndroidEngPack" : apkName;
            String destinationFilename = "temp.apk";
            boolean filedownloaded = true;
            HttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(String.format(uriString));

            try {
                HttpResponse response = client.execute(request);

                // Any status other than 200 becomes an IOException, so the catch marks the
                // download failed and no install starts.
                if (response.getStatusLine().getStatusCode() != 200) { 
                    throw new IOException();
                }       

                HttpEntity entity = response.getEntity();
                InputStream instream = entity.getContent();
                int len = 0;
                byte[] buffer = new byte[8 * 1024];      
                int len2 = 0;      
                int fileSize = (int) entity.getContentLength();      
                FileOutputStream fs = new FileOutputStream(new File(DOWNLOAD_FILEPATH+"/"+destinationFilename));      
                try {
                for (len = 0; (len2 = instream.read(buffer)) > 0; ) {
                    len += len2;
                    fs.write(buffer, 0, len2);
                }      
                } finally {
                // Closed in finally so a read or write failure still releases the file before the
                // outer catch runs.
                fs.close();      
                }

            } catch (IOException e) 
            {
                filedownloaded = false;
            } finally {
                // Shuts down the client's connections on success and failure alike.
                client.getConnectionManager().shutdown();
            }

            if(filedownloaded){

                Intent apkintent = new Intent(Intent.ACTION_VIEW);
                Uri puri = Uri.fromFile(new File(DOWNLOAD_FILEPATH+"/"+destinationFilename));
                apkintent.setDataAndType(puri, "application/vnd.android.package-archive");
                // Required when an activity is started from a context that is not an activity.
                apkintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The engine context must be a TouchPalIME, or this cast throws
                // ClassCastException.
                TouchPalIME pp = (TouchPalIME) Engine.getInst().getContext();
                pp.startActivity(apkintent);
            }

        }
    }      

}
