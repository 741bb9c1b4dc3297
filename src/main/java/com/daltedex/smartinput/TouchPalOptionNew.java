/*
 * Runs the keyboard's settings screen as a preference activity. onCreate initialises the shared
 * singletons, tries to load each registered language pack into the languages list and publishes
 * that list to LanguageHandler. It then shapes the preference tree: group screens are looked up,
 * one checkbox per loaded language is added, and items for missing packs or switched-off show
 * flags are removed. Handlers are bound last, to whatever the lookups still find. Most handlers
 * copy a checkbox's new state into SettingsManager and, if the engine is initialised, pass it the
 * changed key; a static reference to the live instance lets other code reach or finish it.
 */
package com.daltedex.smartinput;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.daltedex.smartinput.customization.ApkUpdater;
import com.daltedex.smartinput.customization.ContactNameIndexer;
import com.daltedex.smartinput.customization.DalteDexProductDownloader;
import com.daltedex.smartinput.customization.Customization;
import com.daltedex.smartinput.customization.FileDownloader;
import com.daltedex.smartinput.customization.HotWordUpdater;
import com.daltedex.smartinput.customization.IntentManager;
import com.daltedex.smartinput.driver.LanguageHandler;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.ChsLandscapeLayoutListPreference;
import com.daltedex.smartinput.ui.ChsPortraitLayoutListPreference;
import com.daltedex.smartinput.ui.LoginDialogPreference;
import com.daltedex.smartinput.ui.RcgintervalDialogPreference;
import com.daltedex.smartinput.ui.StrokeColorListPreference;
import com.daltedex.smartinput.ui.StrokewidthDialogPreference;
import com.daltedex.smartinput.wizard.WizardManager;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Settings activity whose tree comes from the new_option layout; most fields are lookups into that
 * tree, kept so that listeners created in process can read them when clicked.
 */
public class TouchPalOptionNew extends PreferenceActivity {
    /**
     * Log tag used when a language pack fails to load in onCreate.
     */
    String tag = "Test";

    /**
     * Languages that loaded without error, in the order the pack registry lists their ids; public,
     * handed to LanguageHandler, and released then emptied in onDestroy.
     */
    public ArrayList<Language> languages = new ArrayList<Language>();
    public boolean initialized = false;

    /**
     * Helpers built in the last lines of onCreate; the hot-word, contact import and update click
     * handlers and onCreateDialog use them, and they are null until those lines run.
     */
    ContactNameIndexer mContactNameIndexer = null;
    ApkUpdater mApkUpdater = null;
    HotWordUpdater mHotWordUpdater = null;

    /**
     * Group screens resolved by key in initRootPreferenceScreen and used as parents for
     * removePreference; each is null when the layout has no item with that key, which is why
     * initShow checks them.
     */
    PreferenceScreen psRoot;
    PreferenceScreen psSelLayout;
    PreferenceScreen psSmartInput;
    PreferenceScreen psLang;
    PreferenceScreen psChinese;
    PreferenceScreen psHandWriting;
    PreferenceScreen psAbout;
    /**
     * Checkbox fields assigned in process; each one's listener reads its own field at click time,
     * and cb20 to cb30 are also driven by the select-all and clear-all handlers.
     */
    CheckBoxPreference cb2;
    CheckBoxPreference cb3;
    CheckBoxPreference cb4;
    CheckBoxPreference cb5;
    CheckBoxPreference cb6;
    CheckBoxPreference cb7;
    CheckBoxPreference cb8;
    CheckBoxPreference cb11;
    CheckBoxPreference cb12;
    CheckBoxPreference cb14;
    
    CheckBoxPreference cb15;
    CheckBoxPreference cb16;
    CheckBoxPreference cb17;
    CheckBoxPreference cb18;
    CheckBoxPreference cb19;
    CheckBoxPreference cb20;
    CheckBoxPreference cb21;
    CheckBoxPreference cb22;
    CheckBoxPreference cb23;
    CheckBoxPreference cb24;
    CheckBoxPreference cb25;
    CheckBoxPreference cb26;
    CheckBoxPreference cb27;
    CheckBoxPreference cb28;
    CheckBoxPreference cb29;
    CheckBoxPreference cb30;
    CheckBoxPreference cb31;
    
    
    /**
     * Layout and behaviour checkboxes assigned in process; cbSlip, cbResizeKb and cbFuncBar are
     * looked up only under psSelLayout rather than the whole tree.
     */
    CheckBoxPreference cbSlip;
    CheckBoxPreference cbResizeKb;
    CheckBoxPreference cbPopup;
    CheckBoxPreference cbSensor;
    CheckBoxPreference cbFuncBar;
    CheckBoxPreference cbAdv;

    CheckBoxPreference cbSuperFetch;

    /**
     * Action items assigned in process; updatehotword, importcontactname and wizard are enabled or
     * disabled again in onResume according to whether the engine is initialised.
     */
    Preference feedback;
    Preference help;
    Preference updatehotword;
    Preference importcontactname;
    Preference sharewithfriend;
    Preference update;
    Preference products;
    Preference selectall;
    Preference clearall;
    Preference wizard;

    
    /**
     * Most recently created instance, set in onCreate and cleared in onDestroy; read by getInst
     * and close.
     */
    private static TouchPalOptionNew inst = null;
    /**
     * Every pack known to the registry, loaded or not; filled by initMixLang to list packs that
     * did not load.
     */
    AllLanguagePacks.LangData[] allLanguage;

