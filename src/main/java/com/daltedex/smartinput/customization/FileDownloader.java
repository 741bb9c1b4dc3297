/*
 * Downloads a URL into a file in the app's files directory on a background AsyncTask and reports
 * progress to a caller-supplied Handler as empty messages whose code is a percentage. The single
 * shared instance is created by refreshInst and then fetched with getInst. setProgressHandler must
 * be called before a download starts, because the task messages the handler from its first step.
 * Codes are 0 at start, 1 to 99 while bytes arrive, 100 on success and -1 on cancellation or
 * failure. Cancellation combines the shared volatile flag with AsyncTask cancellation, and a
 * download stopped by the flag deletes its partial file.
 */
package com.daltedex.smartinput.customization;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.smartinput.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Observable;

public class FileDownloader extends Observable {

	/**
	 * Shared between the caller thread and the worker. It is set by cancelDownload, an empty
	 * response or a read failure, and it is checked between chunks so the loop stops.
	 */
	private volatile boolean isCancel;

	private Context mCtx;

	private final int MAX_PROGRESS = 100;

	private Handler mProgressHandler;

	private BackgroundDownloadTask mTask;

	private static FileDownloader sInstance = null;

	private FileDownloader(Context ctx) {

		mCtx = ctx;
		isCancel = false;
	}

	/**
	 * Returns null until refreshInst has run once.
	 */
	public static FileDownloader getInst() {

		return sInstance;
	}

	/**
	 * Double-checked creation, so later calls keep the first Context and ignore the one passed.
	 */
	public static void refreshInst(Context ctx) {

		if (sInstance == null) {
			synchronized (FileDownloader.class) {
				if (sInstance == null) {
					sInstance = new FileDownloader(ctx);
				}
			}
		}
	}

	/**
	 * Starts a new task when none exists or the previous one finished or was cancelled. While one
	 * is still running, a second starts only if the target file does not exist yet; otherwise the
	 * call does nothing. Arguments go in fileName, url order, matching doInBackground.
	 */
	public void DownloadFileFormUrl(String url, String fileName) {

		if (mTask != null) {
			if (mTask.isCancelled() || mTask.getStatus() == AsyncTask.Status.FINISHED) {
				mTask = new BackgroundDownloadTask();
				mTask.execute(fileName, url);
			} else {
				File pFile = mCtx.getFileStreamPath(fileName);
				if (pFile.exists() == false) {
					mTask = new BackgroundDownloadTask();
					mTask.execute(fileName, url);
				}
			}
		} else {
			mTask = new BackgroundDownloadTask();
			mTask.execute(fileName, url);
		}

	}

	/**
	 * Requires a download to have been started, since mTask is dereferenced.
	 */
	public void cancelDownload() {

		isCancel = true;
		mTask.cancel(true);
	}

	public void setProgressHandler(Handler progressHandler) {

		mProgressHandler = progressHandler;
	}

	private class BackgroundDownloadTask extends AsyncTask<String, Integer, Object> {

		private File mDownloadFile = null;

		private URLConnection ucon = null;

		private FileOutputStream mFOS = null;

		private InputStream mIS = null;

		private BufferedInputStream mBIS = null;

		private int mLength = 0;

		private int mProgress = 0;

