/*
 * Offers a chooser dialog for getting a package: a market search, a direct download from the app's
 * server, or a second store scheme. For the direct download it runs the download with a progress
 * dialog and then opens the system package installer. Choosing the server stores mDownloadLink and
 * mDownloadpackageName, refreshes FileDownloader and posts either noNetwork or showDownload on
 * mHandler. Confirming calls downloadAPK, which gives mProgressHandler to FileDownloader; each
 * message's what value is a percentage. Every dialog applies mWindowAttr and the chooser shows
 * mProductInfo, so updateWindowToken and setProductInfoString are meant to run before
 * downloadProduct.
 */
package com.daltedex.smartinput.customization;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.daltedex.net.DaltedexHttpClient;
import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;

import java.io.File;
import java.util.List;

public class DalteDexProductDownloader {
    /**
     * Context used for resources, dialogs, the package manager and starting activities.
     */
    private Context                    mCtx                    = null;
    /**
     * Created again on each downloadAPK call and closed by mProgressHandler.
     */
    private ProgressDialog             mDownloadProgressDialog = null;
    /**
     * Bound to the thread that built this object; every runnable below is posted through it.
     */
    private Handler                    mHandler                = null;
    /**
     * Message text of the chooser dialog; null until setProductInfoString.
     */
    private String                     mProductInfo            = null;
    /**
     * Set by the server choice and read by downloadAPK.
     */
    private String                     mDownloadLink           = null;
    /**
     * Package name of the last server choice; it serves as both the download file name and the
     * install file name.
     */
    private String                     mDownloadpackageName    = null;
    /**
     * Built inside downloadAPK and registered with FileDownloader to receive progress.
     */
    private Handler                    mProgressHandler        = null;
    /**
     * Window layout params applied to every dialog this class shows.
     */
    private WindowManager.LayoutParams mWindowAttr             = null;
    
    /**
     * Shown when neither mobile nor Wi-Fi is connected; its only button just closes it.
     */
    private Runnable                   noNetwork               = new Runnable() {
                                                                   public void run() {
                                                                       String title = mCtx.getResources()
                                                                               .getString(R.string.download_apk_title);
                                                                       String msg = mCtx.getResources()
                                                                               .getString(R.string.download_apk_nonetwork);
                                                                       AlertDialog dialog = new AlertDialog.Builder(mCtx).setTitle(title)
                                                                               .setMessage(msg)
                                                                               .setPositiveButton(mCtx.getResources()
                                                                                       .getString(R.string.yes),
                                                                                       new DialogInterface.OnClickListener() {
                                                                                           public void onClick(
                                                                                                   DialogInterface dialog,
                                                                                                   int whichButton) {
                                                                                           }
                                                                                       }).create();
                                                                       // Attributes are set before show() so the window
                                                                       // opens with them.
                                                                       dialog.getWindow().setAttributes(mWindowAttr);
                                                                       dialog.show();
                                                                   }
                                                               };

    /**
     * Asks the user to confirm the download; only the positive button starts downloadAPK.
     */
    private Runnable                   showDownload            = new Runnable() {
                                                                   public void run() {
                                                                       String title = mCtx.getResources()
                                                                               .getString(R.string.download_confirmation_title);
                                                                       String msg = mCtx.getResources()
                                                                               .getString(R.string.download_confirmation_content);
                                                                       AlertDialog dialog = new AlertDialog.Builder(mCtx).setTitle(title)
                                                                               .setMessage(msg)
                                                                               .setPositiveButton(mCtx.getResources()
                                                                                       .getString(android.R.string.yes),
                                                                                       new DialogInterface.OnClickListener() {
                                                                                           public void onClick(
                                                                                                   DialogInterface dialog,
                                                                                                   int whichButton) {
                                                                                               // Runs on the main thread from the click, so the
                                                                                               // progress dialog opens right after this one closes.
                                                                                               downloadAPK();
                                                                                           }
                                                                                       })
                                                                               .setNegativeButton(mCtx.getResources()
                                                                                       .getString(android.R.string.no),
                                                                                       new DialogInterface.OnClickListener() {
                                                                                           public void onClick(
                                                                                                   DialogInterface dialog,
                                                                                                   int whichButton) {
                                                                                           }
                                                                                       }).create();
                                                                       
                                                                       dialog.getWindow().setAttributes(mWindowAttr);
                                                                       dialog.show();
                                                                   }
                                                               };
    
