/*
 * Checks a server for a newer build of the app and, if the user agrees, downloads and installs it.
 * updateSoftwareApk shows a cancelable progress dialog and starts a worker thread. That thread
 * sends the current version, parses the reply and posts one of the result Runnables to mHandler,
 * so every result dialog is built on the handler's thread. Choosing Yes in the update prompt runs
 * downloadUpdate, which gives FileDownloader a progress handler and installs the file once
 * progress reaches MAX_PROGRESS. The volatile isCancel flag, set when the checking dialog is
 * cancelled, is shared by both threads and suppresses any later result dialog.
 */
package com.daltedex.smartinput.customization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.httpclient.HttpErrorHandler;
import com.daltedex.smartinput.httpclient.HttpRequester;
import com.daltedex.smartinput.httpclient.HttpResponseHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdater {
	private Activity mActivity;
    private Context mCtx;
	private String downlaodUri;

	private ProgressDialog mPd;

	public ProgressDialog mDownloadProgressDialog;
	
	/**
	 * Version of the running build, taken from the digits of a string resource; appVersionNew is
	 * the server's version and stays at its last value unless a reply carries one.
	 */
	private int appVersionOld;
	private int appVersionNew;
	private String appIdOld = "com.daltedex.android.touchpal";
	/**
	 * Written on the UI thread by the progress dialog's cancel listener and read by the worker
	 * thread and the posted Runnables, hence volatile.
	 */
	private volatile boolean isCancel;
	
	public Handler mHandler;

	public Handler mProgressHandler;
	private final String packageName = "TouchPal.apk";
	public final int MAX_PROGRESS = 100;
	private final String TYPE_ID_KEY = "TypeId";

	private final String APP_ID_KEY = "AppId";

	private final String APP_VERSION_KEY = "AppVersion";

	private final String TYPE_ClientSoftwareInfo = "http://schemas.daltedex.com/online/ClientSoftwareInfo";

	private final String DOWNLOAD_URL = "DownloadUrl";
	
	private final String HEAD_KEY = "retval";

	/**
	 * Posted when the server offers a newer version; it does nothing if the check was cancelled,
	 * otherwise it replaces the progress dialog with a Yes/No prompt.
	 */
	private Runnable showUpdate = new Runnable() {
		public void run() {
			if (isCancel) return;
			mPd.dismiss();
			String title = mCtx.getResources().getString(
					R.string.update_title);
			String msg = mCtx.getResources().getString(
					R.string.update_upgrade);
			new AlertDialog.Builder(mActivity)
					.setTitle(title)
					.setMessage(msg) 
					.setPositiveButton(
							mCtx.getResources()
									.getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
									downloadUpdate();
								}
							})
					.setNegativeButton(
							mCtx.getResources()
									.getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
	};

	
	private Runnable noUpdate = new Runnable() {
		public void run() {
			if (isCancel) return;
			mPd.dismiss();
			String title = mCtx.getResources().getString(R.string.update_title);
			String msg = mCtx.getResources().getString(R.string.update_uptodate);
			new AlertDialog.Builder(mActivity)
			.setTitle(title)
			.setMessage(msg) 
			.setPositiveButton(
					mCtx.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
		}
	};


	private Runnable checkFailed = new Runnable() {
		public void run() {
			if (isCancel) return;
			mPd.dismiss();
			String title = mCtx.getResources().getString(R.string.update_title);
			String msg = mCtx.getResources().getString(R.string.update_connect);
			new AlertDialog.Builder(mActivity)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(
					mCtx.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
		}
	};
	
	/**
	 * Public confirmation prompt for stopping a running download; it ignores isCancel, and only
	 * Yes calls cancelDownload.
	 */
	public Runnable downloadCancel = new Runnable() {
		public void run() {
			String title = mCtx.getResources().getString(
					R.string.update_title);
			String msg = mCtx.getResources().getString(
					R.string.update_transmission_cancel);
			new AlertDialog.Builder(mActivity)
					.setTitle(title).setMessage(msg)
					.setPositiveButton(
							mCtx.getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									FileDownloader.getInst().cancelDownload();
								}
							})
					.setNegativeButton(
							mCtx.getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).show();
		}
	};

	public ApkUpdater(Activity activity) {
		mActivity = activity;
		// Resources are read through the base context, while dialogs need the activity itself as
		// their owner.
		mCtx = mActivity.getBaseContext();
		// Bound to the calling thread's looper, so every Runnable posted from the worker thread
		// runs there.
		mHandler = new Handler();
	}

	public void updateSoftwareApk() {
		// Called before every check so the shared FileDownloader is refreshed with this context.
		FileDownloader.refreshInst(mCtx);

		String title = mCtx.getResources().getString(R.string.update_title);
		String msg = mCtx.getResources().getString(
				R.string.update_checking);
		// Cleared so a cancel from an earlier check does not suppress this check's result.
		isCancel = false;
		// Indeterminate and cancelable; cancelling only sets the flag, so the worker thread keeps
		// running until its next isCancel check.
		mPd = ProgressDialog.show(mActivity, title, msg,
				true, true);
		mPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				isCancel = true;
			}
		});
		Thread checkUpdate = newCheckupdate();
		checkUpdate.start();
	}

	private Thread newCheckupdate() {
		return new Thread() {
			public void run() {
				// The current version number is made of the digits in the build date string
				String buildDate = mCtx.getString(R.string.optpage_builddate_summary);
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < buildDate.length(); i++) {
					if (Character.isDigit(buildDate.charAt(i))) {
						sb.append(buildDate.charAt(i));
					}
				}
				// Only digits are kept, so a summary of "build 1.2-34" gives 1234; no digits, or
				// more than an int can hold, makes this throw NumberFormatException, which is not
				// caught.
				appVersionOld = new Integer(sb.toString());

				HttpResponseHandler respHandler = new HttpResponseHandler();
				JSONObject requestData = new JSONObject();
				try {
					requestData.put(APP_ID_KEY, appIdOld);
					requestData.put(TYPE_ID_KEY, TYPE_ClientSoftwareInfo);
					requestData.put(APP_VERSION_KEY, appVersionOld);
				} catch (JSONException e) {
					Log.e("", "RequestData Generates a JSON excption, "
							+ "error message = " + e.getMessage());
					mHandler.post(checkFailed);
					return;
				}
				// Cancel is checked before and after the blocking request, so a cancelled check
				// only dismisses the dialog and shows no result.
				if (isCancel) {
					if (mPd.isShowing())
						mPd.dismiss(); 
					return;
				}
				// Blocks this worker thread; the error handler is given mHandler and checkFailed
				// for request failures.
				String downloadJsonInfo = (String)HttpRequester.getInstance().doSend(requestData.toString(), "CheckUpdates",
					respHandler, new HttpErrorHandler(mCtx, mHandler, checkFailed));

				if (isCancel) {
					if (mPd.isShowing())
						mPd.dismiss(); 
					return;
				}
				JSONObject responseData = null;

				try {
					// An empty reply only closes the progress dialog and posts no result dialog.
					if (TextUtils.isEmpty(downloadJsonInfo)) {
						if (mPd.isShowing())
							mPd.dismiss();
						return;
					}
					responseData = new JSONObject(downloadJsonInfo);
				} catch (JSONException e) {
					Log.e("",
							"Received a invalid server response, error message = "
									+ e.getMessage());
					mHandler.post(checkFailed);
					return;
				}
				try {
					// An empty object, or a JSON null under retval, means no update; a missing
					// retval key makes get throw JSONException, which reaches the catch below and
					// posts checkFailed.
					if (responseData != null
							&& responseData.toString().equals("{}")) {
						mHandler.post(noUpdate);
						return;
					} else if (responseData.get(HEAD_KEY) == null) {
						mHandler.post(checkFailed);
						return;
					} else if (responseData.get(HEAD_KEY).equals(JSONObject.NULL)) {
						mHandler.post(noUpdate);
						return;
					}
					JSONObject head = (JSONObject) responseData.get(HEAD_KEY);

					// Only a TypeId matching the update-description schema sets the download
					// address and new version; any other type leaves both fields untouched.
					if (head.has(TYPE_ID_KEY)) {
						String type = head.getString(TYPE_ID_KEY);
						if (type
								.equals("http://schemas.daltedex.com/online/ClientSoftwareUpdateDescription")) {
							if (head.has(DOWNLOAD_URL)) {
								downlaodUri = head.getString(DOWNLOAD_URL);
							}

							if (head.has(APP_ID_KEY)) {
								head.getString(APP_ID_KEY);
							}

							if (head.has(APP_VERSION_KEY)) {
								appVersionNew = head.getInt(APP_VERSION_KEY);
							}
						}
					}
				} catch (JSONException e) {
					Log.e("",
							"Server response has invalid content, error message = "
									+ e.getMessage());
					mHandler.post(checkFailed);
					return;
				}

				// Example: running 1234 with the server at 1240 and a non-empty URL shows the
				// prompt; equal versions or no URL post noUpdate.
				if (appVersionNew > appVersionOld
						&& !TextUtils.isEmpty(downlaodUri)) {
					if (isCancel) {
						if (mPd.isShowing()) { 
							mPd.dismiss();
						}
						return;
					}
					mHandler.post(showUpdate);
				} else {
					mHandler.post(noUpdate);
				}
			}
		};
	}

    private void downloadUpdate() {
		// Opens the activity's dialog with id 0; mDownloadProgressDialog is never assigned in this
		// class, so it must be set from outside before this line or setProgress throws
		// NullPointerException.
		mActivity.showDialog(0);
		mDownloadProgressDialog.setProgress(0);
		mProgressHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// msg.what carries a percentage: 0 to 99 moves the bar, 100 or more closes it and
				// installs, and a negative value such as -1 closes it without installing.
				int progress = msg.what;

				if (progress >= MAX_PROGRESS) {
					mDownloadProgressDialog.dismiss();
					installPackage(packageName);
				} else {
					if (progress >= 0 && progress < MAX_PROGRESS) {
						mDownloadProgressDialog.setProgress(progress);
					} else { 
						mDownloadProgressDialog.dismiss();
					}
				}
			}
		};
		FileDownloader.getInst().setProgressHandler(mProgressHandler);
		// The file name passed here must be the same one installPackage later looks up.
		FileDownloader.getInst()
				.DownloadFileFormUrl(downlaodUri, packageName);
	}
	
	private void installPackage(String packageName) {
		// Resolves the name inside the app's private files directory, so the downloader must have
		// saved the file there under this name.
		File apkfile = mActivity.getFileStreamPath(packageName);

		Intent intent = new Intent("android.intent.action.PACKAGE_INSTALL");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri mUri = Uri.parse("file://" + apkfile.getAbsolutePath().toString());
		String type = "application/vnd.android.package-archive";
		intent.setDataAndType(mUri, type);
		intent.setComponent(new ComponentName("com.android.packageinstaller",
				"com.android.packageinstaller.PackageInstallerActivity"));
		mActivity.startActivity(intent);
	}
}
