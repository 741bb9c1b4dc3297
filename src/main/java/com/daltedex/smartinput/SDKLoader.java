/*
 * Imports a preset option file into the TouchPalOptions preferences once, on the first broadcast
 * that reads it fully. onReceive opens the preferences and, unless the SDKLoaded flag is set, runs
 * Load on a fixed system path. Load reads a record count and then a name, type tag and value for
 * each record, writing every value through the matching SaveKey overload and into hash for the get
 * methods. Load writes preferences, so it needs mPreferences set by onReceive first.
 */
package com.daltedex.smartinput;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

public class SDKLoader extends BroadcastReceiver
{

    /**
     * Values from the latest Load, keyed by name; replaced at the start of each Load, so a failed
     * read leaves only the records before the failure.
     */
    HashMap<String, Object>  hash = new HashMap<String, Object>();
    /**
     * Known option names with their type labels: boolean, string or integer.
     */
    HashMap<String, String>  valueType = new HashMap<String, String>();
    private SharedPreferences mPreferences;

    /**
     * Fills valueType only; hash stays empty until Load runs.
     */
    public SDKLoader()
    {
        valueType.put( "full_keyboard_mistyped_correction", "boolean" );
        valueType.put( "predict_next_word", "boolean" );
        valueType.put( "GBK_chars", "boolean" );
        valueType.put( "add_space", "boolean" );
        valueType.put( "mix_language", "boolean" );
        valueType.put( "lock_surface", "boolean" );
        valueType.put( "precise_mode", "boolean" );
        valueType.put( "auto_punctuate", "boolean" );
        valueType.put( "auto_shift", "boolean" );
        valueType.put( "sound" , "boolean" );
        valueType.put( "vibrate", "boolean" );
        valueType.put( "whole_sentance_prediction", "boolean" );
        valueType.put( "lock_slip_surface", "boolean" );
        valueType.put( "bihua_filter", "boolean" );
        valueType.put( "bihua_filter_keyboard", "boolean" );
        valueType.put( "advanced mode", "boolean" );
        valueType.put( "IM_IS_DEFAULT", "boolean" );

        valueType.put( "hdkeyboard_prediction", "boolean" );
        valueType.put( "relevant_words", "boolean" );
        valueType.put( "show_hint", "boolean" );
        valueType.put( "spell_check_adaptive_input_learn_ctrl", "boolean" );
        valueType.put( "spell_check", "boolean" );
        valueType.put( "adaptive_input_learing", "boolean");
        valueType.put( "load_language", "string" );
        valueType.put( "relayout_keyboard", "integer" );
        valueType.put( "relayout_keyboard_land", "integer" );
        valueType.put( "stroke_width", "integer");
        valueType.put( "recognize_interval", "integer");
        valueType.put( "ambiguous_input", "integer");
        valueType.put( "cht_mode", "boolean");
        valueType.put( "SHOW_WORD_PREDICTION", "boolean" );
        valueType.put( "SHOW_HARDWARE_KEYBOARD_PREDICTION", "boolean" );
        valueType.put( "SHOW_KEY_PRESS_SOUND", "boolean" );
        valueType.put( "SHOW_KEY_PRESS_VIBRATION", "boolean" );
        valueType.put( "SHOW_LAYOUT_IN_PORTRAIT_MODE", "boolean" );
        valueType.put( "SHOW_LAYOUT_IN_LANDSCAPE_MODE", "boolean" );
        valueType.put( "SHOW_SWIPE_TO_SWITCH_LAYOUT", "boolean" );
        valueType.put( "SHOW_MIXED_LANGUAGE_INPUT", "boolean" );
        valueType.put( "SHOW_SELECT_LANGUAGES", "boolean" );
        valueType.put( "SHOW_PREDICT_NEXT_WORD", "boolean" );
        valueType.put( "SHOW_CORRECT_MISTYPING", "boolean" );
        valueType.put( "SHOW_SPELLCHECK", "boolean" );
        valueType.put( "SHOW_SLIDE_DOWN_SYMBOLS", "boolean" );
        valueType.put( "SHOW_RELEVANT_WORDS", "boolean" );
        valueType.put( "SHOW_ADAPTIVE_INPUT_LEARNING", "boolean" );
        valueType.put( "SHOW_GBK_CHARSET", "boolean" );
        valueType.put( "SHOW_STROKE_FILTERING", "boolean" );
        valueType.put( "SHOW_CHINESE_PINYIN_AMBIGUOUS_INPUT", "boolean" );
        valueType.put( "SHOW_CHT_MODE", "boolean" );
        valueType.put( "SHOW_STROKE_WIDTH", "boolean" );
        valueType.put( "SHOW_RECOGNIZE_INTERVAL", "boolean" );
        valueType.put( "SHOW_STROKE_COLOR", "boolean" );
        valueType.put( "DICTIONARY_MANAGEMENT", "boolean" );
        valueType.put( "SHARE_WITH_FRIENDS", "boolean" );
        valueType.put( "SHOW_UPDATE", "boolean" );
        valueType.put( "SHOW_ALL_LANGUAGE", "boolean" );
        valueType.put( "SHOW_WIZARD", "boolean" );

    }