		@Override
		protected Object doInBackground(String... args) {

			// Tells the handler, from the worker thread, that the download began at 0 percent.
			mProgressHandler.sendEmptyMessage(0);
			String fileName = args[0];
			String url = args[1];

			try {
				isCancel = false;
				try {
					URL u = new URL(url);
					ucon = u.openConnection();
				} catch (MalformedURLException e) {
					Log.e("", "OpenConnection Fail, error message : " + e.getMessage());
					return e;
				} catch (IOException e) {
					Log.e("", "OpenConnection Fail, error message : " + e.getMessage());
					return e;
				}

				try {
					mIS = ucon.getInputStream();
				} catch (IOException ioe) {
					Log.e("",
							"Get input stream from URL connection fail, error message : "
									+ ioe.getMessage());
					return ioe;
				}

				// An unknown length (-1) or zero counts as an invalid response, since the
				// percentage below divides by it. Setting the flag makes onPostExecute send -1.
				mLength = ucon.getContentLength();
				if (mLength <= 0) {
					Log.e("", "Server return a invalid stream");
					isCancel = true;
					return null;
				}

				File pFile = mCtx.getFileStreamPath(fileName);
				if (pFile.exists() == false) {
					// Create the file in the app's files directory
					try {
						// Opening and closing creates an empty file at the path that
						// FileOutputStream reopens below.
						mCtx.openFileOutput(pFile.getName(), Context.MODE_WORLD_READABLE).close();
					} catch (FileNotFoundException e) {
						Log.e("", "FileNotFoundException, error message : " + e.getMessage());
					} catch (IOException e) {
						Log.e("", "IOException, error message : " + e.getMessage());
					}
				}

				if (!isCancel) {
					mDownloadFile = new File(pFile.getPath());
					try {
						mFOS = new FileOutputStream(mDownloadFile);
					} catch (FileNotFoundException e) {
						Log.e("", "FileNotFoundException, error message : " + e.getMessage());
						return e;
					}

					mBIS = new BufferedInputStream(mIS);
					// Read input stream
					byte[] buffer = new byte[8192];
					int len;
					int totallen = 0;
					try {
						while (true) {
							// Ends at end of stream, where read returns -1, or once the flag is
							// raised.
							if ((len = mBIS.read(buffer)) > 0 && !isCancel) {
								mFOS.write(buffer, 0, len);
								totallen += len;

								// For example, 4096 of 16384 bytes gives 25. Only increases are
								// published, and values above 100 are dropped when the server
								// sends more than its stated length.
								int currProgress = (int) ((float) totallen / mLength * 100f);
								if (currProgress > mProgress
										&& currProgress <= MAX_PROGRESS
										&& !isCancel) {
									mProgress = currProgress;
									publishProgress(mProgress);
								}
							} else {
								break;
							}
						}
					} catch (IOException e) {
						Log.e("",
								"Write file to disk IOException, error message : " + e.getMessage());
						isCancel = true;
						return e;
					}
				}
			} finally {
				try {
					if (mBIS != null)
						mBIS.close();
					if (mIS != null)
						mIS.close();
					if (mFOS != null)
						mFOS.close();
					// Only a flagged download loses its file; a completed one stays in place.
					if (isCancel && mDownloadFile != null)
						mDownloadFile.delete();
				} catch (IOException ioe) {
					Log.e("", "Release Streams IOException, error message : " + ioe.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);

			// Progress arriving after the flag is raised is dropped.
			if (!isCancel) {
				// MAX_PROGRESS is sent once, by onPostExecute, after the file is closed.
				if (values[0] < MAX_PROGRESS)
					mProgressHandler.sendEmptyMessage(values[0]);

				if (values[0] == -1) {
					mTask.cancel(true);
				}
			}

		}

		@Override
		protected void onCancelled() {

			super.onCancelled();

			// Runs instead of onPostExecute for a cancelled task, so -1 is the handler's only end
			// signal in that case.
			mProgressHandler.sendEmptyMessage(-1);
			try {
				if (mBIS != null)
					mBIS.close();
				if (mIS != null)
					mIS.close();
				if (mFOS != null)
					mFOS.close();
				if (isCancel && mDownloadFile != null)
					mDownloadFile.delete();
			} catch (IOException ioe) {
				Log.e("", "Release Streams IOException, error message : " + ioe.getMessage());
			}
		}

		@Override
		protected void onPostExecute(Object result) {

			super.onPostExecute(result);

			// A non-null result is the exception that doInBackground returned; its message is
			// shown after the localized failure text.
			if (result != null) {
				String fail = mCtx.getResources().getString(R.string.update_transmission_fail);
				Toast.makeText(mCtx, fail + "\n" + ((Exception) result).getMessage(),
						Toast.LENGTH_SHORT).show();
			}

			// 100 is sent only when no exception came back and the flag is clear. An empty
			// response returns null with the flag set, so it yields -1.
			if (!isCancel && result == null) {
				mProgressHandler.sendEmptyMessage(100);
			} else {
				mProgressHandler.sendEmptyMessage(-1);
			}

			mTask.cancel(true);
		}

	}
}
