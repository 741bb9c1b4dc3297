/*
 * Builds and shows a language picker dialog over the input view. show lists by name only the
 * languages the settings mark as in use. A pick maps the name back to an id, stores it as the
 * language to load and switches the soft keyboard, while the positive button starts
 * TouchPalOptionNew. hide and isShowing act on the last dialog built, and show does nothing while
 * that dialog is still up.
 */
package com.daltedex.smartinput.ui.control;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.TouchPalOptionNew;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;

public class SelectLanguage 
{
	private int languageCount;
	private CharSequence[] items;
	private AlertDialog mOptionsDialog;

	public SelectLanguage(LayoutInflater inflater) {
		super();
	}

	public void show(View view) {
		if (view == null || view.getWindowToken() == null 
				|| Engine.getInst().getLanguages().isEmpty()
				|| isShowing()) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(
				Engine.getInst().getContext());
		builder.setCancelable(true);

		builder.setPositiveButton(R.string.im_settings,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						Intent intent = new Intent();
						// NEW_TASK lets the engine's context, which need not be an activity, start
						// the options screen.
						intent.setClass(Engine.getInst().getContext(), TouchPalOptionNew.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Engine.getInst().getContext().startActivity(intent);
					}
				});

		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setTitle(R.string.im_menu);

		// get count of selected languages
		languageCount = 0;

		// This count sizes the items array, so both loops must apply the same isUsingLanguage test
		// in the same order.
		for (int i = 0; i < Engine.getInst().getLanguages().size(); i++) {
			if (SettingsManager.getInstance().isUsingLanguage(
					((Language) Engine.getInst().getLanguages().get(i)).getId(),
					Engine.getInst().getResources())) {
				languageCount++;
			}
		}

		// fill list of selected languages
		items = new CharSequence[languageCount];

		int t = 0;

		for (int i = 0; i < Engine.getInst().getLanguages().size(); i++) {
			if (SettingsManager.getInstance().isUsingLanguage(
					((Language) Engine.getInst().getLanguages().get(i)).getId(),
					Engine.getInst().getResources())) 
			{
				String sID = ((Language) Engine.getInst().getLanguages().get(i)).getId();	
				// Items hold display names, not ids. The click handler recovers the id with
				// getIdFromName, so these two lookups must round-trip.
				items[t++] = AllLanguagePacks.getNameFromId(sID);
			}
		}

		// show dialog
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface di, int position) 
			{
				di.dismiss();
				// Change language according selected position
				if ((position >= 0) && (position <= languageCount)) 
				{
					String selName = items[position].toString();
					String selID = AllLanguagePacks.getIdFromName(selName);
					
					SettingsManager.getInstance().setLoadLanguage(selID);
					Engine.getInst().ChangeSoftKeyboardLanguage(selID);
					// The candidates view is shown again for every language type except the
					// handwriting type.
					if (Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE)
						((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
				}
			}
		});

		mOptionsDialog = builder.create();

		Window window = mOptionsDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();

		// The dialog uses the input view's window token, not the passed view's, and the
		// attached-dialog type so it can sit over the keyboard window.
		lp.token = Engine.getInst().getWidgetManager().getInputView()
				.getWindowToken();
		lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;

		window.setAttributes(lp);
		window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		mOptionsDialog.show();
	}

	public void hide() {
		if (mOptionsDialog != null) {
			mOptionsDialog.dismiss();
		}
	}

	public boolean isShowing() {
		return mOptionsDialog == null ? false : mOptionsDialog.isShowing();
	}
}