    /**
     * Returns null when the name is absent or was read with an unknown type tag; a value of
     * another type makes the cast throw ClassCastException.
     */
    public Boolean getBooleanValue( String name )
    {
        if ( hash.containsKey( name ) )
        {
            return (Boolean) hash.get( name );
        }
        else
        {
            return null;
        }
    }
    public Integer getIntegerValue( String name )
    {
        if ( hash.containsKey( name ) )
        {
            return (Integer) hash.get( name );
        }
        else
        {
            return null;
        }
    }
    public String getStringValue( String name )
    {
        if ( hash.containsKey( name ) )
        {
            return (String) hash.get( name );
        }
        else
        {
            return null;
        }
    }
    public Object getValue( String name )
    {
        if ( hash.containsKey( name ) )
        {
            return  hash.get( name );
        }
        else
        {
            return null;
        }
    }

    /**
     * Returns true only when every record was read. A missing file, short data or any other
     * exception is printed and gives false, while keys already saved stay in the preferences.
     */
    public boolean Load( String fileName)
    {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(fileName));
            hash = new HashMap<String, Object>();
            // The record count is two bytes, low byte first: bytes 5 and 1 give 5 + 256 = 261.
            int count = in.readUnsignedByte();
            count += in.readByte() << 8;
            for ( int i = 0; i < count; i ++  )
            {
                // A name is a one-byte length followed by one byte per character.
                int length = in.readByte();
                String s = "";
                for ( int t = 0; t < length; t ++ )
                {
                    // Each byte is cast straight to a char, one character per byte.
                    char c = (char) in.readByte();
                    s += c;
                }
                // Tags 0, 1 and 2 mean string, boolean and integer; any other tag reads no value
                // bytes, saves nothing and stores null in hash.
                int typeIndex = (int) in.readByte();
                Object value = null;

                switch( typeIndex )
                {
                    case 0: //string
                        // String values use the same one-byte length and byte-per-char layout as
                        // names.
                        int slength = in.readByte();
                        String svalue = "";
                        for ( int t = 0; t < slength; t ++ )
                        {
                            char c = (char) in.readByte();
                            svalue += c;
                        }
                        value = svalue;
                        SaveKey( s, svalue );

                        break;

                    case 1: //boolean
                        byte temp = in.readByte();
                        Boolean bvalue;
                        // Only the byte 1 gives true; every other byte gives false.
                        if ( temp == 1 )
                        {
                            bvalue = true;
                        }
                        else
                        {
                            bvalue = false;
                        }
                        value = bvalue;
                        SaveKey( s, bvalue );

                        break;
                    case 2: //integer
                        Integer ivalue = 0;
                        // Four bytes, lowest first: 44, 1, 0, 0 give 44 + 256 = 300.
                        for ( int t = 0; t < 4; t ++  )
                            ivalue += ( ( in.readUnsignedByte() << ( t * 8 ) ) );
                        value = ivalue;
                        SaveKey( s, ivalue );

                        break;
                }

                // A repeated name overwrites the earlier entry here and in the preferences, so the
                // last record wins.
                hash.put( s, value );
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ( in != null )
            {
                try { in.close(); } catch ( IOException e ) { e.printStackTrace(); }
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Set before RestoreKey and Load, both of which read or write through it.
        mPreferences = context.getSharedPreferences( "TouchPalOptions", Context.MODE_PRIVATE );
        // A missing flag defaults to false, so the first broadcast tries the import.
        boolean loaded = RestoreKey("SDKLoaded", false);
        if (!loaded)
        {
            try
            {
                // The flag is saved only after a full read, so a failed import is tried again on
                // the next broadcast.
                if ( Load( "/system/data/TouchPal.config" ) )
                    SaveKey("SDKLoaded",true);

            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Returns v when the key has never been saved.
     */
    private boolean RestoreKey( String key, boolean v )
    {
        boolean val = mPreferences.getBoolean( key, v );
        return val;
    }

    /**
     * Each SaveKey commits at once, so records already written survive a later failure in Load.
     */
    private void SaveKey( String key, Integer value )
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private void SaveKey( String key, Boolean value )
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean( key, value );
        editor.commit();
    }

    private void SaveKey( String key, String value )
    {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString( key, value );
        editor.commit();
    }
}
