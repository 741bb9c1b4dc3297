/*
 * Builds intents for a fixed set of IDs and checks whether any installed activity or service can
 * handle a given intent. createIntent maps the int constants to intents, and the two resolver
 * checks query the PackageManager.
 */
package com.daltedex.smartinput.customization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

public class IntentManager
{
	public static final int SHOW_ALL_PRODUCTS_ON_ANDROID_MARKET = 1;
	public static final int SHOW_ALL_PRODUCTS_WEB_PAGE = 2;
	public static final int OPEN_SMARTSEARCH_V1 = 3;
	public static final int OPEN_SMARTSEARCH_LATEST = 4;

	/**
	 * Returns null for any ID not handled below, so callers must check the result. The view
	 * intents add FLAG_ACTIVITY_NEW_TASK so they can be started from a non-Activity context.
	 */
	public static Intent createIntent(int intentID)
	{
		Intent tgtIntent = null;
		Uri uri;
		switch (intentID)
		{
			case SHOW_ALL_PRODUCTS_ON_ANDROID_MARKET:
				uri = Uri.parse("market://search?q=examplevendor");
				tgtIntent = new Intent(Intent.ACTION_VIEW, uri);
				tgtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case SHOW_ALL_PRODUCTS_WEB_PAGE:
				uri = Uri.parse("http://www.vendor.example/");
				tgtIntent = new Intent(Intent.ACTION_VIEW, uri);
				tgtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				break;
			case OPEN_SMARTSEARCH_V1:
				// falls through to the latest search activity
				tgtIntent = new Intent();
				tgtIntent.setAction("com.daltedex.smartpack.search.SmartSearchActivity");
			case OPEN_SMARTSEARCH_LATEST:
				tgtIntent = new Intent();
				tgtIntent.setAction("com.daltedex.smartsearch.SmartSearchActivity");
				break;
		}
		return tgtIntent;
	}

	/**
	 * Returns false when either argument is null. Otherwise it returns true if at least one
	 * activity matches under MATCH_DEFAULT_ONLY, which keeps only activities that accept the
	 * default category.
	 */
	public static boolean hasActiviyResolver(Intent intent, Context context)
	{
		boolean result = false;
		if (intent != null && context != null)
		{
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			result = !list.isEmpty();
		}
		return result;
	}

	/**
	 * Same null handling and matching flag as the activity check, but it queries services.
	 */
	public static boolean hasServiceResolver(Intent intent, Context context)
	{
		boolean result = false;
		if (intent != null && context != null)
		{
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> list = pm.queryIntentServices(intent, PackageManager.MATCH_DEFAULT_ONLY);
			result = !list.isEmpty();
		}
		return result;
	}
}