    /**
     * Posted when Back is released on the progress dialog; asks whether to stop the download.
     */
    private Runnable                   downloadCancel          = new Runnable() {
                                                                   public void run() {
                                                                       String title = mCtx.getResources()
                                                                               .getString(R.string.download_apk_title);
                                                                       String msg = mCtx.getResources()
                                                                               .getString(R.string.download_apk_cancel);
                                                                       AlertDialog dialog = new AlertDialog.Builder(mCtx).setTitle(title)
                                                                               .setMessage(msg)
                                                                               .setPositiveButton(mCtx.getResources()
                                                                                       .getString(android.R.string.yes),
                                                                                       new DialogInterface.OnClickListener() {
                                                                                           public void onClick(
                                                                                                   DialogInterface dialog,
                                                                                                   int whichButton) {
                                                                                               // Cancels the current FileDownloader instance; what
                                                                                               // the progress handler receives then depends on
                                                                                               // FileDownloader.
                                                                                               FileDownloader.getInst()
                                                                                                       .cancelDownload();
                                                                                           }
                                                                                       })
                                                                               .setNegativeButton(mCtx.getResources()
                                                                                       .getString(android.R.string.no),
                                                                                       new DialogInterface.OnClickListener() {
                                                                                           public void onClick(
                                                                                                   DialogInterface dialog,
                                                                                                   int whichButton) {
                                                                                           }
                                                                                       }).create();
                                                                       
                                                                       dialog.getWindow().setAttributes(mWindowAttr);
                                                                       dialog.show();
                                                                   }
                                                               };
                                                               
    /**
     * The no-argument Handler binds to the calling thread's looper, so the object must be built on
     * a thread that has one, normally the UI thread.
     */
    public DalteDexProductDownloader(Context ctx) {
        mCtx = ctx;
        mHandler = new Handler();
    }
    
    /**
     * Stored and applied to dialogs made after this call; dialogs already shown keep their old
     * attributes.
     */
    public void updateWindowToken(WindowManager.LayoutParams lp) {
        mWindowAttr = lp;
    }
    
    public void setProductInfoString(String info) {
        mProductInfo = info;
    }
    
