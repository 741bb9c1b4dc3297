/*
 * Base type for listing contact names for a given language id.
 */
package com.daltedex.smartinput.customization;

import android.content.Context;

import java.util.List;

public abstract class ContactProvider {
    abstract public List<String> getContactNames(Context ctx, String languageId); 
}
