/*
 * Reads every contact name through the older Contacts.People provider and collects the strings
 * ContactNameIndexer.nameNormarlizer returns for each one.
 */
package com.daltedex.smartinput.customization;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactProviderSdk3_4 extends ContactProvider {

    public List<String> getContactNames(Context ctx, String languageId) {
        List<String> result = new ArrayList<String>();
        // Only the name column is requested, so it is read at index 0.
        Cursor cur = ctx.getContentResolver().query(Contacts.People.CONTENT_URI, new String[] {Contacts.People.NAME}, null, null, null);
        if (cur != null) {
            try {
                // An empty cursor skips the do-while, which would otherwise read a row that is not
                // there; a null cursor gives an empty list.
                if (cur.getCount() != 0) {
                    cur.moveToFirst();
                    do {
                        String name = cur.getString(0);
                        if (!TextUtils.isEmpty(name)) {
                            List<String> rets = ContactNameIndexer.nameNormarlizer(name, languageId);
                            for (String ret : rets)
                                result.add(ret);
                        }
                    } while (cur.moveToNext());
                }
            } finally {
                // Closed in finally so the cursor is released even if normalizing throws.
                cur.close();
            }
        }
        return result;
    } 
    
}