    /**
     * packagename both names the server path and becomes the local file name for the later
     * install.
     */
    public void downloadProduct(String packagename) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx).setIcon(null)
                .setTitle(mCtx.getString(R.string.download_title)).setMessage(mProductInfo);
        // The market search intent is resolved first, and the market button is added only if some
        // activity can handle it.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=vendor"));
        List<ResolveInfo> resolveInfoList = mCtx.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfoList.size() > 0) {
            builder = builder.setPositiveButton(R.string.download_from_market,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // NEW_TASK is required when starting an activity from a Context that
                            // is not an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mCtx.startActivity(intent);
                            dialog.dismiss();
                        }
                    });
        }
        
        builder = builder.setNeutralButton(R.string.download_from_daltedex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The link is the server base plus "/_d/" plus the package name; for
                        // "com.example.app" it ends in "/_d/com.example.app".
                        mDownloadLink = DaltedexHttpClient.serverBase() + "/_d/" + packagename;
                        mDownloadpackageName = packagename;
                        dialog.dismiss();
                        // Refreshed with this context before any download starts; downloadAPK and
                        // both cancel paths later use FileDownloader.getInst().
                        FileDownloader.refreshInst(mCtx);
                        ConnectivityManager cm = (ConnectivityManager) mCtx
                                .getSystemService(Context.CONNECTIVITY_SERVICE);
                        // Network counts as missing only when both mobile and Wi-Fi are absent or
                        // not connected or connecting; either one is enough to proceed.
                        if ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null || !cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) &&
                                (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null || !cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting())) {
                            // Posted rather than shown at once, so the new dialog appears after
                            // this click handler returns and the chooser has been dismissed.
                            mHandler.post(noNetwork);
                        } else {
                            mHandler.post(showDownload);
                        }
                    }
                });

        // Second store scheme; it uses the same fixed id as the market search.
        Uri uri = Uri.parse("himarket://details?id=vendor");
        final Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
        AlertDialog dialog = builder.setNegativeButton(R.string.download_from_himarket,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // startActivity throws if nothing handles the scheme; dismiss is then
                        // skipped, so the chooser stays open behind the toast.
                        try {
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mCtx.startActivity(intent2);
                            dialog.dismiss();
                        } catch (Exception e) {
                            Toast.makeText(
                                    Engine.getInst().getContext(),
                                    Engine.getInst().getResources()
                                            .getString(R.string.himarket_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).create();
        
        // Applied after create() but before show(), as with the other dialogs.
        dialog.getWindow().setAttributes(mWindowAttr);
        dialog.show();
    }
    
    /**
     * Shows a horizontal progress dialog, wires its cancel routes, then starts the download with
     * mDownloadLink and mDownloadpackageName.
     */
    private void downloadAPK() {
        String title = mCtx.getResources().getString(R.string.download_apk_title);
        String msg = mCtx.getResources().getString(R.string.download_apk_inprogress);
        
        mDownloadProgressDialog = new ProgressDialog(mCtx);
        mDownloadProgressDialog.getWindow().setAttributes(mWindowAttr);
        mDownloadProgressDialog.setTitle(title);
        mDownloadProgressDialog.setMessage(msg);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A maximum of 100 matches the percentage carried in each progress message's what field.
        mDownloadProgressDialog.setMax(100);
        // The Cancel button stops the download without asking, while Back asks for confirmation
        // through downloadCancel.
        mDownloadProgressDialog.setButton(mCtx.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        FileDownloader.getInst().cancelDownload();
                    }
                });
        // Back is consumed on both down and up so the dialog never closes itself, but only the up
        // event posts the confirmation, so one press shows one dialog.
        mDownloadProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mHandler.post(downloadCancel);
                    }
                    return true;
                }
                return false;
            }
        });
        mDownloadProgressDialog.setProgress(0);
        mDownloadProgressDialog.show();
        
        // Built on the calling thread's looper, so progress updates touch the dialog on that
        // thread. For example what=42 sets the bar to 42, what=100 or more closes it and installs,
        // and a negative value only closes it.
        mProgressHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int i = msg.what;
                if (i >= 100) {
                    mDownloadProgressDialog.dismiss();
                    installPackage(mDownloadpackageName);
                }
                else if (i >= 0 && i < 100) {
                    mDownloadProgressDialog.setProgress(i);
                }
                else
                    mDownloadProgressDialog.dismiss();
            }
        };
        
        // The handler is registered before the download starts so the earliest progress messages
        // reach it.
        FileDownloader.getInst().setProgressHandler(mProgressHandler);
        FileDownloader.getInst().DownloadFileFormUrl(mDownloadLink,
                mDownloadpackageName);
    }
    
    /**
     * Looks up the file in the app's private files directory under the name given to
     * DownloadFileFormUrl, which is the package name.
     */
    private void installPackage(String filename) {
        File file = mCtx.getFileStreamPath(filename);
        // The APK MIME type, together with the explicit component below, sends the file straight
        // to the system package installer activity.
        Intent intent = new Intent("android.intent.action.PACKAGE_INSTALL");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath().toString()),
                "application/vnd.android.package-archive");
        
        intent.setComponent(new ComponentName("com.android.packageinstaller",
                "com.android.packageinstaller.PackageInstallerActivity"));
        mCtx.startActivity(intent);
        
    }

}
