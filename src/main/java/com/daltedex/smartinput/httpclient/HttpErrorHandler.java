package com.daltedex.smartinput.httpclient;

import android.content.Context;
import android.os.Handler;

import com.daltedex.utilities.TLog;

/**
 * HttpErrorHandler reports HTTP errors and, when a handler and an error
 * callback are given, posts the callback to that handler.
 */
public class HttpErrorHandler {
	private Exception mException;
	private Context mCtx;
	private static final String TAG = HttpErrorHandler.class.getSimpleName();
	private Handler mHandler;
	private Runnable mErrorHandler;

	public HttpErrorHandler(Context ctx) {
		mCtx = ctx;
	}

	public HttpErrorHandler(Context ctx, Handler h, Runnable errorHandler) {
		mCtx = ctx;
		mHandler = h;
		mErrorHandler = errorHandler;
	}

	public void reportError(Exception e) {
		mException = e;
		TLog.e(TLog.TYPE_ONLINEEVENT, TAG, "report error", e );
		// The callback is posted only when both a handler and a callback were given; with the
		// one-argument constructor errors are only logged.
		if (mHandler != null && mErrorHandler != null)
			mHandler.post(mErrorHandler);
	}

	public void reportErrorAndPrintStack(Exception e) {
		// A null exception skips the stack trace but is still reported.
		if (e != null)
			e.printStackTrace();
		reportError(e);
	}
}
