/*
 * Opens the settings screen through SettingsStart next to an IME that ImeHost started and then
 * hid, clicks preferences and checks what reaches SettingsManager, Engine or the activities
 * started. Where the keyboard's behaviour is checked, host.startInput afterwards makes the IME
 * load again with the new settings. Contact names come from a ContentProvider registered under the
 * contacts authority.
 */
package com.daltedex.smartinput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.InputType;

import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;
import com.daltedex.smartinput.engine.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

/** The settings screen as the launcher starts it, beside the running IME: options, contact import, share, feedback and products. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	/** The IME ran on an editor; the settings screen comes to the front and hides the keyboard. */
	private static ImeHost hiddenIme() throws Exception {
		ImeHost host = ImeHost.start(InputType.TYPE_CLASS_TEXT);
		host.method.hideSoftInput(0, null);
		// Idling lets the hide finish before the settings screen launches.
		host.idle();
		return host;
	}

	@Test
	public void optionsAreStoredAndReachTheEngine() throws Exception {
		hiddenIme();
		TouchPalOptionNew act = SettingsStart.launch();
		assertEquals(AllLanguagePacks.LANG_ENGLISH_ID, Engine.getInst().getLanguage().getId());

		// Clicking the loaded English entry takes it out of use, and the engine then loads pinyin.
		SettingsStart.click(act, AllLanguagePacks.LANG_ENGLISH_ID);
		assertFalse(SettingsManager.getInstance().isUsingLanguage(AllLanguagePacks.LANG_ENGLISH_ID, act.getResources()));
		assertEquals(AllLanguagePacks.LANG_PINYIN_ID, Engine.getInst().getLanguage().getId());

		// OptionSelectAll turns every ambiguity option on, shown by two of them; Option26 then
		// clears only the l/n one and leaves f/h on.
		SettingsStart.click(act, "OptionSelectAll");
		assertTrue(SettingsManager.getInstance().isAmbiguousZZH() && SettingsManager.getInstance().isAmbiguousUANUANG());
		SettingsStart.click(act, "Option26");
		assertFalse(SettingsManager.getInstance().isAmbiguousLN());
		assertTrue(SettingsManager.getInstance().isAmbiguousFH());
	}

	@Test
	public void layoutPickerChangesTheKeyboardTheImeLoads() throws Exception {
		ImeHost host = hiddenIme();
		TouchPalOptionNew act = SettingsStart.launch();
		SettingsStart.click(act, "eng_portrait_layout_option");
		// Item 1, the second entry, is stored as layout 2 and summarised as phone pad; the IME
		// reads it only at the next startInput, where it loads the T9 subtype.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SettingsStart.idle();
		assertEquals(2, SettingsManager.getInstance().getEngKeyboardLayoutPortrait(true));
		assertEquals(act.getString(R.string.optpage_phonepad), act.findPreference("eng_portrait_layout_option").getSummary());

		host.startInput(InputType.TYPE_CLASS_TEXT);
		assertEquals(ISurface.SURFACE_SUBTYPE_T9, Engine.getInst().getCurrentSurface().getSubType());
	}

	@Test
	public void contactNamesBecomeWordsOfTheLanguagesInUse() throws Exception {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			// Every query, whatever its uri or selection, gets the same two name rows in whichever
			// columns were asked for.
			public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
				MatrixCursor names = new MatrixCursor(columns);
				names.addRow(new Object[] {"Anna Obrecht"});
				names.addRow(new Object[] {"张明"});
				return names;
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String where, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
		});
		ImeHost host = hiddenIme();
		TouchPalOptionNew act = SettingsStart.launch();
		SettingsStart.click(act, "DicImportOption");
		// Two contact rows yield a count of 3, so the message counts words indexed rather than
		// contacts.
		assertEquals(String.format(act.getString(R.string.contactname_indexdone_message), 3),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Input is restarted so the engine sees the imported English word; pinyin is then loaded
		// through the stored setting and a further restart, so the Chinese name can be typed by
		// its spelling.
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.type("obrecht");
		assertTrue(host.candidates().contains("obrecht"));
		SettingsManager.getInstance().setLoadLanguage(AllLanguagePacks.LANG_PINYIN_ID);
		host.startInput(InputType.TYPE_CLASS_TEXT);
		host.type("zhangming");
		assertTrue(host.candidates().contains("张明"));
	}

	@Test
	public void shareFeedbackAndProductsStartTheirIntents() throws Exception {
		// The share and web intents are marked as handled first, so the screen finds an activity
		// for each.
		SettingsStart.handled(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
		SettingsStart.handled(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/")));
		TouchPalOptionNew act = SettingsStart.launch();

		SettingsStart.click(act, "OptionShare");
		// getNextStartedActivity takes started intents in order, so each click's intent is read
		// before the next click.
		Intent share = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, share.getAction());
		assertEquals("smsto:", share.getDataString());
		assertEquals(act.getString(R.string.optpage_sharewithfriend_message), share.getStringExtra("sms_body"));

		SettingsStart.click(act, "OptionFeedback");
		Intent mail = shadowOf(act).getNextStartedActivity();
		assertEquals("mailto:feedback@support.example", mail.getDataString());
		assertEquals(act.getString(R.string.optpage_feedback_message), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// No store app here: the products entry falls back to the web page.
		SettingsStart.click(act, "OptionDaltedexProducts");
		assertEquals("http://www.vendor.example/", shadowOf(act).getNextStartedActivity().getDataString());
	}
}
