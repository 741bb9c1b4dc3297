package com.daltedex.smartinput.customization;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.IDictionary;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the names of the phone's contacts as user words to the dictionaries of the languages in
 * use. The work runs on a background thread under the light lock and the engine lock, like the
 * hot-word update; progress and the result go back to the UI thread through mHandler.
 */
public class ContactNameIndexer
{
	private Activity mActivity;
	private Context mCtx;
	private Handler mHandler;
	private ProgressDialog mPd;
	private int mAdded;

	/**
	 * The Handler binds to the thread that builds this object, so build it on the UI thread.
	 */
	public ContactNameIndexer(Activity activity)
	{
		mActivity = activity;
		mCtx = mActivity.getBaseContext();
		mHandler = new Handler();
	}

	public void importContactName()
	{
		mAdded = 0;
		mPd = new ProgressDialog(mActivity);
		mPd.setTitle(mCtx.getResources().getString(R.string.contactname_indexing_title));
		mPd.setMessage(mCtx.getResources().getString(R.string.contactname_indexing_message));
		mPd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mPd.setCancelable(false);
		mPd.show();
		newIndexer().start();
	}

	private Runnable lockFailed = new Runnable() {
		public void run()
		{
			mPd.dismiss();
			Toast.makeText(mCtx, R.string.light_lock_failed, Toast.LENGTH_SHORT).show();
		}
	};

	private Runnable done = new Runnable() {
		public void run()
		{
			mPd.dismiss();
			new AlertDialog.Builder(mActivity).setTitle(R.string.contactname_indexing_title)
					.setMessage(String.format(mCtx.getResources().getString(R.string.contactname_indexdone_message), mAdded))
					.setPositiveButton(android.R.string.ok, null).show();
		}
	};

	/**
	 * Reads the names for every language in use first, so the progress bar knows its end, then
	 * switches the engine to each of those languages in turn and adds the words its dictionary
	 * lacks. The language in use before is restored at the end.
	 */
	private Thread newIndexer()
	{
		return new Thread()
		{
			@Override
			public void run()
			{
				if (!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.ImportContact, 5)) {
					mHandler.post(lockFailed);
					return;
				}
				EngineLock.getInstance().lock();
				try
				{
					Engine engine = Engine.getInst();
					String orginalLang = null;
					if (engine.getLanguage() != null)
						orginalLang = engine.getLanguage().getId();

					// The old Contacts provider is the only one before API 5.
					ContactProvider provider = Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ECLAIR
							? new ContactProviderSdk3_4() : new ContactProviderSdk5();
					List<String> langIds = new ArrayList<String>();
					List<List<String>> names = new ArrayList<List<String>>();
					int total = 0;
					for (Language l : engine.getLanguages())
					{
						if (SettingsManager.getInstance().isUsingLanguage(l.getId(), mCtx.getResources()))
						{
							List<String> words = provider.getContactNames(mCtx, l.getId());
							langIds.add(l.getId());
							names.add(words);
							total += words.size();
						}
					}
					mPd.setMax(total);

					for (int i = 0; i < langIds.size(); i++)
					{
						if (names.get(i).isEmpty() || !engine.changeLanguage(langIds.get(i), 0))
							continue;
						IDictionary dict = engine.getLanguage().getDic();
						for (String word : names.get(i))
						{
							if (dict != null && !dict.isWordExist(word, true))
							{
								dict.appendWord(word, word, 3);
								mAdded++;
							}
							mPd.incrementProgressBy(1);
						}
					}

					if (null != orginalLang)
						engine.changeLanguage(orginalLang, 0);
				}
				finally
				{
					EngineLock.getInstance().unlock();
					EngineLock.getInstance().releaseLightLock();
				}
				mHandler.post(done);
			}
		};
	}

	/**
	 * Splits a contact's display name into the words a language can learn: runs of Chinese
	 * characters for the Chinese languages, runs of other letters for English. Runs of one
	 * character are no words and are dropped.
	 */
	public static List<String> nameNormarlizer(String name, String languageId)
	{
		boolean chinese = !AllLanguagePacks.LANG_ENGLISH_ID.equals(languageId);
		List<String> words = new ArrayList<String>();
		int start = -1;
		for (int i = 0; i <= name.length(); i++)
		{
			char c = i < name.length() ? name.charAt(i) : ' ';
			boolean in = chinese ? isChineseChar(c) : Character.isLetter(c) && !isChineseChar(c);
			if (in && start < 0)
				start = i;
			else if (!in && start >= 0)
			{
				if (i - start > 1)
					words.add(name.substring(start, i));
				start = -1;
			}
		}
		return words;
	}

	public static boolean isChineseChar(char c)
	{
		return Keycode.isChsCharacter(c);
	}
}
