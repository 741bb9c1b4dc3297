/*
 * Downloads batches of hot words for the pinyin dictionary on a worker thread and merges them into
 * the engine's dictionary, showing progress and result dialogs on the UI thread. updateHotWord
 * resets the shared state, shows a cancelable progress dialog and starts the thread built by
 * newCheckupdate. That thread takes the engine locks and switches to the pinyin language. It then
 * sends the dictionary version to the server and applies each returned batch for as long as the
 * response head reports more updates, and finally restores the original language. The dialogs are
 * driven by posting the Runnable fields through mHandler, and the thread polls isCancel, which the
 * dialog's cancel listener sets, to stop early.
 */
package com.daltedex.smartinput.customization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.IDictionary;
import com.daltedex.smartinput.httpclient.HttpErrorHandler;
import com.daltedex.smartinput.httpclient.HttpRequester;
import com.daltedex.smartinput.httpclient.HttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HotWordUpdater
{
	private Activity mActivity;
	private Context mCtx;
	private Handler mHandler;
	private ProgressDialog mPd;
	/**
	 * Written by the progress dialog's cancel listener on the UI thread and read by the worker
	 * thread, so it is volatile.
	 */
	private volatile boolean isCancel;
	/**
	 * Holds at most four newly added words, used as a ring buffer through the local index in the
	 * worker loop.
	 */
	private List<String> displayString;
	/**
	 * Counts every word appended during one run; it is shown in the completion message.
	 */
	private int updateStringCounter = 0;

	//Define for http channel
	private final String TYPE_ID_KEY = "TypeId";
	private final String DICTIONARY_ID_KEY = "DictionaryId";
	private final String TYPE_DictionaryInfo = "http://schemas.daltedex.com/online/DictionaryInfo";
	private final String HAS_MORE_UPDATES = "HasMoreUpdates";
	private final String UPDATE_TO_TIME_STAMP = "UpdateToTimeStamp";
	private final String LAST_TIME_STAMP = "LastTimeStamp";
	private final String HEAD_KEY = "retval";
	private final String KEY_KEY = "K";
	private final String WORD_KEY = "W";
	private final String PRIORITY_KEY = "P";
	/**
	 * Drives the do-while loop and is reset to false at the start of each pass, so any break or
	 * missing field ends the loop.
	 */
	private boolean hasMoreUpdates;
	/**
	 * Dictionary version read before each request and sent to the server as LastTimeStamp.
	 */
	private int updateToTimeStampOld;
	/**
	 * Read from the response head. If the head omits it, the value from the previous pass or run
	 * is kept.
	 */
	private int updateToTimeStampNew;
	
	/**
	 * One parsed entry from a response. Missing fields stay null, or 0 for priority.
	 */
	public class UserWord
	{
		String key;
		String word;
		int priority;
	}
	
	public HotWordUpdater(Activity activity)
	{
		mActivity = activity;
		mCtx = mActivity.getBaseContext();
		// Handler() binds to the looper of the constructing thread, so the constructor must run on
		// the UI thread for the posted dialogs to work.
		mHandler = new Handler();
	}
	
	public void updateHotWord()
	{
		String title = mCtx.getResources().getString(R.string.hotword_update_title);
		String msg = mCtx.getResources().getString(R.string.hotword_update_downloading_message);

		// Resets the per-run state before the worker starts, because the same instance can be
		// reused for several runs.
		isCancel = false;
		updateStringCounter = 0;
		displayString = new ArrayList<String>();
		// The dialog is indeterminate and cancelable, and canceling it only sets the flag that the
		// worker checks.
		mPd = ProgressDialog.show(mActivity, title, msg, true, true );
		mPd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface arg0)
			{
				isCancel = true;
			}
		});

		Thread checkUpdate = newCheckupdate();
		checkUpdate.start();
	}

	/**
	 * Dismisses progress and lists the kept words by walking displayString from the last slot to
	 * the first, joined with the localized comma, together with the total count.
	 */
	private Runnable showUpdate = new Runnable() {
		public void run()
		{
			mPd.dismiss();
			String title = mCtx.getResources().getString(R.string.hotword_update_title);
			StringBuilder msg = new StringBuilder();
			for (int i = displayString.size() - 1; i >= 0; i --)
			{
				if (i != displayString.size() - 1)
					msg.append(mCtx.getResources().getString(R.string.string_comma));
				msg.append(displayString.get(i));
			}
			new AlertDialog.Builder(mActivity).setTitle(title).setMessage(String.format(
					mCtx.getResources().getString(R.string.hotword_update_done_message), msg.toString(), updateStringCounter))
					.setPositiveButton(mCtx.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
							}
					}).show();
		}
	};

	private Runnable noUpdate = new Runnable() {
        public void run()
        {
			// A run canceled by the user shows no result dialog.
			if (isCancel) return;
			mPd.dismiss();
			String title = mCtx.getResources().getString(R.string.hotword_update_title);
			String msg = mCtx.getResources().getString(R.string.hotword_update_uptodate_message);
			new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg).setPositiveButton(mCtx.getResources().getString(
					R.string.yes), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
                        }
            }).show();	
		}
    };
	
	private Runnable checkFailed = new Runnable() {
		public void run()
		{
			if (isCancel) return;
			mPd.dismiss();
			String title = mCtx.getResources().getString(R.string.hotword_update_title);
			String msg = mCtx.getResources().getString(R.string.hotword_update_error);
			new AlertDialog.Builder(mActivity).setTitle(title).setMessage(msg).setPositiveButton(mCtx.getResources().getString(R.string
					.yes), new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
			        		}
	        }).show();
		}
	};
	
	/**
	 * Only extends the progress text with a note that the update is slow. It is posted on the
	 * fourth pass of the loop, when count is 3.
	 */
	private Runnable showToast = new Runnable() {
		public void run()
		{
			if (mPd != null)
			{
				mPd.setMessage(new StringBuilder().append(mCtx.getResources().getString(R.string
						.hotword_update_downloading_message))
        				.append('\n')
        				.append(mCtx.getResources().getString(R.string.update_long_time)).toString());
			}
		}
	};
	
	private Thread newCheckupdate()
	{
		return new Thread()
		{
			@Override
			public void run()
			{
				// If the light lock cannot be taken, the dialog is closed and a toast is shown,
				// without touching the engine.
				if(!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.DictionaryUpdate, 5)){
					mHandler.post(new Runnable() {
						public void run()
						{
							mPd.dismiss();
							Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
						}
					});
					return;
				}
				// Both locks are released in the finally block, including on the early returns
				// inside it.
				EngineLock.getInstance().lock();
				try
				{
					// Remembers the current language id so it can be restored once the loop ends.
					// It stays null if no language is loaded.
					String orginalLang = null;
					if(Engine.getInst().getLanguage() != null)
						orginalLang = Engine.getInst().getLanguage().getId(); 		
					
					// Every request targets the pinyin dictionary, so the engine is switched to
					// that language first.
					boolean switchLangSuccess = Engine.getInst().changeLanguage("com.daltedex.smartinput/lang_pinyin", 0);
					if (!switchLangSuccess)
					{
						mHandler.post(checkFailed);
						return;
					}
					
					int count = 0;
					do 
					{
						hasMoreUpdates = false;
						
						//begin get and update dictionary.
						IDictionary dict = Engine.getInst().getLanguage().getDic();
						// The version is re-read each pass, so a batch applied in the previous
						// pass advances the timestamp sent next.
						updateToTimeStampOld = dict.getDictionaryVersion();
						
						if (count == 3)
							mHandler.post(showToast); 
						
						String mDictionaryId = "com.daltedex.touchpal.lang.pinyin.level2";
						HttpResponseHandler respHandler = new HttpResponseHandler();
						JSONObject requestData = new JSONObject();
						try
						{
							requestData.put(DICTIONARY_ID_KEY, mDictionaryId);
							requestData.put(TYPE_ID_KEY, TYPE_DictionaryInfo);
							requestData.put(LAST_TIME_STAMP, updateToTimeStampOld);
						}
						catch (JSONException e)
						{
							Log.e("", "RequestData Generates a JSON excption, error message = " + e.getMessage());
							mHandler.post(checkFailed);
							break;
						}

						// Cancellation is checked before and after the network call, so a cancel
						// during the request skips parsing the response.
						if (isCancel)
						{
							if (mPd.isShowing())
								mPd.dismiss();
							break;
						}
						
						String downloadJsonInfo = (String) HttpRequester.getInstance().doSend(requestData.toString(),
								"CheckUpdates", respHandler, new HttpErrorHandler(mCtx, mHandler, checkFailed));

						if (isCancel)
						{
							if (mPd.isShowing())
								mPd.dismiss();
							break;
						}
						
						JSONObject responseData = null;
						try
						{
							// An empty response dismisses progress without an error dialog. The
							// final runnable then finds the dialog gone and shows nothing.
							if (TextUtils.isEmpty(downloadJsonInfo))
							{
								Log.i("Update", "downloadJsonInfo is empty");
								if (mPd.isShowing())
									mPd.dismiss();
								break;
							}
							responseData = new JSONObject(downloadJsonInfo);
						}
						catch (JSONException e)
						{
							Log.e("", "Received a invalid server response, error message = " + e.getMessage());
							mHandler.post(checkFailed);
							break;
						}
						
						if (null == responseData)
							break;
							
						try
						{
							if (!responseData.has(HEAD_KEY))
							{
								mHandler.post(checkFailed);
								break;
							}

							JSONObject head = (JSONObject) responseData.get(HEAD_KEY);
							if (head.has(TYPE_ID_KEY))
							{
								String typeId = head.getString(TYPE_ID_KEY);
								if (typeId.equals("daltedex:DictionaryUpdateDescription"))
								{
									if (head.has(HAS_MORE_UPDATES))
										hasMoreUpdates = head.getBoolean(HAS_MORE_UPDATES);
									if (head.has(UPDATE_TO_TIME_STAMP))
										updateToTimeStampNew = head.getInt(UPDATE_TO_TIME_STAMP);
									// A server version not newer than the local one means nothing
									// new. Example: old 120, new 120 posts noUpdate.
									if (updateToTimeStampNew <= updateToTimeStampOld)
									{
										mHandler.post(noUpdate);
									}
									else
									{
										Integer i = 0;
										int index = 0;
										if (dict != null)
										{
											// Entries are keyed "0", "1", …, and the loop stops at
											// the first missing index or on cancel.
											while (responseData.has(i.toString()) && !isCancel)
											{
												JSONObject payload = (JSONObject) responseData.get(i.toString());
												UserWord w = null;
												try
												{
													w = new UserWord();
													if (payload.has(KEY_KEY))
														w.key = payload.getString(KEY_KEY);
													if (payload.has(WORD_KEY))
														w.word = payload.getString(WORD_KEY);
													if (payload.has(PRIORITY_KEY))
														w.priority = payload.getInt(PRIORITY_KEY);
												}
												catch (JSONException e)
												{
													Log.e("", "word payload has invalid content, error message = " + e.getMessage());
												}
												
												// Entries without a word or key, or with a priority
												// outside 0..7, are skipped. A missing P leaves
												// priority 0, which is accepted.
												if (null == w || TextUtils.isEmpty(w.word) || TextUtils.isEmpty(w.key) || w.priority < 0 || w.priority > 7)
												{
													i++;
													continue;
												}
												
												// append word
												if (!dict.isWordExist(w.word, false))
												{
							        				// Ring buffer of the last four new words, starting
							        				// from slot 0 on each pass. For example, after a, b,
							        				// c, d, adding e and f gives [e, f, c, d].
							        				if (displayString.size() < 4)
							        					displayString.add(w.word);
							        				else
							        					displayString.set(index, w.word);
							        				index ++;
							        				index = index % 4;
													
													dict.appendWord(w.key, w.word, w.priority);
													updateStringCounter ++;
												}
												else
												{
													// Override the local priority if priority
													// for this word is higher than the local.
													int pri = dict.getWordPriority(null, w.word);
													// An existing word is only raised in priority, never
													// lowered.
													if (w.priority > pri)
														dict.adjustWordPriority(w.word, w.priority);
												}

												i++;
											}
										}
										// The version is stored only if the batch was not
										// canceled, so a canceled run asks again from the old
										// timestamp next time.
										if (!isCancel)
											dict.setDictionaryVersion(updateToTimeStampNew);
									}
								}
							}
						}
						catch (JSONException e)
						{
							Log.e("", "Server response has invalid content, error message = " + e.getMessage());
							mHandler.post(checkFailed);
							break;
						}
						count ++;
					}while(hasMoreUpdates);

					// The original language is restored only when one was loaded at the start. If
					// that switch fails, the error dialog replaces the summary.
					if (null != orginalLang && !Engine.getInst().changeLanguage(orginalLang, 0))
					{
						mHandler.post(checkFailed);
						return ;
					}
					
					//just show the last four items
    				if (displayString.size() > 0)
    					mHandler.post(showUpdate);
    				else
    					mHandler.post(new Runnable() {
    						// Posted after any noUpdate from the loop, so it runs after that one
    						// has already dismissed the progress dialog. The isShowing check then
    						// keeps the up-to-date dialog from appearing twice.
    						public void run()
    						{
    							if (mPd.isShowing())
    								noUpdate.run();
    						}
    					});
				}
				finally{
					EngineLock.getInstance().unlock();
					EngineLock.getInstance().releaseLightLock();
				}
			}
		};
	}
}