    @Override
    public void onCreate(Bundle inst) {
        super.onCreate(inst);
        // The Bundle parameter is also named inst, so the static field is reached through this.
        this.inst = this;
        
        // The preference tree must exist before any findPreference call below.
        addPreferencesFromResource(R.layout.new_option);

        // The wizard manager is initialised only if no instance exists yet, so reopening the
        // screen keeps the existing one.
        if (WizardManager.getInst() == null) {
            WizardManager.initialize(this);
        }

        Customization.initSettingsManager(this);
        AllLanguagePacks.initailize(this);
        if (SettingsManager.getInstance() == null) {
            // Creates the settings manager on a private preferences file only if none exists after
            // the call above; every handler below reads it through getInstance.
            SettingsManager.initialize(getSharedPreferences("TouchPalOptions", MODE_PRIVATE), this);
        }

        // Each id has the form pack/config; for example "a.b/c" gives pack "a.b" and config "c".
        String[] allLangIds = AllLanguagePacks.getAllLanguageIds();
        for (int i = 0; i < allLangIds.length; ++i) {
            String langId = allLangIds[i];
            StringTokenizer tokens = new StringTokenizer(langId, "/");
            // Ids that do not split into exactly two tokens are skipped without a log entry;
            // StringTokenizer drops empty tokens, so "a.b//c" still counts as two while "/c"
            // counts as one.
            if (tokens.countTokens() == 2) {
                String packId = tokens.nextToken();
                String cfg = tokens.nextToken();
                try {
                    // Load from the named pack's own package context; CONTEXT_IGNORE_SECURITY
                    // ignores the security restrictions on creating a context for another package.
                    Context ctx = this.createPackageContext(packId, Context.CONTEXT_IGNORE_SECURITY);
                    Language l = new Language(langId, ctx, packId, cfg);
                    l.load();
                    languages.add(l);
                } catch (PackageManager.NameNotFoundException e) {
                    try {
                        Language l = new Language(langId, this, this.getPackageName(), cfg);
                        l.load();
                        languages.add(l);
                    } catch (Exception e1) {
                        // A language that fails both ways is logged and left out, so languages can
                        // hold fewer entries than the registry lists.
                        Log.w(tag, "Failed to load language " + langId, e1);
                    }
                } catch (Exception e) {
                    Log.w(tag, "Failed to load language " + langId, e);
                }
            }
        }

        // From here LanguageHandler's static field refers to this same list object, so the release
        // and clear in onDestroy also empty what it sees unless the field is reassigned meanwhile.
        LanguageHandler.languages = this.languages;

        // initRootPreferenceScreen must run first because later steps use psLang, psSmartInput and
        // psHandWriting, and initMixLang must run before process, which finds the per-language
        // checkboxes it creates by id.
        this.initRootPreferenceScreen();
        this.initMixLang();
        this.initChsOption();
        this.initSplChckAdptLearnOption();
        this.initHandWriteOption();
        this.initJapaneseDeclare();

        // Show flags are applied after the pack-based removals; an item already removed there is
        // found as null here and its block is skipped.
        this.initShow();

        // Handlers are bound last, so an item already removed is no longer found through the
        // activity's lookup and gets no handler.
        this.process();

        // These helpers are used only from click handlers and onCreateDialog, which run after
        // onCreate returns, so creating them after process is enough.
        mContactNameIndexer = new ContactNameIndexer(this);
        mApkUpdater = new ApkUpdater(this);
        mHotWordUpdater = new HotWordUpdater(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Each loaded language is released before the shared list is emptied; the static reference
        // is cleared before the superclass call, so getInst returns null from here on.
        for (int i = 0; i < languages.size(); ++i) {
            languages.get(i).release();
        }
        languages.clear();
        this.inst = null;
        super.onDestroy();
    }

    private void initRootPreferenceScreen() {
        // findPreference searches the whole tree, so nested screens are found by key; any missing
        // key leaves its field null.
        this.psRoot = (PreferenceScreen) this.findPreference("root");
        this.psSelLayout = (PreferenceScreen) this.findPreference("select_layout");
        this.psSmartInput = (PreferenceScreen) this.findPreference("smart_input");
        this.psLang = (PreferenceScreen) this.findPreference("language");
        this.psChinese = (PreferenceScreen) this.findPreference("chs_option");
        this.psHandWriting = (PreferenceScreen) this.findPreference("handwriting_option");
        this.psAbout = (PreferenceScreen) this.findPreference("OptionAbout");
    }

    /**
     * Each block below removes one item when its show flag from SettingsManager is false and keeps
     * it otherwise. removePreference on a group acts only on its direct children, so each item
     * must be removed from the group that holds it in the layout; both the group and the item are
     * checked for null first.
     */
    private void initShow() {
        CheckBoxPreference cbp = null;
        boolean isShow = false;

        cbp = (CheckBoxPreference) this.findPreference("Option04");
        // For example, when SHOW_WORD_PREDICTION is false, Option04 leaves the smart-input screen
        // and process later finds no Option04 to bind.
        isShow = SettingsManager.getInstance().getShowValue("SHOW_WORD_PREDICTION");
        if (!isShow) {
            if(psSmartInput != null &&  cbp != null){            	
            	this.psSmartInput.removePreference(cbp);
            }
        }

        cbp = (CheckBoxPreference) this.findPreference("Option15");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_HARDWARE_KEYBOARD_PREDICTION");
        if (!isShow) {
        	if(psSmartInput != null &&  cbp != null){
        		this.psSmartInput.removePreference(cbp);
        	}
        }

        cbp = (CheckBoxPreference) this.findPreference("Option07");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_KEY_PRESS_SOUND");
        if (!isShow) {
        	if(psRoot != null &&  cbp != null){            
            	this.psRoot.removePreference(cbp);
        	}
        }

        cbp = (CheckBoxPreference) this.findPreference("Option08");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_KEY_PRESS_VIBRATION");
        if (!isShow) {
        	if(psRoot != null &&  cbp != null){            
            
            	this.psRoot.removePreference(cbp);
        	}
        }
        
        // The layout list items are cast to their own ui types; a null result passes the cast, but
        // a key naming a different type would throw.
        ChsPortraitLayoutListPreference pllp = (ChsPortraitLayoutListPreference)this.findPreference("portrait_layout_option"); 
        isShow = SettingsManager.getInstance().getShowValue("SHOW_LAYOUT_IN_PORTRAIT_MODE");
        if (!isShow) {
        	if(psSelLayout != null &&  pllp != null){            
            
            	this.psSelLayout.removePreference(pllp);
        	}
        }
        
        ChsLandscapeLayoutListPreference lllp = (ChsLandscapeLayoutListPreference)this.findPreference("landscape_layout_option"); 
        isShow = SettingsManager.getInstance().getShowValue("SHOW_LAYOUT_IN_LANDSCAPE_MODE");
        if (!isShow) {
        	if(psSelLayout != null &&  lllp != null){            
            
            	this.psSelLayout.removePreference(lllp);
        	}
        }
        
        CheckBoxPreference cb = (CheckBoxPreference) this.findPreference("OptionLockSlipSurface");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_SWIPE_TO_SWITCH_LAYOUT");
        if (!isShow) {
        	if(psSelLayout != null &&  cb != null){            
            
            	this.psSelLayout.removePreference(cb);
        	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option06");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_MIXED_LANGUAGE_INPUT");
        if (!isShow) {
        	if(psLang != null &&  cbp != null){            
             
            	this.psLang.removePreference(cbp);
        	}
        }
        
        // Hiding the mixlangps category also drops every per-language checkbox and not-installed
        // entry that initMixLang has already put in it.
        PreferenceCategory pc = (PreferenceCategory) this.findPreference("mixlangps");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_SELECT_LANGUAGES");
        if (!isShow) {
        	if(psLang != null &&  pc != null){            
            	this.psLang.removePreference(pc);
        	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option03");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_PREDICT_NEXT_WORD");
        if (!isShow) {
        	if(psSmartInput != null && cbp != null){
        		this.psSmartInput.removePreference(cbp);
        	}
        }

        cbp = (CheckBoxPreference) this.findPreference("Option02");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_CORRECT_MISTYPING");
        if (!isShow) {
        	if(psSmartInput != null &&  cbp != null){
	            this.psSmartInput.removePreference(cbp);
        	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option16");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_SPELLCHECK");
        if (!isShow) {
        	if(psSmartInput != null &&cbp != null){
        		this.psSmartInput.removePreference(cbp);
        	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option17");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_SLIDE_DOWN_SYMBOLS");
        if (!isShow) {
        	if(psSelLayout != null && cbp != null){
        		this.psSelLayout.removePreference(cbp);
        	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option18");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_RELEVANT_WORDS");
        if (!isShow) {
        	if(psSmartInput != null &&  cbp != null){
        		this.psSmartInput.removePreference(cbp);
           	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option19");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_ADAPTIVE_INPUT_LEARNING");
        if (!isShow) {
        	if(psSmartInput != null && cbp != null){
           		this.psSmartInput.removePreference(cbp);
        	}
        }
        
        // Once initChsOption has detached psChinese from the root, these lookups through the
        // activity return null and the Chinese blocks do nothing.
        cbp = (CheckBoxPreference) this.findPreference("Option11");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_GBK_CHARSET");
        if (!isShow) {
        	if(psChinese != null && cbp != null){
            	this.psChinese.removePreference(cbp);
         	}
        }
        
        cbp = (CheckBoxPreference) this.findPreference("Option14");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_STROKE_FILTERING");
        if (!isShow) {
        	if(psChinese != null && cbp != null){
        		this.psChinese.removePreference(cbp);
        	}
        }

        // Hiding the whole ambiguousps screen removes everything nested in it in one call.
        PreferenceScreen ps = (PreferenceScreen) this.findPreference("ambiguousps");
        isShow = SettingsManager.getInstance().getShowValue(
                "SHOW_CHINESE_PINYIN_AMBIGUOUS_INPUT");
        if (!isShow) {
        	if(psChinese != null && ps != null){       
             
            	this.psChinese.removePreference(ps);
        	}
        }

        cbp = (CheckBoxPreference) this.findPreference("Option31");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_CHT_MODE");
        if (!isShow) {
        	if(psChinese != null && cbp != null){      
            	
	            this.psChinese.removePreference(cbp);
        	}
        }
        
        // Likewise, if initHandWriteOption has already detached psHandWriting, the handwriting
        // lookups here return null and their blocks are skipped.
        StrokewidthDialogPreference sdp = (StrokewidthDialogPreference) this.findPreference("stroke_width_option");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_STROKE_WIDTH");
        if (!isShow) {
        	if(psHandWriting != null && sdp != null){       
            	this.psHandWriting.removePreference(sdp);
        	}
        }

        RcgintervalDialogPreference rdp = (RcgintervalDialogPreference) this.findPreference("rcg_interval_option");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_RECOGNIZE_INTERVAL");
        if (!isShow) {
        	if(psHandWriting != null && rdp != null){        
            	this.psHandWriting.removePreference(rdp);
        	}
        }      
        
        StrokeColorListPreference sclp = (StrokeColorListPreference) this.findPreference("strokecolor_option");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_STROKE_COLOR");
        if (!isShow) {
        	if(psHandWriting != null &&  sclp != null){            
            	this.psHandWriting.removePreference(sclp);
        	}
        }      
        
        PreferenceCategory psDic = (PreferenceCategory)this.findPreference("dictionary_option");
        isShow = SettingsManager.getInstance().getShowValue("DICTIONARY_MANAGEMENT");
        if (!isShow) {
        	if(psRoot != null && psDic != null){       
            	
	            this.psRoot.removePreference(psDic);
        	}
        }

        // The share item is removed from the help_option category rather than from a screen; the
        // category is looked up even when the item stays.
        Preference psShare = (Preference) this.findPreference("OptionShare");
        isShow = SettingsManager.getInstance().getShowValue("SHARE_WITH_FRIENDS");
        PreferenceCategory pcHelp = (PreferenceCategory)this.findPreference("help_option");
        if (!isShow) {
        	if(pcHelp != null && psShare != null){   
        		pcHelp.removePreference(psShare);
        	}
        }

        // Removing the update item here means process finds no OptionUpdate and binds no update
        // handler.
        Preference psUpdate = (Preference) this.findPreference("OptionUpdate");
        isShow = SettingsManager.getInstance().getShowValue("SHOW_UPDATE");
        if (!isShow) {
        	if(psRoot != null && psUpdate != null){  
       
	            this.psRoot.removePreference(psUpdate);
        	}
        }

    }

    /**
     * Removes the Chinese options screen when no loaded language has CATEGORY_CHS, and separately
     * removes the Option14 box from it when isBihuaFilter is false.
     */
    private void initChsOption() {
        PreferenceScreen ps = this.getPreferenceScreen();
        PreferenceScreen chs = (PreferenceScreen) this.findPreference("chs_option");
        boolean hasChsPack = false;

        for (int i = 0; i < languages.size(); ++i) {
            if (languages.get(i).getCategory() == Language.CATEGORY_CHS) {
                hasChsPack = true;
                break;
            }
        }
        if (!hasChsPack) {
            // Removing the screen from the root detaches it, but the chs reference stays usable,
            // so the lookup below still runs on it.
            ps.removePreference(chs);
        }

        if (!SettingsManager.getInstance().isBihuaFilter()) {
            // Searched within chs only, so the box is found even after chs is detached from the
            // root.
            CheckBoxPreference bihua = (CheckBoxPreference) chs.findPreference("Option14");
            if (null != bihua) {
                chs.removePreference(bihua);
            }
        }
    }

    /**
     * Both boxes are found under psSmartInput and removed together when isSplCheckAdptinputlrnCtrl
     * returns false; initShow may later hide either one on its own flag.
     */
    private void initSplChckAdptLearnOption() {
        CheckBoxPreference spellCheck = (CheckBoxPreference) psSmartInput.findPreference("Option16");
        CheckBoxPreference adptInputLearn = (CheckBoxPreference) psSmartInput.findPreference("Option19");

        if (SettingsManager.getInstance().isSplCheckAdptinputlrnCtrl() == false) {
            psSmartInput.removePreference(spellCheck);
            psSmartInput.removePreference(adptInputLearn);
        }
    }

    /**
     * Drops the handwriting screen unless at least one loaded language has TYPE_CHS_HANDWRITE; the
     * first match ends the scan.
     */
    private void initHandWriteOption() {
        PreferenceScreen ps = this.getPreferenceScreen();
        boolean hasChsHWPack = false;

        for (int i = 0; i < languages.size(); ++i) {
            if (languages.get(i).getType() == Language.TYPE_CHS_HANDWRITE) {
                hasChsHWPack = true;
                break;
            }
        }
        if (!hasChsHWPack) {
            ps.removePreference(psHandWriting);
        }
    }

    /**
     * Keeps the OptionDeclare item under OptionAbout only when a loaded language has
     * TYPE_JAPANESE.
     */
    private void initJapaneseDeclare() {
        Preference jpd = (Preference) this.findPreference("OptionDeclare");
        PreferenceScreen ps = (PreferenceScreen) this.findPreference("OptionAbout");
        boolean hasJapanesePack = false;

        for (int i = 0; i < languages.size(); ++i) {
            if (languages.get(i).getType() == Language.TYPE_JAPANESE) {
                hasJapanesePack = true;
                break;
            }
        }
        if (!hasJapanesePack) {
            ps.removePreference(jpd);
        }
    }

    /**
     * Fills the mixlangps category with one checkbox per loaded language keyed by language id,
     * then locks options by how many languages are in use, and finally appends entries for
     * registry packs that did not load when SHOW_ALL_LANGUAGE is set.
     */
    private void initMixLang() {

        PreferenceCategory pc = (PreferenceCategory) psLang.findPreference("mixlangps");
        for (int i = 0; i < languages.size(); ++i) {
            // Titles come from the registry name when the id is known there, otherwise the fixed
            // title default; the key is the language id, which process uses to find this box
            // again.
            CheckBoxPreference cb = new CheckBoxPreference(this);
            if (AllLanguagePacks.containsId(languages.get(i).getId()))
                cb.setTitle(AllLanguagePacks.getNameFromId(languages.get(i).getId()));
            else {
                cb.setTitle("default");
            }
            cb.setKey(languages.get(i).getId());
            pc.addPreference(cb);
        }
        // Local lookup that shadows the cb6 field; process assigns the field later.
        CheckBoxPreference cb6 = (CheckBoxPreference) psLang.findPreference("Option06");
        String TBD = new String();
        int t = 0;
        int canMix = 0;
        // Counts active languages in t and active languages that allow mixing in canMix; TBD ends
        // as the id of the last active language in list order.
        for (int i = 0; i < languages.size(); ++i) {
            if (SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), this.getResources())) {
                t++;
                if (AllLanguagePacks.getMixFromId(languages.get(i).getId())) {
                    canMix++;
                }
                TBD = languages.get(i).getId();
            }
        }
        // With exactly one active language, its box is disabled; for example, if only the second
        // of three loaded languages is in use, t is 1 and only that language's box is greyed out.
        if (t == 1) {
            this.findPreference(TBD).setEnabled(false);
        } else {
            // More than three mixable active languages turn mixing off: with four such languages
            // canMix is 4, so the mix box is unchecked and disabled and false is written back to
            // SettingsManager. Three or fewer leave mixing as stored and the box enabled.
            if (canMix > 3) {
                if (null != cb6) {
                    cb6.setChecked(false);
                    cb6.setEnabled(false);

                    SettingsManager.getInstance().setMixLang(cb6.isChecked());
                }
            } else {
                if (null != cb6) {
                    cb6.setEnabled(true);
                }
                // Boxes of active languages are enabled again here; boxes of inactive languages
                // keep the state they were created with.
                for (int i = 0; i < languages.size(); ++i) {
                    if (SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), this.getResources())) {
                        this.findPreference(languages.get(i).getId()).setEnabled(true);

                    }
                }
            }
        }

        // Languages that are not installed are listed after the installed ones.

        boolean showAllLanguage = false;
        // When SHOW_ALL_LANGUAGE is false the loop below still runs but adds nothing.
        showAllLanguage = SettingsManager.getInstance().getShowValue("SHOW_ALL_LANGUAGE");
        allLanguage = AllLanguagePacks.getAllLanguage();
        for (int i = 0; i < allLanguage.length; ++i) {
            String id = allLanguage[i].id;
            // A registry id counts as present if any loaded language has the same id; the inner
            // scan does not stop at the first match.
            boolean occurred = false;
            for (int j = 0; j < languages.size(); ++j) {
                if (languages.get(j).getId().equals(id)) {
                    occurred = true;
                }
            }
            if (!occurred && showAllLanguage) {
                // A plain preference rather than a checkbox, keyed by the pack id so the click
                // handler can map it back to an apk name.
                Preference p = new Preference(this);
                p.setTitle(AllLanguagePacks.getNameFromId(id));
                p.setSummary(R.string.optpage_language_not_installed);
                p.setKey(id);
                p.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(final Preference preference) {
                        // psLang opened as a nested screen shows as its own dialog; it is
                        // dismissed before the download starts.
                        Dialog dialog = psLang.getDialog();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Layout params for a sub-panel tied to the activity's decor window token,
                        // given to the downloader before it downloads the apk for this
                        // preference's key.
                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                        lp.token = getWindow().getDecorView().getWindowToken();
                        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
                        DalteDexProductDownloader downloader = new DalteDexProductDownloader(preference.getContext());
                        downloader.updateWindowToken(lp);
                        downloader.downloadProduct(AllLanguagePacks.getApkNameFromId(preference.getKey()));
                        // Returning false lets default click handling continue; this preference is
                        // created without an intent, so nothing further is launched.
                        return false;
                    }
                });
                pc.addPreference(p);
            }
        }
    }

    /**
     * Binds handlers to items that survived the earlier removals. The framework toggles a checkbox
     * before calling its click listener, so isChecked inside each listener already shows the new
     * state. A listener returning false lets default handling go on, which also starts the item's
     * intent if it has one.
     */
    private void process() {

        cb11 = (CheckBoxPreference) this.findPreference("Option11");
        if (cb11 != null) {
            // The initial state is read from SettingsManager, not from the box's own saved value.
            cb11.setChecked(SettingsManager.getInstance().isGBK());
            cb11.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setGBK(cb11.isChecked());
                    // The engine is notified only when Engine.isInitialized is true; the setting
                    // is written either way.
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_GBK);
                    return false;
                }
            });
        }

        cb12 = (CheckBoxPreference) this.findPreference("Option12");
        if (cb12 != null) {
            cb12.setChecked(SettingsManager.getInstance().isWholeSentencePrediction());
            cb12.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setWholeSentencePrediction(cb12.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_WHOLE_SENTENCE);
                    return false;
                }
            });
        }

        cb14 = (CheckBoxPreference) this.findPreference("Option14");
        if (cb14 != null) {
            cb14.setChecked(SettingsManager.getInstance().isBihuaFilterKeyboard());
            cb14.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setBihuaFilterKeyboard(cb14.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_BIHUA_FILTER_KEYBOARD);
                    return false;
                }
            });
        }

        cb2 = (CheckBoxPreference) this.findPreference("Option02");
        if (cb2 != null) {
            cb2.setChecked(SettingsManager.getInstance().isFullKeyboardMistypedCorrection());
            cb2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setFullKeyboardMistypedCorrection(cb2.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
                    return false;
                }
            });
        }

        cb3 = (CheckBoxPreference) this.findPreference("Option03");
        if (cb3 != null) {
            cb3.setChecked(SettingsManager.getInstance().isWordExtend());
            cb3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setWordExtend(cb3.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_PREDICT_NEXY_WORD);
                    return false;
                }
            });
        }

        cb4 = (CheckBoxPreference) this.findPreference("Option04");
        if (cb4 != null) {
            // This box shows the inverse of precise mode: checked means isPreciseMode is false,
            // and checking it stores setPreciseMode(false).
            cb4.setChecked(!SettingsManager.getInstance().isPreciseMode());
            cb4.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setPreciseMode(!cb4.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_PRECISE_MODE);
                    return false;
                }
            });
        }

        cb5 = (CheckBoxPreference) this.findPreference("Option05");
        if (cb5 != null) {
            cb5.setChecked(SettingsManager.getInstance().isAutoPunctuate());
            cb5.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setAutoPunctuate(cb5.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AUTO_PUNCTUATE);
                    return false;
                }
            });
        }

        cb6 = (CheckBoxPreference) this.findPreference("Option06");
        if (cb6 != null) {
            cb6.setChecked(SettingsManager.getInstance().isMixLang());
            cb6.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Re-counts active mixable languages at click time, since language boxes may
                    // have been toggled since initMixLang ran.
                    int t = 0;
                    for (int i = 0; i < languages.size(); ++i) {
                        if (SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), getResources())) {
                            if (AllLanguagePacks.getMixFromId(languages.get(i).getId())) {
                                t++;
                            }
                        }
                    }
                    // With more than three, the toggle is undone and nothing is stored or sent;
                    // for example, with four the box flips back to unchecked. Otherwise the new
                    // state is saved and the engine notified.
                    if (t > 3) {
                        cb6.setChecked(false);
                    } else {
                        SettingsManager.getInstance().setMixLang(cb6.isChecked());
                        if (Engine.isInitialized())
                            Engine.getInst().settingsChanged(SettingsManager.KEY_MIX_LANG);
                    }
                    return false;
                }
            });
        }

        cb7 = (CheckBoxPreference) this.findPreference("Option07");
        if (cb7 != null) {
            cb7.setChecked(SettingsManager.getInstance().isSound());
            cb7.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setSound(cb7.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_SOUND);
                    return false;
                }
            });
        }

        cb8 = (CheckBoxPreference) this.findPreference("Option08");
        if (cb8 != null) {
            cb8.setChecked(SettingsManager.getInstance().isVibrate());
            cb8.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setVibrate(cb8.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_VIBRATE);
                    return false;
                }
            });
        }

        cbSlip = (CheckBoxPreference) this.psSelLayout.findPreference("OptionLockSlipSurface");
        if (cbSlip != null) {
            // Inverted like cb4: checked means isLockSlipSurface is false, and checking stores
            // setLockSlipSurface(false).
            cbSlip.setChecked(!SettingsManager.getInstance().isLockSlipSurface());
            cbSlip.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setLockSlipSurface(!cbSlip.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_LOCK_SLIP_SURFACE);
                    return false;
                }
            });
        }

        cbResizeKb = (CheckBoxPreference) this.psSelLayout.findPreference("OptionKeyboradHeight");
        if (cbResizeKb != null) {
            // Checked stands for keyboard size 0 and unchecked for 1; any other stored size shows
            // unchecked, and a click then checks the box and stores 0.
            cbResizeKb.setChecked(SettingsManager.getInstance().getKeyboardSize() == 0);
            cbResizeKb.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (((CheckBoxPreference) preference).isChecked()) {
                        SettingsManager.getInstance().setKeyboardSize(0);
                    } else {
                        SettingsManager.getInstance().setKeyboardSize(1);
                    }

                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_RESIZE_KEYBOARD);
                    return false;
                }
            });
        }

        cbPopup = (CheckBoxPreference) this.findPreference("OptionPopup");
        if (cbPopup != null) {
            cbPopup.setChecked(SettingsManager.getInstance().isPopup());
            cbPopup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Popup and function-bar changes are only stored; no engine notification is
                    // sent for them.
                    SettingsManager.getInstance().setPopup(((CheckBoxPreference) preference).isChecked());
                    return false;
                }
            });
        }

        cbSensor = (CheckBoxPreference) this.findPreference("OptionSensor");
        if (cbSensor != null) {
            cbSensor.setChecked(SettingsManager.getInstance().isSensor());
            cbSensor.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setSensor(cbSensor.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_SENSOR);
                    return false;
                }
            });
        }

        cbFuncBar = (CheckBoxPreference) this.psSelLayout.findPreference("OptionFuncBar");
        if (cbFuncBar != null) {
            cbFuncBar.setChecked(SettingsManager.getInstance().isShowFunctionBar());
            cbFuncBar.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setShowFunctionBar(((CheckBoxPreference) preference).isChecked());
                    return false;
                }
            });
        }

        cbAdv = (CheckBoxPreference) this.findPreference("OptionAdvancedMode");
        if (cbAdv != null) {
            cbAdv.setChecked(SettingsManager.getInstance().isAdvancedMode());
            cbAdv.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setAdvancedMode(cbAdv.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_ADVANCED_MODE);
                    return false;
                }
            });
        }

        cbSuperFetch = (CheckBoxPreference) this.findPreference("superfetch");
        if (cbSuperFetch != null) {
            cbSuperFetch.setChecked(SettingsManager.getInstance().isSuperFetch());
            cbSuperFetch.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setSuperFetch(cbSuperFetch.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_SUPER_FETCH);
                    return false;
                }
            });
        }

        updatehotword = (Preference) this.findPreference("DicUpdateOption");
        if (updatehotword != null) {
            updatehotword.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    mHotWordUpdater.updateHotWord();
                    return false;
                }
            });
            // Hot-word update and contact import call into the engine-backed helpers, so they
            // start enabled only if the engine is initialised; onResume refreshes this.
            updatehotword.setEnabled(Engine.isInitialized());
        }

        importcontactname = (Preference) this.findPreference("DicImportOption");
        if (importcontactname != null) {
            importcontactname.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    mContactNameIndexer.importContactName();
                    return false;
                }
            });
            importcontactname.setEnabled(Engine.isInitialized());
        }

        sharewithfriend = (Preference) this.findPreference("OptionShare");
        if (sharewithfriend != null) {
            // Share opens an SMS composer with a prefilled body; the item is enabled only if some
            // activity handles the smsto intent with MATCH_DEFAULT_ONLY.
            String sharewithfriendmessage = this.getString(R.string.optpage_sharewithfriend_message);
            Uri smsUri = Uri.parse("smsto:");
            Intent it = new Intent(Intent.ACTION_SENDTO, smsUri);
            it.putExtra("sms_body", sharewithfriendmessage);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sharewithfriend.setIntent(it);
            sharewithfriend.setEnabled(sharewithfriend.getContext().getPackageManager()
                    .queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY).size() > 0);
            sharewithfriend.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(preference.getIntent());
                    // Returning true stops the framework from starting the attached intent a
                    // second time.
                    return true;
                }
            });
        }

        // Feedback composes an email with a prefilled subject using the same intent-and-listener
        // pattern, and returns true for the same reason.
        feedback = (Preference) this.findPreference("OptionFeedback");
        if (feedback != null) {
            String emailSubject = this.getString(R.string.optpage_feedback_message);
            Uri emailUri = Uri.parse("mailto:feedback@support.example");
            Intent it = new Intent(Intent.ACTION_SENDTO, emailUri);
            it.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            feedback.setIntent(it);
            feedback.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    startActivity(preference.getIntent());
                    return true;
                }
            });
        }

        help = (Preference) this.findPreference("OptionHelp");
        if (help != null) {
            help.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Help starts the HelpWidget activity by explicit class, with
                    // FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent();
                    intent.setClass(TouchPalOptionNew.this, HelpWidget.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return false;
                }
            });
        }

        update = (Preference) this.findPreference("OptionUpdate");
        if (update != null) {
            update.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The update is handed to mApkUpdater; onCreateDialog stores its progress
                    // dialog on the same object.
                    mApkUpdater.updateSoftwareApk();
                    return false;
                }
            });
        }
        products = (Preference) this.findPreference("OptionDaltedexProducts");
        if (products != null) {
            products.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    boolean result = false;
                    // Tries the intent from IntentManager.createIntent(1) and falls back to
                    // createIntent(2); each is started only if an activity resolves it, and true
                    // is returned only when one was started.
                    Intent intent = IntentManager.createIntent(1);
                    if (intent != null && IntentManager.hasActiviyResolver(intent, products.getContext())) {
                        startActivity(intent);
                        result = true;
                    } else {
                        intent = IntentManager.createIntent(2);
                        if (intent != null && IntentManager.hasActiviyResolver(intent, products.getContext())) {
                            startActivity(intent);
                            result = true;
                        }
                    }
                    return result;
                }
            });
        }
        // This local update shadows the update field; it holds the online_update item and is
        // passed with online_backup to the login item, a call skipped when no Login item exists.
        Preference backup = (Preference) this.findPreference("online_backup");
        Preference update = (Preference) this.findPreference("online_update");
        LoginDialogPreference login = (LoginDialogPreference) this.findPreference("Login");
        if (null != login) {
            login.setImpactPreference(backup, update);
        }

        // Language boxes created by initMixLang are found by id; their state comes from
        // isUsingLanguage and each click goes to a LanguageHandler for that id. Boxes removed with
        // the mixlangps category are not found and get no handler.
        for (int i = 0; i < languages.size(); i++) {
            final CheckBoxPreference checkBox = (CheckBoxPreference) this.findPreference(languages.get(i).getId());
            if (checkBox != null) {
                checkBox.setChecked(SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(),
                        this.getResources()));
                checkBox.setOnPreferenceClickListener(new LanguageHandler(languages.get(i).getId(), this));
            }
        }
        
        
        // Some lookups from here search only inside psSmartInput, psSelLayout or psChinese; a box
        // still inside a screen that was detached from the root is found and bound all the same.
        cb15 = (CheckBoxPreference) this.psSmartInput.findPreference("Option15");
        if (cb15 != null) {
            cb15.setChecked(SettingsManager.getInstance().isHdkeyboardpredict());
            cb15.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setHdkeyboardpredict(cb15.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_HDKEYBOARD_PREDICTION);
                    return false;
                }
            });
        }

        cb16 = (CheckBoxPreference) this.psSmartInput.findPreference("Option16");
        if (cb16 != null) {
            cb16.setChecked(SettingsManager.getInstance().isSpellcheck());
            cb16.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setSpellcheck(cb16.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_SPELL_CHECK);
                    return false;
                }
            });
        }

        // Reads and writes the same advanced-mode setting and key as cbAdv.
        cb17 = (CheckBoxPreference) this.psSelLayout.findPreference("Option17");
        if (cb17 != null) {
            cb17.setChecked(SettingsManager.getInstance().isAdvancedMode());
            cb17.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setAdvancedMode(cb17.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_ADVANCED_MODE);
                    return false;
                }
            });
        }

        cb18 = (CheckBoxPreference) this.psSmartInput.findPreference("Option18");
        if (cb18 != null) {
            cb18.setChecked(SettingsManager.getInstance().isRelevantwords());
            cb18.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setRelevantwords(cb18.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_RELEVANT_WORDS);
                    return false;
                }
            });
        }

        cb19 = (CheckBoxPreference) this.psSmartInput.findPreference("Option19");
        if (cb19 != null) {
            cb19.setChecked(SettingsManager.getInstance().isAdaptiveinputlearing());
            cb19.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    SettingsManager.getInstance().setAdaptiveinputlearing(cb19.isChecked());
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_ADAPTIVE_INPUT_LEARNING);
                    return false;
                }
            });
        }

        cb20 = (CheckBoxPreference) this.findPreference("Option20");
        if (cb20 != null) {
            // Each ambiguity box maps to one bit: checking passes the bit to setAmbiguousinput and
            // unchecking passes its complement to clearAmbiguousinput; every one notifies the
            // engine with the single KEY_AMBIGUOUS_INPUT key.
            cb20.setChecked(SettingsManager.getInstance().isAmbiguousZZH());
            cb20.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb20.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_ZZH);
                    } else {
                        // The value passed is the complement mask; for example, a bit value of 4
                        // would give ~4, which has every bit set except that one.
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_ZZH);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb21 = (CheckBoxPreference) this.findPreference("Option21");
        if (cb21 != null) {
            cb21.setChecked(SettingsManager.getInstance().isAmbiguousCCH());
            cb21.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb21.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_CCH);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_CCH);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb22 = (CheckBoxPreference) this.findPreference("Option22");
        if (cb22 != null) {
            cb22.setChecked(SettingsManager.getInstance().isAmbiguousSSH());
            cb22.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb22.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_SSH);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_SSH);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb23 = (CheckBoxPreference) this.findPreference("Option23");
        if (cb23 != null) {
            cb23.setChecked(SettingsManager.getInstance().isAmbiguousANANG());
            cb23.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb23.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_ANANG);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_ANANG);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb24 = (CheckBoxPreference) this.findPreference("Option24");
        if (cb24 != null) {
            cb24.setChecked(SettingsManager.getInstance().isAmbiguousENENG());
            cb24.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb24.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_ENENG);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_ENENG);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb25 = (CheckBoxPreference) this.findPreference("Option25");
        if (cb25 != null) {
            cb25.setChecked(SettingsManager.getInstance().isAmbiguousINING());
            cb25.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb25.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_INING);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_INING);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb26 = (CheckBoxPreference) this.findPreference("Option26");
        if (cb26 != null) {
            cb26.setChecked(SettingsManager.getInstance().isAmbiguousLN());
            cb26.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb26.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_LN);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_LN);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb27 = (CheckBoxPreference) this.findPreference("Option27");
        if (cb27 != null) {
            cb27.setChecked(SettingsManager.getInstance().isAmbiguousFH());
            cb27.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb27.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_FH);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_FH);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb28 = (CheckBoxPreference) this.findPreference("Option28");
        if (cb28 != null) {
            cb28.setChecked(SettingsManager.getInstance().isAmbiguousRL());
            cb28.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb28.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_RL);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_RL);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb29 = (CheckBoxPreference) this.findPreference("Option29");
        if (cb29 != null) {
            cb29.setChecked(SettingsManager.getInstance().isAmbiguousIANIANG());
            cb29.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb29.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_IANIANG);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_IANIANG);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        cb30 = (CheckBoxPreference) this.findPreference("Option30");
        if (cb30 != null) {
            cb30.setChecked(SettingsManager.getInstance().isAmbiguousUANUANG());
            cb30.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (cb30.isChecked()) {
                        SettingsManager.getInstance().setAmbiguousinput(SettingsManager.AMBIGUOUS_BIT_UANUANG);
                    } else {
                        SettingsManager.getInstance().clearAmbiguousinput(~SettingsManager.AMBIGUOUS_BIT_UANUANG);
                    }
                    if (Engine.isInitialized())
                        Engine.getInst().settingsChanged(SettingsManager.KEY_AMBIGUOUS_INPUT);
                    return false;
                }
            });
        }

        // Looked up inside psChinese, so this box is bound even when initChsOption has detached
        // that screen from the root.
        cb31 = (CheckBoxPreference) this.psChinese.findPreference("Option31");
        if (cb31 != null) {
        	cb31.setChecked(SettingsManager.getInstance().isChtMode());
        	cb31.setOnPreferenceClickListener(new OnPreferenceClickListener() {
        		@Override
        		public boolean onPreferenceClick(Preference preference) {
        			// The new checked state is stored as setChtMode(true) or setChtMode(false).
        			if (cb31.isChecked()) {
        				SettingsManager.getInstance().setChtMode(true);
        			} else {
        				SettingsManager.getInstance().setChtMode(false);
        			}
        			if (Engine.isInitialized()) {
        				Engine.getInst().settingsChanged(SettingsManager.KEY_CHT_MODE);
        			}
        			return false;
        		}
        	});
        }
        
        // Select all checks cb20 to cb30 in turn and calls each one's own listener, because
        // setChecked alone does not run click listeners; each call stores its bit and notifies the
        // engine, so the engine hears eleven changes.
        selectall = (Preference) this.findPreference("OptionSelectAll");
        if (selectall != null) {
            selectall.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    cb20.setChecked(true);
                    cb20.getOnPreferenceClickListener().onPreferenceClick(cb20);
                    cb21.setChecked(true);
                    cb21.getOnPreferenceClickListener().onPreferenceClick(cb21);
                    cb22.setChecked(true);
                    cb22.getOnPreferenceClickListener().onPreferenceClick(cb22);
                    cb23.setChecked(true);
                    cb23.getOnPreferenceClickListener().onPreferenceClick(cb23);
                    cb24.setChecked(true);
                    cb24.getOnPreferenceClickListener().onPreferenceClick(cb24);
                    cb25.setChecked(true);
                    cb25.getOnPreferenceClickListener().onPreferenceClick(cb25);
                    cb26.setChecked(true);
                    cb26.getOnPreferenceClickListener().onPreferenceClick(cb26);
                    cb27.setChecked(true);
                    cb27.getOnPreferenceClickListener().onPreferenceClick(cb27);
                    cb28.setChecked(true);
                    cb28.getOnPreferenceClickListener().onPreferenceClick(cb28);
                    cb29.setChecked(true);
                    cb29.getOnPreferenceClickListener().onPreferenceClick(cb29);
                    cb30.setChecked(true);
                    cb30.getOnPreferenceClickListener().onPreferenceClick(cb30);
                    return false;
                }
            });
        }

        // Clear all mirrors select all with every box unchecked, so each listener clears its own
        // bit one at a time.
        clearall = (Preference) this.findPreference("OptionClearAll");
        if (clearall != null) {
            clearall.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    cb20.setChecked(false);
                    cb20.getOnPreferenceClickListener().onPreferenceClick(cb20);
                    cb21.setChecked(false);
                    cb21.getOnPreferenceClickListener().onPreferenceClick(cb21);
                    cb22.setChecked(false);
                    cb22.getOnPreferenceClickListener().onPreferenceClick(cb22);
                    cb23.setChecked(false);
                    cb23.getOnPreferenceClickListener().onPreferenceClick(cb23);
                    cb24.setChecked(false);
                    cb24.getOnPreferenceClickListener().onPreferenceClick(cb24);
                    cb25.setChecked(false);
                    cb25.getOnPreferenceClickListener().onPreferenceClick(cb25);
                    cb26.setChecked(false);
                    cb26.getOnPreferenceClickListener().onPreferenceClick(cb26);
                    cb27.setChecked(false);
                    cb27.getOnPreferenceClickListener().onPreferenceClick(cb27);
                    cb28.setChecked(false);
                    cb28.getOnPreferenceClickListener().onPreferenceClick(cb28);
                    cb29.setChecked(false);
                    cb29.getOnPreferenceClickListener().onPreferenceClick(cb29);
                    cb30.setChecked(false);
                    cb30.getOnPreferenceClickListener().onPreferenceClick(cb30);
                    return false;
                }
            });
        }

        wizard = (Preference) this.findPreference("OptionTutorialWizard");
        if (wizard != null) {
            // Enabled only while the engine is initialised; onResume refreshes this.
            wizard.setEnabled(Engine.isInitialized());
            Intent intent = new Intent();
            intent.setClass(wizard.getContext(), TutorialWizard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            wizard.setIntent(intent);
            wizard.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Launching the tutorial marks the wizard as shown and, when the engine is
                    // running, clears its cached layouts; the activity is started from the
                    // preference's own context.
                    if (preference.getIntent() != null) {
                        SettingsManager.getInstance().setShowWizard(false);
                        if (Engine.isInitialized())
                            Engine.getInst().clearCachedLayouts(false);
                        preference.getContext().startActivity(preference.getIntent());
                    }
                    // Returning true keeps the framework from starting the attached intent again.
                    return true;
                }
            });
        }
        

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        ProgressDialog mDownloadProgressDialog = null;

        switch (id) {
            case 0: {

                String title = getResources().getString(R.string.update_title);
                String msg = getResources().getString(R.string.update_downloading);
                // The dialog is stored on mApkUpdater, and the local variable only carries the
                // same object to the return.
                mApkUpdater.mDownloadProgressDialog = new ProgressDialog(this);
                mApkUpdater.mDownloadProgressDialog.setTitle(title);
                mApkUpdater.mDownloadProgressDialog.setMessage(msg);
                mApkUpdater.mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Progress is measured on a 0 to 100 scale.
                mApkUpdater.mDownloadProgressDialog.setMax(100);
                mApkUpdater.mDownloadProgressDialog.setButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The cancel button stops the download through the shared
                                // FileDownloader.
                                FileDownloader.getInst().cancelDownload();
                            }

                        });
                mApkUpdater.mDownloadProgressDialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back is consumed on both press and release, so it does not close the
                        // dialog by default; only the release posts the downloadCancel task to
                        // mApkUpdater's handler, so one press cancels once.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                mApkUpdater.mHandler.post(mApkUpdater.downloadCancel);
                            }
                            return true;
                        }
                        return false;
                    }
                });
                mDownloadProgressDialog = mApkUpdater.mDownloadProgressDialog;

            }
                break;
            default:
        }
        return mDownloadProgressDialog;
    }

    @Override
    protected void onResume() {
        if (!Engine.isInitialized()) {
            Toast.makeText(this, R.string.optpage_warning, Toast.LENGTH_LONG).show();
        }
        if (null != updatehotword) {
            updatehotword.setEnabled(Engine.isInitialized());
        }
        if (null != importcontactname) {
            importcontactname.setEnabled(Engine.isInitialized());
        }
        if (null != wizard) {
            wizard.setEnabled(Engine.isInitialized());
        }
        super.onResume();
    }
    
    
    
    /**
     * Returns the live instance, or null before onCreate or after onDestroy.
     */
    public static TouchPalOptionNew getInst() {
        return inst;
    }
    
    /**
     * Finishes the live instance if there is one and does nothing otherwise.
     */
    public static void close(){
    	if(inst!=null){
    		inst.finish();
    	}
    }
    
}
