/*
 * Static table of input languages, each with a package file name, display name, id, short tag,
 * tray icon, and flags for mixing and hard keyboard support. initailize must run before any
 * lookup, because it builds the table from the context's string resources; until then
 * getAllLanguage returns null and the other methods throw NullPointerException. The lookups scan
 * the table in order and return the first entry whose id, tag or name equals the key, or null, 0
 * or false when none does.
 */
package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.res.Resources;

import com.daltedex.smartinput.R;

public class AllLanguagePacks {
	public static final String LANG_ENGLISH_ID = "com.daltedex.smartinput/lang_eng";
	public static final String LANG_PINYIN_ID = "com.daltedex.smartinput/lang_pinyin";
	public static final String LANG_BIHUA_ID = "com.daltedex.smartinput.language.bihua/lang_bihua";
	public static final String LANG_WUBI_ID = "com.daltedex.smartinput.language.wubi/lang_wubi";
	public static final String LANG_CHS_HW_ID = "com.daltedex.smartinput.language.chs.handwrite/lang_handwrite";

	public static class LangData {
		public String apkName;
		public String name;
		public String id;
		public String tag;
		public int iconId;
		public boolean canMix;
		public boolean supportHardKeyboard;
		
		/**
		 * The six-argument form sets hard keyboard support to true.
		 */
		public LangData(String apkName, String name, String id, String tag, int icon, boolean isCanMix){
			this(apkName, name, id, tag, icon, isCanMix, true);
		}
		
		public LangData(String apkName, String name, String id, String tag, int icon, boolean isCanMix, boolean isSupportHardKeyboard){
			this.apkName = apkName;
			this.name = name;
			this.id = id;
			this.tag = tag;
			this.iconId = icon;
			this.canMix = isCanMix;
			this.supportHardKeyboard = isSupportHardKeyboard;
		}
	}
	
	/**
	 * Null until initailize runs, and replaced whole on each call.
	 */
	static LangData[] allLanguage;
	
	public static void initailize(Context context) {
		Resources res = context.getResources();
		// Four entries. English and Pinyin have an empty package name and can mix. Bihua and Wubi
		// name separate package files and cannot mix, and only Bihua is marked as lacking hard
		// keyboard support. No entry uses LANG_CHS_HW_ID, so lookups by that id get the not-found
		// values.
		allLanguage = new LangData[]
		{ 
			new LangData("", res.getString(R.string.LANGUAGE_ENGLISH), LANG_ENGLISH_ID,"EN", R.drawable.language_tray_en, true),
			new LangData("", res.getString(R.string.LANGUAGE_CHS_PINYIN), LANG_PINYIN_ID,"拼", R.drawable.language_tray_py, true),
			new LangData("BihuaPack.apk", res.getString(R.string.LANGUAGE_CHS_BIHUA), LANG_BIHUA_ID,"笔", R.drawable.language_tray_bh, false, false),
			new LangData("WubiPack.apk", res.getString(R.string.LANGUAGE_CHS_WUBI), LANG_WUBI_ID,"WB", R.drawable.language_tray_wb, false),
		};
	}
	
	public static LangData[] getAllLanguage(){
		return allLanguage;
	}
	
	public static String getNameFromId(String id){
		// A null id matches nothing, since equals on a non-null field returns false for null.
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].name;
		}
		return null;
	}
	
	public static String getTagFromId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].tag;
		}
		return null;
	}
	
	public static String getApkNameFromId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].apkName;
		}
		return null;
	}
	
	public static int getIconFromId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].iconId;
		}
		return 0;
	}
	
	public static boolean getMixFromId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].canMix;
		}
		return false;
	}
	
	/**
	 * Returns false both for an unknown id and for a language without hard keyboard support, so
	 * callers cannot tell these apart.
	 */
	public static boolean getSupportHardKeyboradFromId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return allLanguage[i].supportHardKeyboard;
		}
		return false;
	}
	
	public static String getNameFromTag(String tag){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].tag.equals(tag))
				return allLanguage[i].name;
		}
		return null;
	}
	
	public static String getIdFromTag(String tag){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].tag.equals(tag))
				return allLanguage[i].id;
		}
		return null;
	}
	
	/**
	 * Names come from string resources read at initailize time, so a name matches only in the
	 * locale those strings were loaded in.
	 */
	public static String getIdFromName(String name){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].name.equals(name))
				return allLanguage[i].id;
		}
		return null;
	}
	
	public static String getTagFromName(String name){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].name.equals(name))
				return allLanguage[i].tag;
		}
		return null;
	}

	public static boolean containsId(String id){
		for(int i=0;i < allLanguage.length; ++i){
			if(allLanguage[i].id.equals(id))
				return true;
		}
		return false;
	}

	/**
	 * A new array in table order, so changing it leaves the table as it is.
	 */
	public static String[] getAllLanguageIds() {
		String[] ret = new String[allLanguage.length];
		for(int i=0;i < allLanguage.length; ++i){
			ret[i] = allLanguage[i].id;
		}
		return ret;
	}
}
