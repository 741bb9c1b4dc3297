/*
 * Describes one input language pack. load() parses its configuration XML, found by name in a given
 * package, into keyboard, symbol and number surfaces, fuzzy key tables, an accent map and a
 * character-traits resource id that is read lazily. getDic() builds the native dictionary on first
 * use. It copies image files from assets into private storage when they are missing, or when an
 * installed package's version code is newer than the one stored in settings, and it keeps the
 * opened descriptors. A language may point at a dependance whose dictionary it borrows or which it
 * loads alongside itself; that dependance is flagged so that only the owner's release() frees it.
 * release() closes the dictionary and its files and resets the type to unknown, which is what lets
 * load() run again.
 */
package com.daltedex.smartinput.engine;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager.AssetInputStream;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.widget.Toast;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.langpack.jni.Dictionary;
import com.daltedex.utilities.TLog;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Language
{
    static private final String TAG = "Language";
	/**
	 * Copy buffer shared by both copyFile overloads across all instances; it is allocated on the
	 * first copy and dropped again after prepareDicFile succeeds.
	 */
	static private byte[] buf = null;
	static private final int COPY_FILE_BUFFER_LENGTH = 4096;
    /**
     * Categories occupy the second byte of a type value, so getCategoryFromType recovers them by
     * masking with 0xff00; western types have that byte at zero.
     */
    public static final int CATEGORY_WESTERN = 0x0;
    public static final int CATEGORY_CHS = 0x100;
    public static final int CATEGORY_JPN = 0x200;
    public static final int CATEGORY_KOR = 0x300;
    public static final int CATEGORY_UNKNOWN = 0xff00;
	/**
	 * Type values below 0x100 are western languages, each matched from its config string in
	 * getTypeFromString.
	 */
	public static final int TYPE_CZECH = 0x1;
	public static final int TYPE_DUTCH = 0x2;
	public static final int TYPE_ENGLISH = 0x3;
	public static final int TYPE_FRENCH = 0x4;
	public static final int TYPE_GREMAN = 0x5;
	public static final int TYPE_ITALIAN = 0x6;
	public static final int TYPE_POLISH = 0x7;
	public static final int TYPE_PORTUGUESE_BR = 0x8;
	public static final int TYPE_PORTUGUESE_PT = 0x9;
	public static final int TYPE_RUSSIAN = 0xa;
	public static final int TYPE_SPANISH = 0xb;
	public static final int TYPE_HUNGARIAN = 0xc;

	public static final int TYPE_INDONESIAN = 0xd;
	public static final int TYPE_FINNISH = 0xf;
	public static final int TYPE_NORWEGIAN = 0xe;
	public static final int TYPE_DANISH = 0x10;
	public static final int TYPE_TURKISH = 0x11;
	public static final int TYPE_SWEDISH = 0x12;
	
	/**
	 * -1 masks to 0xff00, which is CATEGORY_UNKNOWN, and it also marks an unloaded Language;
	 * load(), getDic() and release() all test for it.
	 */
	public static final int TYPE_UNKNOWN = -1;
	
	public static final int TYPE_GREEK = 0x14;
	public static final int TYPE_CROATIAN = 0x15;
	public static final int TYPE_ENGLISHAZ = 0x16;
	public static final int TYPE_FRENCHCA = 0x17;
	
	public static final int TYPE_CATALONIA = 0x19;
	public static final int TYPE_VIETNAMESE = 0x18;
	public static final int TYPE_THAI = 0x1a;
	public static final int TYPE_ROMANIA = 0x1b;
	public static final int TYPE_SLOVAK = 0x1c;
	public static final int TYPE_HINDI = 0x1d;
	public static final int TYPE_ARABIAN = 0x1e;
	
	public static final int TYPE_HEBREW = 0x1f;
	public static final int TYPE_UKRAINIAN = 0x20;
	public static final int TYPE_MALAYSIAN = 0x21;
	public static final int TYPE_LATVIAN = 0x22;

    /**
     * Chinese types carry 0x100 in the category byte, e.g. 0x103 & 0xff00 = 0x100; the CHT and
     * WUBI values further down share it.
     */
    public static final int TYPE_CHS_PINYIN = 0x101;
    public static final int TYPE_CHS_BIHUA = 0x102;
    public static final int TYPE_CHS_HANDWRITE = 0x103;

	/**
	 * Japanese and Korean each use the bare category value, so their type equals their own
	 * category.
	 */
	public static final int TYPE_JAPANESE = 0x200;
    public static final int TYPE_KOREAN = 0x300;

    public static final int TYPE_CHT_ZHUYIN = 0x104;

    public static final int TYPE_CHT_CANGJIE = 0x105;
	
	public static final int TYPE_CHS_WUBI = 0x106;	

	public static final int TYPE_CHT_SUCHENG = 0x107;
    
    /**
     * Maps the lang_pack type attribute to a type constant, ignoring case. A string matching none
     * of the branches gives TYPE_UNKNOWN. The argument must not be null, since equalsIgnoreCase is
     * called on it.
     */
    private static int getTypeFromString(String typestr)
    {
    	int type = TYPE_UNKNOWN;
        if (typestr.equalsIgnoreCase("bihua"))
        {
        	type = TYPE_CHS_BIHUA;
        }
        else if (typestr.equalsIgnoreCase("pinyin"))
        {
        	type = TYPE_CHS_PINYIN;
        }
        else if (typestr.equalsIgnoreCase("handwrite"))
        {
            type = TYPE_CHS_HANDWRITE;
        }
        else if (typestr.equalsIgnoreCase("zhuyin"))
        {
            type = TYPE_CHT_ZHUYIN;
        }
        else if (typestr.equalsIgnoreCase("czech"))
        {
            type = TYPE_CZECH;
        }
        else if (typestr.equalsIgnoreCase("dutch"))
        {
        	type = TYPE_DUTCH;
        }
        else if (typestr.equalsIgnoreCase("english"))
        {
        	type = TYPE_ENGLISH;
        }
        else if (typestr.equalsIgnoreCase("french"))
        {
        	type = TYPE_FRENCH;
        }
        else if (typestr.equalsIgnoreCase("german"))
        {
        	type = TYPE_GREMAN;
        }
        else if (typestr.equalsIgnoreCase("italian"))
        {
        	type = TYPE_ITALIAN;
        }
        else if (typestr.equalsIgnoreCase("polish"))
        {
        	type = TYPE_POLISH;
        }
        else if (typestr.equalsIgnoreCase("portuguesebr"))
        {
        	type = TYPE_PORTUGUESE_BR;
        }
        else if (typestr.equalsIgnoreCase("portuguesept"))
        {
        	type = TYPE_PORTUGUESE_PT;
        }
        else if (typestr.equalsIgnoreCase("russian"))
        {
        	type = TYPE_RUSSIAN;
        }
        else if (typestr.equalsIgnoreCase("spanish"))
        {
        	type = TYPE_SPANISH;
        }
        else if (typestr.equalsIgnoreCase("hungarian"))
        {
        	type = TYPE_HUNGARIAN;
        }
        else if (typestr.equalsIgnoreCase("japanese"))
        {
            type = TYPE_JAPANESE;
        }
        else if (typestr.equalsIgnoreCase("indonesian"))
        {
            type = TYPE_INDONESIAN;
        }
        else if (typestr.equalsIgnoreCase("finnish"))
        {
            type = TYPE_FINNISH;
        }
        else if (typestr.equalsIgnoreCase("norwegian"))
        {
            type = TYPE_NORWEGIAN;
        }
        else if (typestr.equalsIgnoreCase("danish"))
        {
            type = TYPE_DANISH;
        }
        else if (typestr.equalsIgnoreCase("turkish"))
        {
            type = TYPE_TURKISH;
        }
        else if (typestr.equalsIgnoreCase("swedish"))
        {
        	type = TYPE_SWEDISH;
        }
        else if (typestr.equalsIgnoreCase("cangjie"))
        {
            type = TYPE_CHT_CANGJIE;
        }
        else if (typestr.equalsIgnoreCase("wubi"))
        {
            type = TYPE_CHS_WUBI;
        }
		else if (typestr.equalsIgnoreCase("thai"))
		{
			type = TYPE_THAI;
		}
		else if (typestr.equalsIgnoreCase("greek"))
		{
			type = TYPE_GREEK;
		}
		else if (typestr.equalsIgnoreCase("croatian"))
		{
			type = TYPE_CROATIAN;
		}
		else if (typestr.equalsIgnoreCase("englishaz"))
		{
			type = TYPE_ENGLISHAZ;
		}
		else if (typestr.equalsIgnoreCase("frenchca"))
		{
			type = TYPE_FRENCHCA;
		}
        else if (typestr.equalsIgnoreCase("korean"))
        {
            type = TYPE_KOREAN;
        }
		else if (typestr.equalsIgnoreCase("vietnamese"))
		{
			type = TYPE_VIETNAMESE;
		}
        else if (typestr.equalsIgnoreCase("catalonia"))
		{
			type = TYPE_CATALONIA;
		}
		else if (typestr.equalsIgnoreCase("romania"))
		{
			type = TYPE_ROMANIA;
		}
		else if (typestr.equalsIgnoreCase("slovak"))
		{
			type = TYPE_SLOVAK;
		}
		else if (typestr.equalsIgnoreCase("hindi"))
		{
			type = TYPE_HINDI;
		}
		else if (typestr.equalsIgnoreCase("arabian"))
		{
			type = TYPE_ARABIAN;
		}
		else if (typestr.equalsIgnoreCase("hebrew"))
		{
			type = TYPE_HEBREW;
		}
		else if (typestr.equalsIgnoreCase("ukrainian"))
		{
			type = TYPE_UKRAINIAN;
		}
		else if (typestr.equalsIgnoreCase("malaysian"))
		{
			type = TYPE_MALAYSIAN;
		}
		else if (typestr.equalsIgnoreCase("latvian"))
		{
			type = TYPE_LATVIAN;
		}
        else if (typestr.equalsIgnoreCase("sucheng"))
		{
			type = TYPE_CHT_SUCHENG;
		}
        return type;
    }

    /**
     * Keeps only bits 8 to 15. Example: TYPE_CHT_CANGJIE 0x105 gives 0x100 (CATEGORY_CHS),
     * TYPE_SPANISH 0xb gives 0 (CATEGORY_WESTERN), and TYPE_UNKNOWN -1 gives 0xff00
     * (CATEGORY_UNKNOWN).
     */
    public static int getCategoryFromType(int type)
    {
        return 0xff00 & type;
    }

    public int getCategory(){
        return getCategoryFromType(mType);
    }

    /**
     * Works even before load(): an unloaded language has category unknown, so the category is
     * derived from the id instead, taking the text after the last "/lang_" as a type string.
     */
    public boolean isCategory(int cat){
        if (getCategory() == CATEGORY_UNKNOWN){
            String prefix_str = "/lang_";
            // Example: an id ending in "/lang_pinyin" yields "pinyin", type 0x101, category 0x100.
            // If "/lang_" is absent, lastIndexOf gives -1 and the substring starts at index 5.
            String lang = getId().substring(getId().lastIndexOf(prefix_str) + prefix_str.length());
            return getCategoryFromType(getTypeFromString(lang)) == cat;
        }else{
            return getCategory() == cat;
        }
    }

    /**
     * Shorthand for the CHS test, with the same id fallback while unloaded.
     */
    public boolean isCHSCategory(){
        return isCategory(Language.CATEGORY_CHS);
    }

    /**
     * Set from the lang_pack tag during parsing and reset by release(). It stays TYPE_UNKNOWN
     * until a config has been parsed, which load() and getDic() treat as not loaded.
     */
    private int mType = TYPE_UNKNOWN;
    
    /**
     * Resource id of the char_traits XML, recorded while parsing and read only on the first
     * getCharTraits call; it is 0 if the config has no such tag.
     */
    private int mCharTraitsResId = 0;
    
    public int getType()
    {
    	return mType;
    }

    /**
     * Only the Hebrew and Arabian types count, so an unloaded language returns false.
     */
    public boolean isRightToLeftLanguage() {
        return mType == TYPE_HEBREW || mType == TYPE_ARABIAN;
    }
    
    /**
     * Another language whose dictionary this one may borrow (handwriting does), and which load()
     * loads and release() frees together with this one.
     */
    private Language dependance;
    
    /**
     * The first assignment just stores the reference. Replacing it while this language is loaded
     * releases this language and the old dependance, then reloads with the new one, so surfaces
     * and dictionary are rebuilt. While unloaded, the new reference is simply stored. Passing the
     * same object does nothing.
     */
    public void setDependance(Language lang)
    {
    	if (dependance == null)
    	{
    		dependance = lang;
    	} else if(lang != dependance) {
    		if (getType() != TYPE_UNKNOWN) {
        		// Language changed.
        		release();
        		dependance = lang;
        		load();
        	} else {        		
        		dependance = lang;
        	}
    	}        
    }
    
    public Language getDependance()
    {
    	return dependance;
    }

    /**
     * Both come from the shortname and fullname attributes of lang_pack and stay null until load()
     * parses them.
     */
    private String mShortName;
    private String mFullName;

    public String getName()
    {
        return mShortName;
    }

    public String getSubName(){
        return mFullName;
    }

    /**
     * Taken from the value attribute of a package tag.
     */
    private String mLangPackName;

    public String getLangPackName(){
        return mLangPackName;
    }
    
    /**
     * Parses the char traits XML on the first call only. If the resource id is 0 or parsing fails,
     * the exception is printed and the new CharTraits is still cached, so later calls do not
     * retry.
     */
    public CharTraits getCharTraits()
    {
    	if (mCharTraits == null)
    	{
        	mCharTraits = new CharTraits();
	    	try {
				mCharTraits.loadFromXml(ctx.getResources().getXml(mCharTraitsResId));
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	return mCharTraits;
    }

    /**
     * Built by load(XmlResourceParser), one per keyboard tag. Symbol and number surfaces may
     * instead be the shared defaults from the default surface manager.
     */
    private ISurface[] mKeyboardIDs;
    private ISurface[] mSymbolSurfaces;
    private ISurface mNumberSurface;    
    
    /**
     * Descriptors handed to the native Dictionary. Their count and order depend on the dictionary
     * type chosen in prepareDicFile (5, 12 or 2 slots).
     */
    private FileDescriptor []mDicFile;
    /**
     * Owners of the writable descriptors in mDicFile. They must stay open for the dictionary's
     * lifetime and are closed in release() or when preparation fails.
     */
    private RandomAccessFile[] mOpenedRAF;

	/**
	 * Filled from accent_letter files with one entry per item letter, later items overwriting
	 * earlier ones. Only release() clears it, and getBindingResult returns this same map.
	 */
	private HashMap<Character, String> accentMap = new HashMap<Character, String>();
    private CharTraits mCharTraits;
    /**
     * Index into mKeyboardIDs chosen by trySetSubType; it starts at 0 and is not reset by
     * release().
     */
    private int mCurrentKeyboardIndex;
    /**
     * Name of the XML resource looked up in pkgName; it is resolved again on each load().
     */
    private String cfgName;
    private Context ctx;
    private String pkgName;
    private String mId;

    /**
     * prefix names the dictionary assets and files (prefix_p.img, prefix_data.png and so on).
     * usrPrefix, when present, overrides the user dictionary name in the western branch.
     */
    private String prefix;
    private String usrPrefix;
    /**
     * Defaults to true when lang_pack has no input_to_candidate attribute.
     */
    private boolean composeInputStringToCandidate = true;

    public ISurface[] getKeyboardIDs() {
        return mKeyboardIDs;
    }

    public void setKeyboardIDs(ISurface[] mKeyboardIDs) {
        this.mKeyboardIDs = mKeyboardIDs;
    }

    public ISurface[] getSymbolIDs() {
        return mSymbolSurfaces;
    }

    public void setSymbolIDs(ISurface[] mSymbolIDs) {
        this.mSymbolSurfaces = mSymbolIDs;
    }

    public ISurface getNumberIDs() {
        return mNumberSurface;
    }

    public void setNumberIDs(ISurface mNumberID) {
        this.mNumberSurface = mNumberID;
    }

    /**
     * Only checks that the config resource exists; nothing is parsed until load(). Throws if
     * getIdentifier returns 0 for the name in that package.
     */
    public Language(String id, Context context, String pkg, String config) throws Exception
    {
    	mId = id;
        pkgName = pkg;
        cfgName = config;
        ctx = context;
        int cfg = ctx.getResources().getIdentifier(cfgName, "xml", pkgName);
        if (cfg == 0)
            throw new Exception("no such language pack");
    }
    
    /**
     * Set on a language while another one holds it as its dependance. release() returns early
     * while the flag is set, so only the owner's release(), which clears it first, frees it.
     */
    private boolean isDependanced = false;
    
    public void load()
    {
    	// Every known type is positive, so a positive type means already loaded, while
    	// TYPE_UNKNOWN (-1) lets parsing proceed; calling load() twice is therefore harmless.
    	if (getType() > 0)
    	{
    		return;
    	}
    	TLog.i(TLog.TYPE_LANGUAGE, TAG, String.format("load: %s", getId()));
    /*
     * Add hardkey responses here
     */
    	QWERTYKeyboardResult = new String[239];
		// These tables, like the QWERTY one, have fixed capacities. loadFuzzyFromXml writes into
		// them by key-code offset, so they must exist before parsing; afterwards they are cut back
		// to their last filled slot.
		T9KeyboardResult = new String[16];
		TPLUSKeyboardResult = new String[31];
		HardKeyboardResult = new String[127];
    	
        Resources res = ctx.getResources();
        // The identifier was checked in the constructor but is looked up again here.
        int cfg = res.getIdentifier(cfgName, "xml", pkgName);
        try
        {
            XmlResourceParser xml = res.getXml(cfg);
            try {
                load(xml);
            } finally {
                xml.close();
            }
        }
        catch (Resources.NotFoundException e)
        {
            // Parse failures, including the unknown-type exception, are only printed, and the
            // language may be left partly built.
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // On a loaded dependance, getDic() may build its dictionary as a side effect. So this
        // branch loads the dependance only when it is unloaded (getDic returns null) or its
        // dictionary could not be built. The flag then shields it from being released on its own.
        if (dependance != null && dependance.getDic() == null)
        {
        	dependance.load();
        	dependance.isDependanced = true;
        }
    }
    
    /**
     * Parses the lang_pack config in one pass, then builds surfaces from the collected ids. Fuzzy
     * and accent files are parsed as soon as their tags are met. Keyboard, symbol and number ids
     * are only gathered, and turned into surfaces after the loop.
     */
    private void load(XmlResourceParser parser) throws Exception
    {
        ArrayList<Integer> kb = new ArrayList<Integer>();
        ArrayList<Integer> sym = new ArrayList<Integer>();
        boolean defaultSymbol = false;
        boolean defaultNumber = false;
        int numberId = 0;
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
            	if (parser.getName().equals("lang_pack"))
            	{                    	
            		mShortName = parser.getAttributeValue(null, "shortname");
            		mFullName = parser.getAttributeValue(null, "fullname");
            		mType = getTypeFromString(parser.getAttributeValue(null, "type"));
                    prefix = parser.getAttributeValue(null, "prefix");
                    usrPrefix = parser.getAttributeValue(null, "usr_prefix");
                    composeInputStringToCandidate = parser.getAttributeBooleanValue(null, "input_to_candidate", true);
            		// Before the Engine is initialized, parsing stops right after lang_pack: the
            		// type and names are set, but no surfaces are built and no tables are trimmed.
            		if (!Engine.isInitialized())
            		{
            			return;
            		}
            	}
            	else if (parser.getName().equals("package"))
                {
                    mLangPackName = parser.getAttributeValue(null, "value");
                }
            	else if (parser.getName().equals("keyboard"))
                {
                    kb.add(parser.getAttributeResourceValue(null, "id", 0));
                }
                else if (parser.getName().equals("symbol"))
                {
                	// A symbol tag with a default attribute only sets the flag; otherwise its id
                	// is added. The number tag follows the same pattern, and there the last id
                	// wins.
                	if (parser.getAttributeValue(null, "default") != null) {
                    defaultSymbol = Boolean.valueOf(parser.getAttributeValue(null, "default"));
                	} else {
                		sym.add(parser.getAttributeResourceValue(null, "id", 0));
                	}
                }
                else if (parser.getName().equals("number"))
                {
                    if (parser.getAttributeValue(null, "default") != null) {
                    defaultNumber = Boolean.valueOf(parser.getAttributeValue(null, "default"));
                    } else {
                    	numberId = parser.getAttributeResourceValue(null, "id", 0);
                    }
                }
            	else if (parser.getName().equals("char_traits"))
            	{
            		mCharTraitsResId = parser.getAttributeResourceValue(null, "id", 0);
            	}
            	else if (parser.getName().equals("fuzzy"))
            	{
            		// The fuzzy file is parsed at once into the result tables allocated in load().
            		int id = parser.getAttributeResourceValue(null, "id", 0);
            		XmlResourceParser fuzzy = ctx.getResources().getXml(id);
            		try {
            			loadFuzzyFromXml(fuzzy);
            		} finally {
            			fuzzy.close();
            		}
            	}
				else if (parser.getName().equals("accent_letter")) {
					int id = parser.getAttributeResourceValue(null, "id", 0);
					XmlResourceParser accent = ctx.getResources().getXml(id);
					try {
						loadAccentMap(accent);
					} finally {
						accent.close();
					}
				}
            }
        }
        // Thrown when lang_pack is absent or its type string matches nothing; load() prints it.
        if (mType == TYPE_UNKNOWN)
        {
        	throw new Exception("unknown language type");
        }

        // Each keyboard surface gets type 1. Its layout, subtype and explicit composition come
        // from the first surface tag in its own configuration that has a nonzero layout.
        mKeyboardIDs = new RemoteSurface[kb.size()];
        for (int i = 0; i < kb.size(); i++)
        {
        	mKeyboardIDs[i] = new RemoteSurface();
        	((RemoteSurface)mKeyboardIDs[i]).setConfigurationId(ctx, kb.get(i));
            ((RemoteSurface)mKeyboardIDs[i]).setType(1);
            XmlResourceParser p = mKeyboardIDs[i].getConfiguration();
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if ((p.getEventType() == XmlPullParser.START_TAG) && (p.getName().equals("surface"))) {
                    int rid = XmlUtility.getAttributeResourceValue(p, null, "layout", 0, Engine.getInst().getContext().getResources());
                    // A zero layout skips only this tag, so a later surface tag can still supply
                    // the layout.
                    if (rid == 0) {
                        Log.w("TouchPal", "Unknown surface layout " + p.getName());
                        continue;
                    }
                    ((RemoteSurface)mKeyboardIDs[i]).setLayoutId(rid);

                    // The subtype attribute is required. Mapping: qwerty 1, t9 2, tplus 3,
                    // handwrite_half 4, handwrite_full 5; any other value leaves the surface's
                    // subtype as it was.
                    String subType = p.getAttributeValue(null, "subtype");
                    if (subType.equals("qwerty")) {
                        ((RemoteSurface)mKeyboardIDs[i]).setSubType(1);
                    } else if (subType.equals("t9")) {
                        ((RemoteSurface)mKeyboardIDs[i]).setSubType(2);
                    } else if (subType.equals("tplus")) {
                        ((RemoteSurface)mKeyboardIDs[i]).setSubType(3);
                    } else if (subType.equals("handwrite_full")) {
                        ((RemoteSurface)mKeyboardIDs[i]).setSubType(5);
                    } else if (subType.equals("handwrite_half")) {
                        ((RemoteSurface)mKeyboardIDs[i]).setSubType(4);
                    }

                    // parseBoolean treats a missing attribute as false.
                    String explicitComp = p.getAttributeValue(null, "explicit_composition");
                    ((RemoteSurface)mKeyboardIDs[i]).setExplicitComposition(Boolean.parseBoolean(explicitComp));

                    break;    // We just find first surface, ignoring other surfaces
                }
            }
        }
        
        // Symbol surfaces get type 2 and subtype 0. If default was true, the shared ones from the
        // default surface manager are used instead and the collected ids are ignored.
        if(defaultSymbol == false) {
        	RemoteSurface[] mSymbolIDs = new RemoteSurface[sym.size()];
	        for (int i = 0; i < sym.size(); i++)
	        {        			
	        	mSymbolIDs[i] = new RemoteSurface();
	        	mSymbolIDs[i].setConfigurationId(ctx, sym.get(i));
                mSymbolIDs[i].setType(2);
                mSymbolIDs[i].setSubType(0);

                XmlPullParser p = mSymbolIDs[i].getConfiguration();
                while (p.next() != XmlPullParser.END_DOCUMENT) {
                    if ((p.getEventType() == XmlPullParser.START_TAG) && (p.getName().equals("surface"))) {
                        int rid = XmlUtility.getAttributeResourceValue(p, null, "layout", 0, Engine.getInst().getContext().getResources());
                        if (rid == 0) {
                            Log.w("TouchPal", "Unknown surface layout " + p.getName());
                            continue;
                        }
                        mSymbolIDs[i].setLayoutId(rid);

                        break;    // We just find first surface, ignoring other surfaces
                    }
                }
	        }
	        mSymbolSurfaces = mSymbolIDs;
        }
        else
        {
        	mSymbolSurfaces = Engine.getInst().getDefaultSurfaceManager().getSymbolSurface();
        }
        
        // The number surface gets type 3 and subtype 0; numberId is 0 if no number tag gave an id.
        if(defaultNumber == false)
        {        	
        	RemoteSurface numberSurface = new RemoteSurface();
        	numberSurface.setConfigurationId(ctx, numberId);
        	numberSurface.setType(3);

            numberSurface.setSubType(0);

            XmlPullParser p = numberSurface.getConfiguration();
            while (p.next() != XmlPullParser.END_DOCUMENT) {
                if ((p.getEventType() == XmlPullParser.START_TAG) && (p.getName().equals("surface"))) {
                    int rid = XmlUtility.getAttributeResourceValue(p, null, "layout", 0, Engine.getInst().getContext().getResources());
                    if (rid == 0) {
                        Log.w("TouchPal", "Unknown surface layout " + p.getName());
                        continue;
                    }
                    numberSurface.setLayoutId(rid);
                    break;
                }
            }

            mNumberSurface = numberSurface;
        }
        else
        {
        	mNumberSurface = Engine.getInst().getDefaultSurfaceManager().getNumberSurface();        	
        }
        // Drops the unused tail of each table, so each length ends at the highest filled index.
        QWERTYKeyboardResult = trimArray(QWERTYKeyboardResult);
        T9KeyboardResult = trimArray(T9KeyboardResult);
        TPLUSKeyboardResult = trimArray(TPLUSKeyboardResult);
        HardKeyboardResult = trimArray(HardKeyboardResult);
    }

	/**
	 * Each item maps the first char of its letter attribute to its map string; an empty letter
	 * would throw from charAt(0).
	 */
	private void loadAccentMap(XmlResourceParser parser) throws XmlPullParserException, IOException{
		while(parser.next()!=XmlPullParser.END_DOCUMENT){
			if(parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("item")){
				char accented_letter =  parser.getAttributeValue(null,"letter").charAt(0);
				String map = parser.getAttributeValue(null,"map");
				accentMap.put(accented_letter,map);
			}
		}
	}
    
    /**
     * Scans back from the end past null slots and copies what remains. Example: a 16-slot array
     * filled at 0 to 9 returns 10 elements. Nulls inside that range are kept, and an all-null
     * array gives length 0.
     */
    private String[] trimArray(String[] keyboardResult)
	{
		int i;
		for (i = keyboardResult.length; i > 0 && keyboardResult[i-1] == null;i--);
		String[] ret = new String[i];
		System.arraycopy(keyboardResult, 0, ret, 0, i);
		return ret;
	}

	/**
	 * Section tags pick the target table and the key-code base. Each following fuzzy tag stores
	 * its value at its code minus that base, and row tags collect int-array resources as the full
	 * keyboard layout.
	 */
	private void loadFuzzyFromXml(XmlResourceParser parser) throws XmlPullParserException, IOException {
        String[] result = null;
        int code_to_offset = 0;
        ArrayList<int[]> qwertyKeyboardLayout = new ArrayList<int[]>();
        while (parser.next() != XmlPullParser.END_DOCUMENT)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
            	if (parser.getName().equals("qwerty"))
            	{
            		result = QWERTYKeyboardResult;
            		// Example: in a qwerty section, code 0x10005 lands at index 4; qwerty2 writes
            		// into the same table from base 0x10091.
            		code_to_offset = 0x10001;
            	}
                else if (parser.getName().equals("qwerty2"))
                {
                    result = QWERTYKeyboardResult;
                    code_to_offset = 0x10091;
                }
            	else if (parser.getName().equals("phonepad"))
            	{
            		result = T9KeyboardResult;
            		// phonepad fills the 16-slot T9 table from base 0x10021, so codes 0x10021 to
            		// 0x10030 fit.
            		code_to_offset = 0x10021;
            	}
            	else if (parser.getName().equals("tplus"))
            	{
                    result = TPLUSKeyboardResult;
            		// tplus fills the 31-slot table from base 0x10061, so codes up to 0x1007F fit.
            		code_to_offset = 0x10061;
            	}
            	else if (parser.getName().equals("fuzzy") && result != null)
            	{
                    // A code outside the chosen table's range throws
                    // ArrayIndexOutOfBoundsException. A fuzzy tag before any section tag is
                    // skipped, because result is still null.
                    int key = XmlUtility.getAttributeIntValue(parser, null, "code", 0);
                    int index = key - code_to_offset;
                    result[index] = parser.getAttributeValue(null, "value");
            	}
                else if (parser.getName().equals("row"))
                {
                    int lid = parser.getAttributeResourceValue(null, "value", 0);
                    qwertyKeyboardLayout.add(ctx.getResources().getIntArray(lid));
                }
            }
        }
        // Runs after each fuzzy file: slots 0 to 25 of the hard keyboard table get "a" to "z",
        // e.g. 'c' - 'a' = 2 holds "c". If the config has no fuzzy tag, this never runs and the
        // table trims to length 0.
        for (int i = 'a'; i <= 'z'; i++)
        {
        	HardKeyboardResult[i-'a'] = String.format("%c", i);
        }

        // Replaced, not appended, so with several fuzzy files only the last file's rows remain.
        fullkeyboardLayout = qwertyKeyboardLayout.toArray(new int[0][]);
    }
    
    /**
     * The static buffer is shared by every instance, so copies must not overlap. Both streams are
     * closed here, whether or not the copy succeeds.
     */
    private static void copyFile(InputStream source, OutputStream dest) throws IOException
    {
    	if (buf == null)
    		buf = new byte[COPY_FILE_BUFFER_LENGTH];
		try {
		// Copying ends once available() reports 0, so a complete copy depends on the stream
		// reporting its remaining bytes.
		while (source.available() > 0)
		{
			int len = source.read(buf);
			dest.write(buf, 0, len);
		}
		} finally {
			try {
				dest.close();
			} finally {
				source.close();
			}
		}
    }

	/**
	 * Concatenates the sources in array order into one destination. Each source is closed after
	 * its own copy and the destination last. It joins split assets such as chs_data.img and
	 * chs_data2.img into one file.
	 */
	private static void copyFile(InputStream source[], OutputStream dest) throws IOException
    {
		int len;
		if (buf == null)
			buf = new byte[COPY_FILE_BUFFER_LENGTH];
		try {
		for (int i = 0; i < source.length; i++)
		{
			try {
			while (source[i].available() > 0)
			{
				len = source[i].read(buf);
				dest.write(buf, 0, len);
			}		
			} finally {
				source[i].close();
			}
		}
		} finally {
			dest.close();
		}
    }
    
    /**
     * Built lazily by getDic() and closed by release(). A handwriting language never sets it and
     * borrows its dependance's dictionary instead.
     */
    private IDictionary mDict;
    
    /**
     * Selects the first keyboard whose subtype equals s; if none matches, the current index is
     * left unchanged. Requires load() to have built mKeyboardIDs.
     */
    public void trySetSubType(int s)
    {
    	for (int i = 0; i < mKeyboardIDs.length; i++)
    	{
    		if (mKeyboardIDs[i].getSubType() == s)
    		{
    			mCurrentKeyboardIndex = i;
    			break;
    		}
    	}    	
    }

    /**
     * Throws if load() produced no keyboards, since the index defaults to 0.
     */
    public ISurface getCurrentKeyboard() {
        return mKeyboardIDs[mCurrentKeyboardIndex];
    }
    
    /**
     * Returns null while unloaded. For handwriting, when BUILD_FOR_HANWANG is set, it first copies
     * the Dic_GB2312.png asset once to the private file Dic_GB2312.bin, then returns its
     * dependance's dictionary. Other types build a Dictionary on the first call, from the files
     * prepared for their dictionary type.
     */
    public IDictionary getDic()
    {
    	if (mType == TYPE_UNKNOWN)
    	{
    		return null;
    	}
    	if (getType() == TYPE_CHS_HANDWRITE)
    	{
    		if (Engine.getInst().getResources().getBoolean(R.bool.BUILD_FOR_HANWANG)) {
	    		try
	    		{
	    			java.io.File dic = Engine.getInst().getContext().getFileStreamPath("Dic_GB2312.bin");
	    			if (!dic.exists())
	    			{
	                   	AssetFileDescriptor afd = ctx.getAssets().openFd("Dic_GB2312.png");
	                	FileOutputStream os = Engine.getInst().getContext().openFileOutput(dic.getName(), Context.MODE_PRIVATE);
	            		Language.copyFile(afd.createInputStream(), os);
	    			}
	    		}
	    		catch (IOException e)
	    		{
	    			e.printStackTrace();
	    		}
    		}
    		return dependance != null ? dependance.getDic() : null;
    	}
        if (mDict == null)
        {
        	try
        	{
        		int dicType;
        		
                // Pinyin, bihua and zhuyin get their own dictionary types. Cangjie, wubi, sucheng
                // and Korean use the western type, as do other western-category types. Anything
                // left, such as Japanese (category 0x200), gets -1.
                switch (getType())
                {
					case TYPE_CHS_PINYIN:
	                	dicType = Dictionary.DICT_TYPE_PINYIN;
	                	break;
					case TYPE_CHS_BIHUA:
	                	dicType = Dictionary.DICT_TYPE_BIHUA;
	                	break;
                    case TYPE_CHT_ZHUYIN:
                        dicType = Dictionary.DICT_TYPE_ZHUYIN;
                        break;
                    case TYPE_CHT_CANGJIE:
                    case TYPE_CHS_WUBI:
                    case TYPE_CHT_SUCHENG:
                    case TYPE_KOREAN:
                        dicType = Dictionary.DICT_TYPE_WESTERN;
                        break;
					default:
                        if (getCategoryFromType(getType()) == CATEGORY_WESTERN)
                        {
                            dicType = Dictionary.DICT_TYPE_WESTERN;
                        }
                        else
                        {
	                		dicType = -1;
                        }
	            }
                // The descriptors must be open before the Dictionary is created, since it receives
                // mDicFile.
                prepareDicFile(dicType);
                mDict = new Dictionary(dicType, mDicFile, mType);
        	}
        	catch (IOException e)
        	{
        		// On failure mDict stays null, so the next getDic() call tries again and shows the
        		// toast again.
        		e.printStackTrace();
    			Toast.makeText(Engine.getInst().getContext(), R.string.dict_error, Toast.LENGTH_LONG).show();
        	}
        	catch (NullPointerException e)
        	{
        		e.printStackTrace();
    			Toast.makeText(Engine.getInst().getContext(), R.string.dict_error, Toast.LENGTH_LONG).show();        		
        	}
        }
        return mDict;
    }
    
    /**
     * Read-only streams obtained through openFd on the data assets. They stay open because
     * mDicFile holds their descriptors.
     */
    private FileInputStream[] mOpenedIS;
    
    private FileInputStream[] additionFiles;
    
    /**
     * Copies the dictionary images for dicType from assets into private storage and opens them,
     * filling mDicFile in the fixed slot order each branch sets. Images are copied again when
     * missing, or when the relevant package's version code exceeds the version stored in settings.
     * Any dicType other than the three tested ones takes the last branch.
     */
    private void prepareDicFile(int dicType) throws IOException
    {    	
    	try {
	    	if (dicType == Dictionary.DICT_TYPE_WESTERN)
	    	{
		   		File dest;
		   		int currentVersion = 0;
		   		
		   		// A missing package leaves currentVersion at 0, and that 0 is what gets stored at
		   		// the end of the branch.
		   		try{
		   			// prefix must have been set by the lang_pack tag. "eng" checks the main app
		   			// package; any other prefix checks the wubi package.
		   			if(prefix.equals("eng")){
			   			currentVersion = Engine.getInst().getContext().getPackageManager().getPackageInfo("com.daltedex.smartinput", 0).versionCode;
		   			}else{
		   				currentVersion = Engine.getInst().getContext().getPackageManager().getPackageInfo("com.daltedex.smartinput.language.wubi", 0).versionCode;
		   			}		   			
		   		}catch(NameNotFoundException e){

		   		}		   		
		   		boolean isUpdated = false;
		   		if(prefix.equals("eng")){
		   			if(SettingsManager.getInstance().getEngVersion() < currentVersion){
		   				isUpdated = true;
		   			}
		   		}else{
		   			if(SettingsManager.getInstance().getWubiVersion() < currentVersion){	   				
		   				isUpdated = true;
		   			}
		   		}
		
		   		// Slot order: 0 prefix_data.png stream, 1 user image, 2 _p, 3 _pi, 4 _pl.
		   		mDicFile = new FileDescriptor[5];
		   		
		   		dest = Engine.getInst().getContext().getFileStreamPath(prefix+"_p.img");
		   		if (!dest.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(dest.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		dest = Engine.getInst().getContext().getFileStreamPath(prefix+"_pi.img");
		   		if (!dest.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(dest.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		dest = Engine.getInst().getContext().getFileStreamPath(prefix+"_pl.img");
		   		if (!dest.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(dest.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		// The data asset is not copied; its descriptor comes straight from the asset via
		   		// openFd.
		   		AssetFileDescriptor afd = ctx.getAssets().openFd(prefix + "_data.png");
		   		mOpenedIS = new FileInputStream[1];
		   		mOpenedIS[0] = afd.createInputStream();
		   		mDicFile[0] = mOpenedIS[0].getFD();
		
		        // User dictionary name: the language prefix, replaced by "eng" for any
		        // western-category type, and by usr_prefix when given. Example: prefix "xx" in a
		        // western language with no usr_prefix opens eng_usr.img.
		        String usrprefix = prefix;
                if (getCategory() == CATEGORY_WESTERN){
                    usrprefix = "eng";
                }
                if (usrPrefix != null){
                    usrprefix = usrPrefix;
                }
		   		dest = Engine.getInst().getContext().getFileStreamPath(usrprefix + "_usr.img");
		   		mOpenedRAF = new RandomAccessFile[4];
		   		// Mode "rws" creates the file if it is missing, so the user image starts empty
		   		// here rather than being copied from assets.
		   		mOpenedRAF[0] = new RandomAccessFile(dest, "rws");
		        mDicFile[1] = mOpenedRAF[0].getFD();
		        mOpenedRAF[1] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath(prefix+"_p.img"), "rws");
		        mDicFile[2] = mOpenedRAF[1].getFD();
		        mOpenedRAF[2] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath(prefix+"_pi.img"), "rws");
		        mDicFile[3] = mOpenedRAF[2].getFD();
		        mOpenedRAF[3] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath(prefix+"_pl.img"), "rws");
		        mDicFile[4] = mOpenedRAF[3].getFD();
		        
		        // Reached only after every file has opened, so a failure above leaves the stored
		        // version unchanged.
		        if(prefix.equals("eng")){
		        	SettingsManager.getInstance().setEngVersion(currentVersion);
		        }else{
		        	SettingsManager.getInstance().setWubiVersion(currentVersion);
		        }
	    	}
	        else if (dicType == Dictionary.DICT_TYPE_BIHUA)
	        {
		   		File dest;
		   		AssetFileDescriptor afd;
		   		int currentVersion = 0;
		   		
		   		try{
		   			currentVersion = Engine.getInst().getContext().getPackageManager().getPackageInfo("com.daltedex.smartinput.language.bihua", 0).versionCode;
		   		}catch(NameNotFoundException e){

		   		}		   		
		   		boolean isUpdated = false;
		   		if(SettingsManager.getInstance().getStrokeVersion() < currentVersion){
		   			isUpdated = true;
		   		}
		   		
		   		String prefix_bihua;
		   		// When isChtMode() is true, every bihua file name switches to the bihua_tr set.
		   		if(SettingsManager.getInstance().isChtMode()){
		   			prefix_bihua = "bihua_tr";
		   		}else{
		   			prefix_bihua = "bihua";
		   		}
		   		
	            // Slot order: 0 chs_data.img, 1 chs_usr.img, 2 to 6 the first set (data stream,
	            // usr, _p, _pi, _pl), 7 to 11 the same for the set with a 2 after the prefix.
	            mDicFile = new FileDescriptor[12];
	            
	            mOpenedIS = new FileInputStream[2];
	            mOpenedRAF = new RandomAccessFile[10];
	            
		   		// chs_usr.img and chs_data.img are copied only when missing, never on a version
		   		// change; chs_data.img is joined from two assets.
		   		dest = Engine.getInst().getContext().getFileStreamPath("chs_usr.img");
		   		if (!dest.exists())
		   		{
		   			FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		   			InputStream ais = ctx.getAssets().open(dest.getName());
		            Language.copyFile(ais, os);
		   		}
		   		dest = Engine.getInst().getContext().getFileStreamPath("chs_data.img");
		   		if (!dest.exists())
		   		{
		   			FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		   			InputStream[] ais = new InputStream[2];
		   			ais[0] = Engine.getInst().getContext().getAssets().open("chs_data.img");
		   			ais[1] = Engine.getInst().getContext().getAssets().open("chs_data2.img");
		   			Language.copyFile(ais, os);
		   		}
		   		mOpenedRAF[0] = new RandomAccessFile(dest, "rws");
	            mDicFile[0] = mOpenedRAF[0].getFD();
	            mOpenedRAF[1] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath("chs_usr.img"), "rws");
	            mDicFile[1] = mOpenedRAF[1].getFD();
	            
	            afd = ctx.getAssets().openFd(prefix_bihua + "_data.png");
		   		// The bihua user image is opened with "rws", so it is created empty if missing,
		   		// while _p, _pi and _pl are copied from assets.
		   		dest = Engine.getInst().getContext().getFileStreamPath(prefix_bihua + "_usr.img");
		   		File pFile = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"_p.img");
		   		if (!pFile.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(pFile.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(pFile.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		File piFile = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"_pi.img");
		   		if (!piFile.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(piFile.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(piFile.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		File plFile = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"_pl.img");
		   		if (!plFile.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(plFile.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(plFile.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		mOpenedIS[0] = afd.createInputStream();
		   		mDicFile[2] = mOpenedIS[0].getFD();
		   		mOpenedRAF[2] = new RandomAccessFile(dest, "rws");
		        mDicFile[3] = mOpenedRAF[2].getFD();
		        mOpenedRAF[3] = new RandomAccessFile(pFile, "rws");
		        mDicFile[4] = mOpenedRAF[3].getFD();
		        mOpenedRAF[4] = new RandomAccessFile(piFile, "rws");
		        mDicFile[5] = mOpenedRAF[4].getFD();
		        mOpenedRAF[5] = new RandomAccessFile(plFile, "rws");
		        mDicFile[6] = mOpenedRAF[5].getFD();
		        
		   		afd = ctx.getAssets().openFd(prefix_bihua + "2_data.png");
		   		dest = Engine.getInst().getContext().getFileStreamPath(prefix_bihua + "2_usr.img");
		   		File pFile2 = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"2_p.img");
		   		if (!pFile2.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(pFile2.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(pFile2.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		File piFile2 = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"2_pi.img");
		   		if (!piFile2.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(piFile2.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(piFile2.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		File plFile2 = Engine.getInst().getContext().getFileStreamPath(prefix_bihua +"2_pl.img");
		   		if (!plFile2.exists() || isUpdated)
		   		{
		   			AssetInputStream ais = (AssetInputStream)ctx.getAssets().open(plFile2.getName());
		            
		            FileOutputStream os = Engine.getInst().getContext().openFileOutput(plFile2.getName(), Context.MODE_PRIVATE);
		            Language.copyFile(ais, os);
		   		}
		   		mOpenedIS[1] = afd.createInputStream();
		   		mDicFile[7] = mOpenedIS[1].getFD();
		   		mOpenedRAF[6] = new RandomAccessFile(dest, "rws");
		        mDicFile[8] = mOpenedRAF[6].getFD();
		        mOpenedRAF[7] = new RandomAccessFile(pFile2, "rws");
		        mDicFile[9] = mOpenedRAF[7].getFD();
		        mOpenedRAF[8] = new RandomAccessFile(piFile2, "rws");
		        mDicFile[10] = mOpenedRAF[8].getFD();
		        mOpenedRAF[9] = new RandomAccessFile(plFile2, "rws");
		        mDicFile[11] = mOpenedRAF[9].getFD();
		        
		        SettingsManager.getInstance().setStrokeVersion(currentVersion);
	        }
            else if (dicType == Dictionary.DICT_TYPE_ZHUYIN)
            {
                File dest;
                int currentVersion = 0;

		   		try{
		   			currentVersion = Engine.getInst().getContext().getPackageManager().getPackageInfo("com.daltedex.smartinput.language.cht", 0).versionCode;
		   		}catch(NameNotFoundException e){

		   		}
		   		boolean isUpdated = false;
		   		// Zhuyin compares against and stores the same chs version setting as the last
		   		// branch, so whichever branch runs later overwrites the other's record.
		   		if(SettingsManager.getInstance().getChsVersion() < currentVersion){
		   		        isUpdated = true;
		   		}

                mDicFile = new FileDescriptor[2];
                dest = Engine.getInst().getContext().getFileStreamPath("cht_usr.img");
                if (!dest.exists()) {
                    FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
                    InputStream ais = ctx.getAssets().open(dest.getName());
                    Language.copyFile(ais, os);
                }

                // The data image is joined from three assets named from the prefix: _data.img,
                // _data2.img and _data3.img.
                dest = Engine.getInst().getContext().getFileStreamPath(prefix + "_data.img");
                if (!dest.exists() || isUpdated) {
                    FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
                    InputStream[] ais = new InputStream[3];
                    ais[0] = ctx.getAssets().open(prefix + "_data.img");
                    ais[1] = ctx.getAssets().open(prefix + "_data2.img");
                    ais[2] = ctx.getAssets().open(prefix + "_data3.img");
                    
                    Language.copyFile(ais, os);
                }
                // Slots: 0 data image, 1 cht_usr.img.
                mOpenedRAF = new RandomAccessFile[2];
                mOpenedRAF[0] = new RandomAccessFile(dest, "rws");
                mDicFile[0] = mOpenedRAF[0].getFD();
                mOpenedRAF[1] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath("cht_usr.img"), "rws");
                mDicFile[1] = mOpenedRAF[1].getFD();
                
                SettingsManager.getInstance().setChsVersion(currentVersion);
            }
	        else
	        {
		   		File dest;
                int currentVersion = 0;

                try{
                    currentVersion = Engine.getInst().getContext().getPackageManager().getPackageInfo("com.daltedex.smartinput",0).versionCode;
                }catch(NameNotFoundException e){
                 
                }
                boolean isUpdated = false;
                if(SettingsManager.getInstance().getChsVersion() < currentVersion){
                    isUpdated = true;
                }

	            // Slots: 0 prefix_data.img joined from two assets, 1 chs_usr.img, which is copied
	            // only when missing.
	            mDicFile = new FileDescriptor[2];
		   		dest = Engine.getInst().getContext().getFileStreamPath("chs_usr.img");
		   		if (!dest.exists())
		   		{
		   			FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
		   			InputStream ais = ctx.getAssets().open(dest.getName());
		            Language.copyFile(ais, os);
		   		}		        
		   		
                dest = Engine.getInst().getContext().getFileStreamPath(prefix + "_data.img");
                if (!dest.exists() || isUpdated)
                {
                    FileOutputStream os = Engine.getInst().getContext().openFileOutput(dest.getName(), Context.MODE_PRIVATE);
                    InputStream[] ais = new InputStream[2];
                    ais[0] = ctx.getAssets().open(prefix+"_data.img");
                    ais[1] = ctx.getAssets().open(prefix+"_data2.img");
                    Language.copyFile(ais, os);
                }
                mOpenedRAF = new RandomAccessFile[2];
                mOpenedRAF[0] = new RandomAccessFile(dest, "rws");
		        mDicFile[0] = mOpenedRAF[0].getFD();
		        mOpenedRAF[1] = new RandomAccessFile(Engine.getInst().getContext().getFileStreamPath("chs_usr.img"), "rws");
		        mDicFile[1] = mOpenedRAF[1].getFD();
                SettingsManager.getInstance().setChsVersion(currentVersion);
	        }
	        // Frees the shared copy buffer after success; a later copy allocates it again.
	        buf = null;
    	}
    	catch (IOException e)
    	{
    		// Closes whatever was opened so far, with null checks because some slots may still be
    		// empty. It then clears the arrays and rethrows, so getDic() reports the error.
    		mDicFile = null;   		
    		if (mOpenedRAF != null)
    		{
    			for (int i = 0; i < mOpenedRAF.length; i++)
                {
                     try {
	    				if (mOpenedRAF[i] != null)
	    				{
	    					mOpenedRAF[i].close();
	    				}
	                 } catch (IOException e1) {
	                        e1.printStackTrace();
	                 }
                }
	    		mOpenedRAF = null;
    		}
    		if (mOpenedIS != null)
    		{    			
    			for (int i = 0; i < mOpenedIS.length; i++)
                {
		            try {
	    				if (mOpenedIS[i] != null)
	    				{
	    					mOpenedIS[i].close();
	    				}
	                } catch (IOException e1) {
	                    e1.printStackTrace();
	                }
                }
	    		mOpenedIS = null;
    		}
    		throw(e);
    	}
    }
    
    /**
     * Does nothing while unloaded, or while another language holds this one as its dependance.
     * Otherwise it closes the dictionary and its files, drops surfaces and tables, clears the
     * accent map and resets the type so load() can run again. Character traits and the current
     * keyboard index are kept.
     */
    public void release()
    {
    	if (mType == TYPE_UNKNOWN || isDependanced)
    	{
    		return;
    	}
    	
    	/*
    	 * Release dictionary, FileInputStream and RandomAccessFile
    	 */
    	if (mDict != null)
    	{    		
    		mDict.close();			
    		mDict = null;
    	}
    	
    	if(mOpenedRAF != null)
		{
			for (int i = 0; i < mOpenedRAF.length; i++)
	        {
				try {
					mOpenedRAF[i].close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	        }
			mOpenedRAF = null;
		}
		
		if (mOpenedIS != null)
		{
			for (int i = 0; i < mOpenedIS.length; i++)
			{
				try {
					mOpenedIS[i].close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mOpenedIS = null;
		}    
		
		mDicFile = null;
    	
    	mKeyboardIDs = null;
    	mSymbolSurfaces = null;
    	mNumberSurface = null;
    	fullkeyboardLayout = null;
    	QWERTYKeyboardResult = null;
        T9KeyboardResult = null;
        TPLUSKeyboardResult = null;
        HardKeyboardResult = null;

		accentMap.clear();
		mType = TYPE_UNKNOWN;

		// The flag must be cleared first, since release() on a flagged language returns at once.
		if (dependance != null) {
			dependance.isDependanced = false;
			dependance.release();
		}
		Log.i("Langauge", "release: " + getId());
    }

    /**
     * Rows from the row tags in the last fuzzy file; each row is an int-array resource.
     */
    private int[][] fullkeyboardLayout;
	/**
	 * Indexed by key code minus the section base used in loadFuzzyFromXml, trimmed after parsing
	 * and null after release().
	 */
	private String[] QWERTYKeyboardResult;
	private String[] T9KeyboardResult;
	private String[] TPLUSKeyboardResult;
	/**
	 * Slots 0 to 25 hold "a" to "z" once a fuzzy file has been loaded.
	 */
	private String[] HardKeyboardResult;

	public int[][] getFullkeyboardLayout()
	{
		return fullkeyboardLayout;
	}

    public String[] getQWERTYKeyboardResult()
    {
        return QWERTYKeyboardResult;
    }

    public String[] getT9KeyboardResult()
    {
        return T9KeyboardResult;
    }

    public String[] getTPLUSKeyboardResult()
    {
        return TPLUSKeyboardResult;
    }

    public String[] getHardKeyboardResult()
    {
        return HardKeyboardResult;
    }

	/**
	 * Returns the live accent map, not a copy; release() empties it.
	 */
	public HashMap<Character,String> getBindingResult(){
		return accentMap;
	}

	public String getId() {
		return mId;
	}

    public boolean isComposeInputStringToCandidate() {
        return composeInputStringToCandidate;
    }
    
}
