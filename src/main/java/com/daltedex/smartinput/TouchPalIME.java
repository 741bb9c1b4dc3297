/*
 * Runs the input method service that links the Android editor framework to the shared Engine
 * singleton. Lifecycle callbacks (onStartInput, onStartInputView, onFinishInput, onWindowHidden,
 * onConfigurationChanged) choose a language and surface and reset engine state. The engine calls
 * back through onInputString, onKeyClick and OnCompositionChanged to commit text, send keys or
 * update the composing region, while hardware keys arrive in onKeyDown, are converted by
 * Customization.keyConvert and are fed to Engine.input. Several callbacks first take the
 * EngineLock light lock and fall back to the base class with a toast if it cannot be had. The
 * fields inEdit, commitTextRecent and lastLength carry state between these callbacks.
 */
package com.daltedex.smartinput;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.daltedex.smartinput.customization.Customization;
import com.daltedex.smartinput.driver.Driver;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.EditorMode;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.EngineLock;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.control.WordAdjust;
import com.daltedex.smartinput.wizard.WizardManager;
import com.daltedex.smartinput.wizard.WizardStartupDlg;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.ISurface;

/**
 * Implements both engine listener interfaces so the engine can report finished text and
 * composition changes; onCreate registers this instance for both.
 */
public class TouchPalIME extends InputMethodService 
		implements Engine.IInputCompleteListener, Engine.ICompositionListener {

	/**
	 * Created in onCreate, bracketed by beginOnConfigurationChanged/endOnConfigurationChanged
	 * around layout resets, and hidden in onWindowHidden.
	 */
	Driver mDriver;

	/**
	 * Started in onStartInputView when the sensor setting is on, stopped when the window hides and
	 * on destroy, and told of every handled configuration change.
	 */
	private TouchPalSensor mSensor;
	
	/**
	 * Created lazily by the delayed runnable in onStartInputView and reused afterwards; its exit
	 * notice is dismissed when the window hides.
	 */
	private WizardStartupDlg mWizardStartupDlg;

	int updateDpadCount = 0;

	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Steps run in sequence, and the Engine singleton must exist before updateLanguage and the
		// listener registrations, which all go through Engine.getInst().
		try {
			WizardManager.initialize(this);

			Customization.initSettingsManager(this);

			AllLanguagePacks.initailize(this);

			Engine.Initialize(this);

			Customization.setupEnv(this);

			mDriver = new Driver();

			Engine.getInst().updateLanguage(this);

			Engine.getInst().addInputCompleteListener(this);

			Engine.getInst().addCompositionListener(this);

			mSensor = new TouchPalSensor(this);
		} catch (Exception e) {
			// Any exception is only logged; the remaining steps are skipped, so fields such as
			// mDriver or mSensor may stay null.
			Log.e("TouchPal", e.getMessage(), e);
		}
		
		Log.i("TouchPal", "IME onCreate");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The engine releases its resources before the sensor is stopped.
		Engine.getInst().onDestroy();

		if (mSensor.IsRunning()) {
			mSensor.Stop();
		}
		Log.i("TouchPal", "IME onDestroy");
	}

	/**
	 * Commits text produced by the engine; calls made with userParam 1 are ignored here.
	 */
	@Override
	public void onInputString(String content, int userParam) {
		if (userParam != 1) {
			// Clearing inEdit makes onUpdateExtractedText pass the framework's extracted text
			// through unchanged.
			inEdit = false;
			InputConnection conn = getCurrentInputConnection();
			if (conn != null) {

				// Editors with inputType TYPE_NULL get raw key events instead of text: letters and
				// digits map into the KEYCODE_A and KEYCODE_0 ranges, e.g. 'c' gives KEYCODE_A + 2
				// and 'C' gives the same code, so case is not carried; any other character is
				// committed as text one at a time.
				if (getCurrentInputEditorInfo().inputType == EditorInfo.TYPE_NULL) {
					for (int i = 0; i < content.length(); i++) {
						char c = content.charAt(i);
						int output = 0;
						if (c >= 'a' && c <= 'z') {
							output = c + KeyEvent.KEYCODE_A - 'a';
						} else if (c >= 'A' && c <= 'Z') {
							output = c + (KeyEvent.KEYCODE_A) - 'A';
						} else if (c >= '0' && c <= '9') {
							output = c + (KeyEvent.KEYCODE_0) - '0';
						}
						if (output != 0) {
							sendDownUpKeyEvents(output);
						} else {
							conn.commitText(new StringBuilder().append(c)
									.toString(), 1);
							// Marks a recent commit so the next OnCompositionChanged with no input
							// does not empty the composing region.
							commitTextRecent = true;
						}
					}
				} else {
					conn.commitText(content, 1);
					// Same commit marker as for single characters above.
					commitTextRecent = true;
				}
			}
		}
	}

	/**
	 * True while an editing command is handled; onUpdateExtractedText then re-reads the extracted
	 * text from the connection instead of using the text it was given. Text commits, composition
	 * updates and plain key events reset it.
	 */
	boolean inEdit = false;

	/**
	 * Handles keys the engine asks to send: wizard codes, editing commands mapped to context menu
	 * actions, shortcuts that start activities, engine codes translated to Android KeyEvent codes
	 * by calling itself again, and any other code sent as a down/up key pair.
	 */
	@Override
	public void onKeyClick(int keycode, int userParam) {
		if (userParam != 1) {
			// Codes from KEYCODE_WIZARD_START up to 67104 are dropped unless the wizard is active;
			// when forwarded, processing still continues into the chain below.
			if (keycode >= Keycode.KEYCODE_WIZARD_START
					&& keycode <= 67104) {
				if (!WizardManager.getInst().isActive()) {
					return;
				}
				else
				{
					WizardManager.getInst().sendDownUpKeyEvents(keycode);
				}

			}

			// Set before dispatching so extracted-text updates caused by the edit action are
			// re-read; the final else clears it again for ordinary key events.
			inEdit = true;
			if (keycode == Keycode.KEYCODE_EDIT_SELECT) {
				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().performContextMenuAction(
								android.R.id.startSelectingText);
				}

			} else if (keycode == 65620) {
				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.stopSelectingText);
				}

			} else if (keycode == 65601) {
				// The copy action is requested only when the extracted text shows a non-empty
				// selection (start differs from end); with no selection or no extracted text
				// nothing happens.
				if (getCurrentInputConnection() != null) {
					ExtractedText eText = getCurrentInputConnection()
							.getExtractedText(new ExtractedTextRequest(), 0);
					if (eText != null
							&& eText.selectionStart != eText.selectionEnd) {
						getCurrentInputConnection().performContextMenuAction(
								android.R.id.copy);
					}
				}
			} else if (keycode == Keycode.KEYCODE_EDIT_CUT) {
				// Same selection check as the copy branch before cutting.
				if (getCurrentInputConnection() != null) {
					ExtractedText eText = getCurrentInputConnection()
							.getExtractedText(new ExtractedTextRequest(), 0);
					if (eText != null
							&& eText.selectionStart != eText.selectionEnd) {
						getCurrentInputConnection().performContextMenuAction(
								android.R.id.cut);
					}
				}
			} else if (keycode == Keycode.KEYCODE_EDIT_PASTE) {
				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.paste);
				}
			} else if (keycode == Keycode.KEYCODE_EDIT_SELECTALL) {
				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().performContextMenuAction(
							android.R.id.selectAll);
				}
			} else if (keycode == Keycode.KEYCODE_EDIT_DEL) {
				// With a collapsed selection one character after the cursor is deleted; with a
				// selection, or when no extracted text is returned, the call re-enters onKeyClick
				// with the Android KEYCODE_DEL.
				if (getCurrentInputConnection() != null) {
					ExtractedText eText = getCurrentInputConnection()
							.getExtractedText(new ExtractedTextRequest(), 0);
					if (eText != null
							&& eText.selectionStart == eText.selectionEnd) {
						getCurrentInputConnection()
								.deleteSurroundingText(0, 1);
					} else {
						onKeyClick(KeyEvent.KEYCODE_DEL, userParam);
					}
				}

			} else if (keycode == Keycode.KEYCODE_EDIT_CONTACT) {
				// FLAG_ACTIVITY_NEW_TASK is required because a service has no activity task to
				// start into; the same holds for each shortcut below.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(CallLog.Calls.CONTENT_URI,
						"vnd.android.cursor.dir/calls");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			} else if (keycode == Keycode.KEYCODE_EDIT_INTERNET) {
				Uri uri = Uri.parse("http://www.keyboardhome.example/");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(it);

			} else if (keycode == Keycode.KEYCODE_EDIT_SMS) {
				// Opens the messaging app with a prefilled body passed through the sms_body extra.
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.putExtra("sms_body", "The SMS text");
				sendIntent.setType("vnd.android-dir/mms-sms");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(sendIntent);
			} else if (keycode == Keycode.KEYCODE_EDIT_NOTEPAD) {
				Intent sendIntent = new Intent(Intent.ACTION_VIEW);
				sendIntent.setType("vnd.android.cursor.dir/vnd.google.note");
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(sendIntent);

			} else if (keycode == Keycode.KEYCODE_CLEAR_META) {
				// Only the editor's meta states are cleared here; the engine's own shift and alt
				// state is left alone, unlike in onKeyDown and onStartInput.
				if (getCurrentInputConnection() != null) {
					// all shift, alt and sym meta states
					int allMetaState = 247;
					getCurrentInputConnection().clearMetaKeyStates(
							allMetaState);
				}
			} else if (keycode == Keycode.KEYCODE_FINISH_COMPOSITION) {
				// Fixes the current composing text in place; marking a recent commit stops the
				// next empty composition update from resetting the composing region.
				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().finishComposingText();
				
				}
				commitTextRecent = true;
			} 
			else if (keycode == Keycode.KEYCODE_DEL) {
				// Engine key codes from here on are translated to Android KeyEvent codes and
				// re-dispatched through this method; EDIT_WWW is sent as shift-left too.
				onKeyClick(KeyEvent.KEYCODE_DEL, userParam);
			} 
			else if (keycode == Keycode.KEYCODE_TAB) {
				onKeyClick(KeyEvent.KEYCODE_TAB, userParam);
			}
			else if (keycode == Keycode.KEYCODE_ENTER) {
				onKeyClick(KeyEvent.KEYCODE_ENTER, userParam);
			}
			else if (keycode == Keycode.KEYCODE_BACK) {
				onKeyClick(KeyEvent.KEYCODE_BACK, userParam);
			}
			else if (keycode == Keycode.KEYCODE_SPACE) {
				onKeyClick(KeyEvent.KEYCODE_SPACE, userParam);
			}
			else if (keycode == Keycode.KEYCODE_SHIFT) {
				onKeyClick(KeyEvent.KEYCODE_SHIFT_LEFT, userParam);
			}
			else if (keycode == Keycode.KEYCODE_ALT) {
				onKeyClick(KeyEvent.KEYCODE_ALT_LEFT, userParam);
			}
			else if (keycode == Keycode.KEYCODE_EDIT_WWW) {
				onKeyClick(KeyEvent.KEYCODE_SHIFT_LEFT, userParam);
			}
			else if (keycode == KeyEvent.KEYCODE_ENTER) {
				// Sending '\n' through sendKeyChar lets the framework choose between the editor's
				// default action and a plain enter key.
				sendKeyChar('\n');
			}
			
			else {
				// Anything else is a plain key; inEdit is cleared so extracted-text updates are
				// taken as given.
				inEdit = false;
				sendDownUpKeyEvents(keycode);
			}
		}
	}

	@Override
	public View onCreateInputView() {
		// The engine's widget manager builds and owns the keyboard view; the service only returns
		// it.
		return Engine.getInst().getWidgetManager().onCreateInputView();
	}

	@Override
	public View onCreateCandidatesView() {
		// No separate candidates view is created for the framework.
		return null;
	}

	/**
	 * Copy of the last configuration handled, compared field by field on the next change; while
	 * null, the first change takes both the language-pack reload and the full country reset.
	 */
	Configuration mConfig = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Before the engine exists only the base class is informed.
		if (!Engine.isInitialized()) {
			super.onConfigurationChanged(newConfig);
			return;
		}
		
		// While input is paused the new configuration is only handed to resumeInput; neither
		// mConfig nor the base class sees it.
		if (Engine.getInst().isPauseInput())
			Engine.getInst().resumeInput(newConfig);
		else {
			// The full engine lock is held across the reset so no other engine work interleaves;
			// the finally block releases it even when a step throws.
			EngineLock.getInstance().lock();
			try {
				// A change of locale language reloads all language packs.
				if (mConfig == null
						|| !mConfig.locale.getLanguage().equals(
								newConfig.locale.getLanguage())) {

					AllLanguagePacks.initailize(this);
				}

				// A country change does the heaviest reset: pending completions and input are
				// cleared, an InputKey with code 65620 and a space is fed to the engine, the
				// layout subtype and surface mode 1 are reapplied, and every loaded Language is
				// released. An orientation or hardware keyboard change does the same except for
				// releasing languages.
				if (mConfig == null
						|| !mConfig.locale.getCountry().equals(
								newConfig.locale.getCountry())) {
					// Driver begin/end calls bracket the whole reset.
					mDriver.beginOnConfigurationChanged();

					Engine.getInst().processCompletion(null);
					Engine.getInst().clearAllInput();
					Engine.getInst().input(
							new InputKey(65620,
									(char) 32, false, false, false));

					Engine.getInst().changeLayoutSubtype(
							SettingsManager.getInstance().getKeyboardLayout(),
							0);

					Engine.getInst().clearLanguage();
					Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, false);

					for (int i = 0; i < Engine.getInst().getLanguages().size(); i++) {
						((Language) Engine.getInst().getLanguages().get(i))
								.release();
					}
					mDriver.endOnConfigurationChanged();
				} else if (mConfig == null
						|| mConfig.orientation != newConfig.orientation
						|| mConfig.hardKeyboardHidden != newConfig.hardKeyboardHidden) {
					mDriver.beginOnConfigurationChanged();

					Engine.getInst().processCompletion(null);
					Engine.getInst().clearAllInput();
					Engine.getInst().input(
							new InputKey(65620,
									(char) 32, false, false, false));

					Engine.getInst().changeLayoutSubtype(
							SettingsManager.getInstance().getKeyboardLayout(),
							0);

					Engine.getInst().clearLanguage();
					Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, false);
					mDriver.endOnConfigurationChanged();
				}
				// Kept as a copy rather than a reference, so the next call compares against this
				// state.
				mConfig = new Configuration(newConfig);

				mSensor.onConfigurationChanged(newConfig);
			} finally {
				EngineLock.getInstance().unlock();
			}

			// The base class is informed only after the lock is released.
			super.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Resets the engine when the editor session ends: surface mode 1, no pending input or
	 * completions, the language matching the getIdFromTag lookup unloaded, the engine disabled,
	 * and the candidates area and status icon hidden.
	 */
	@Override
	public void onFinishInput() {
		// Waits for the light lock with argument 5; on failure a toast appears and only the base
		// class runs, leaving engine state untouched.
		if (!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.TouchPalIme, 5)) {
			Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
			super.onFinishInput();
			return;
		}
		Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, false);
		Engine.getInst().clearAllInput();
		Engine.getInst().processCompletion(null);
		if (Engine.getInst().getLanguage() != null
				&& Engine.getInst().getLanguage().getId() == AllLanguagePacks
						.getIdFromTag("手")) {
			Engine.getInst().clearLanguage();
		}

		Engine.getInst().setEnabled(false);

		setCandidatesViewShown(false);

		// Runs after setEnabled(false), so changeIcon hides the status icon.
		changeIcon();
		EngineLock.getInstance().releaseLightLock();
	}//onFinishInput()

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);

		EngineLock.getInstance().releaseLightLock();
	}

	/**
	 * When the keyboard window disappears the engine is reset as in onFinishInput, but the
	 * tag-matched language is replaced by the saved load language, or by the next language if that
	 * fails, rather than left unloaded.
	 */
	@Override
	public void onWindowHidden() {
		super.onWindowHidden();

		if (Engine.getInst() != null) {
			Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, false);
			Engine.getInst().clearAllInput();
			Engine.getInst().processCompletion(null);
			if (Engine.getInst().getLanguage() != null
					&& Engine.getInst().getLanguage().getId() == AllLanguagePacks
							.getIdFromTag("手")) {

				Engine.getInst().clearLanguage();

				// A false return from changeLanguage sends nextLanguage(1) to pick another
				// language.
				if (!Engine.getInst().changeLanguage(
						SettingsManager.getInstance().getLoadLanguage(), 0)) {
					Engine.getInst().nextLanguage(1);
				}

			}
		}
		setCandidatesViewShown(false);

		// Sensor, driver and widget manager views are all hidden; isShown records the new
		// visibility for callers of isShown().
		mSensor.Stop();

		mDriver.doHide();
		Engine.getInst().getWidgetManager().doHide();

		isShown = false;
		
		if (mWizardStartupDlg != null)
			mWizardStartupDlg.dismissExitNotice();
		// When the wizard setting is off, the keyboard-hide wizard code is passed through
		// onKeyClick with userParam 0.
		if(SettingsManager.getInstance().isShowWizard() == false)	onKeyClick(Keycode.KEYCODE_WIZARD_KEYBOARD_HIDE, 0);
		}

	@Override
	public void onWindowShown() {
		isShown = true;
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		// Fullscreen is refused only when the hardware keyboard is hidden, the device is in
		// landscape and the current surface is the full hardware keyboard subtype; in every other
		// case the framework default decides.
		return getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& Engine.getInst().getCurrentSurface() != null
				&& Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_KEYBOARD
				&& Engine.getInst().getCurrentSurface().getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL ? false
				: super.onEvaluateFullscreenMode();
	}

	@Override
	public boolean onEvaluateInputViewShown() {
		return super.onEvaluateInputViewShown();
	}

	public void onPress(int primaryCode) {
	}

	public void onRelease(int primaryCode) {
	}

	/**
	 * Prepares the engine whenever the keyboard view starts on an editor: resumes paused input,
	 * clears input, enables the engine, picks a language, then picks a surface from the editor's
	 * inputType and shows it. It also schedules the startup wizard dialog or tells the wizard the
	 * keyboard is shown, and starts the sensor when that setting is on.
	 */
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		// Same light-lock guard as in onFinishInput.
		if (!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.TouchPalIme, 5)) {
			Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
			super.onStartInputView(attribute, restarting);
			return;
		}
		if (Engine.getInst().isPauseInput())
			Engine.getInst().resumeInput();
		Engine.getInst().clearAllInput();
		// Surface mode is switched only when it is not already 1.
		if (Engine.getInst().getSurfaceMode() != new Integer(1).byteValue()) {
			Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, false);
		}
		Engine.getInst().setEnabled(true);

		Engine.getInst().setTempSurfaceMode(false);
		
		// When no input view should be shown, surface 10 is shown and the language and surface
		// selection below is skipped.
		if (!onEvaluateInputViewShown()) {
			Engine.getInst().show(10);
		} else {
			String loadLanguage = SettingsManager.getInstance()
					.getLoadLanguage();

			String preLanguage = SettingsManager.getInstance()
					.getPreviousLanguage();


			// Language fallback order: the saved load language (only if it is not already
			// current), then the previous language, then each available language in list order
			// until one loads.
			if ((Engine.getInst().getLanguage() == null ||
					Engine.getInst().getLanguage().getId().equals(loadLanguage) == false)
					&& !Engine.getInst().changeLanguage(loadLanguage, 0)) {
				if (!Engine.getInst().changeLanguage(preLanguage, 0)) {
					for(int i=0; i<Engine.getInst().getLanguages().size(); ++i) {
						loadLanguage = ((Language) Engine.getInst().getLanguages().get(i)).getId();
						if (Engine.getInst().changeLanguage(loadLanguage, 0)) {
							break;
						}
					}
				}
			}

			// Surface 1 is the default unless the editor class or variation below chooses another.
			byte surface = new Integer(1).byteValue();

			// Number and date fields force a western language, precise mode, a temporary surface
			// and keyboard layout 1, show surface 1 right away and end on surface 2 through the
			// final show; phone fields use surface 3.
			switch (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) {

			case EditorInfo.TYPE_CLASS_NUMBER:
			case EditorInfo.TYPE_CLASS_DATETIME:
				// If switching to the English pack still gives no western language, precise mode
				// and the layout change are skipped.
				if(Engine.getInst().getLanguage().getCategory() != Language.CATEGORY_WESTERN) {
					Engine.getInst().changeLanguage("com.daltedex.smartinput/lang_eng", 0);
				}
				if(Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
					Engine.getInst().setTempSurfaceMode(true);
					SettingsManager.getInstance().setPreciseMode(true);
					
					// The layout is rewritten and the engine told to relayout only when it is not
					// already 1, so repeated starts cause no extra relayout.
					if(SettingsManager.getInstance().getKeyboardLayout() != 1) {						
						SettingsManager.getInstance().setKeyboardLayout(1);
						Engine.getInst().settingsChanged(SettingsManager.KEY_ENG_RELAYOUT_KEYBOARD);
					}
				}
				Engine.getInst().show(1);
				SettingsManager.getInstance().setSymbolPage(0);
				surface = new Integer(2).byteValue();
				break;
			case EditorInfo.TYPE_CLASS_PHONE:
				surface = new Integer(3).byteValue();
				break;
			default:
				boolean needPrecise = false;
				// Text variations: URI chooses surface 6, email 7, either password kind 12, and an
				// editor with inputType TYPE_NULL 13; each of these also asks for precise mode.
				switch (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) {
				case EditorInfo.TYPE_TEXT_VARIATION_URI:
					surface = new Integer(6).byteValue();
					needPrecise = true;
					break;
				case EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
					surface = new Integer(7).byteValue();
					needPrecise = true;
					break;
				case EditorInfo.TYPE_TEXT_VARIATION_PASSWORD:
				case EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD:
					surface = new Integer(12).byteValue();
					needPrecise = true;
					break;
				default:
					if (attribute.inputType == EditorInfo.TYPE_NULL) {
						surface = new Integer(13).byteValue();
						needPrecise = true;
					}
					break;
				}//switch
				// Once a western language is active, precise mode replaces the variation's surface
				// with 1; otherwise that surface stays. E.g. a URI field with English loaded ends
				// on surface 1, while one whose language could not be switched ends on 6.
				if(needPrecise) {
					if(Engine.getInst().getLanguage().getCategory() != Language.CATEGORY_WESTERN) {
						Engine.getInst().changeLanguage("com.daltedex.smartinput/lang_eng", 0);
					}
					if(Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
						Engine.getInst().setTempSurfaceMode(true);
						SettingsManager.getInstance().setPreciseMode(true);
						surface = new Integer(1).byteValue();
						
						if(SettingsManager.getInstance().getKeyboardLayout() != 1) {						
							SettingsManager.getInstance().setKeyboardLayout(1);
							Engine.getInst().settingsChanged(SettingsManager.KEY_ENG_RELAYOUT_KEYBOARD);
						}
					}
				}
				break;
			}//switch
			
			Engine.getInst().show(surface);
			Engine.getInst().restart();

			changeIcon();

			// The candidates area is shown unless a handwriting language and surface 1 are both in
			// effect.
			if(Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE || surface != 1)
				setCandidatesViewShown(true);

			// The startup dialog needs the input view's window token, so the runnable polls until
			// the view is shown and attached, then creates the dialog once and shows it; posting
			// with delay 0 defers the first check until after this callback returns.
			if (!WizardManager.getInst().isActive()
					&& SettingsManager.getInstance().isShowWizard()) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {							
						if (isInputViewShown() && 
                                                        Engine.getInst().getWidgetManager().getInputView().getWindowToken() != null) {
							if (mWizardStartupDlg == null) {
								mWizardStartupDlg = new WizardStartupDlg(
										TouchPalIME.this);
							}
							mWizardStartupDlg.show();
						} else
							mHandler.postDelayed(this, 50);	// delay 50ms to check again
					}
				}, 0);
			} else {
				// Otherwise the wizard receives the keyboard-show code.
				onKeyClick(Keycode.KEYCODE_WIZARD_KEYBOARD_SHOW, 0);
			}

			if (SettingsManager.getInstance().isSensor())
				mSensor.Start();
		}

	}//onStartInputView()

	@Override
	public void BeginListen(Engine eg) {
	}

	/**
	 * Length of the last composing string sent; OnCompositionChanged uses it to replay
	 * intermediate prefixes and resets it to 0 when the composing region is emptied.
	 */
	private int lastLength = 0;
	/**
	 * Created with the service, so posted runnables run on the thread that constructed it.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void EndListen(Engine eg) {
	}

	/**
	 * Mirrors the engine's composition into the editor's composing region; it returns early for
	 * userParam 1, with no language loaded or with no input connection.
	 */
	@Override
	public void OnCompositionChanged(CInputContext cs, int userParam) {
		if (userParam != 1) {
			if (Engine.getInst().getLanguage() == null)
				return;

			if (getCurrentInputConnection() == null)
				return;

			inEdit = false;

			CharSequence st = cs.getDisplayString();

			// For the stroke-input language with candidates, the first search result's word is
			// shown inline instead of the raw display string.
			if (Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_BIHUA
					&& Engine.getInst().hasCandidate()) {
				st = Engine.getInst().getLastSearchResult().get(0).getWord();
			}

			// Inline composition happens only while the engine has input and inline composition is
			// not disabled.
			if (Engine.getInst().getInputContext().hasInput()
					&& !Engine.getInst().inlineCompositionDisabled()) {
				// A current position of -1 puts the editor cursor after the composing text
				// (newCursorPosition 1); any other position uses 0, which puts it at the start of
				// the composing text.
				if (cs.getCurrentPositon() != -1) {

					// When the string grew by more than one character, each intermediate prefix is
					// sent first: e.g. lastLength 2 and a 5-character string send prefixes of
					// length 3 and 4, then the full string.
					if (lastLength + 1 < st.length()) {
						for (int i = lastLength + 1; i < st.length(); i++) {
							getCurrentInputConnection().setComposingText(
									st.subSequence(0, i), 0);
						}
					}
					getCurrentInputConnection().setComposingText(st, 0);
				} else {

					if (lastLength + 1 < st.length()) {
						for (int i = lastLength + 1; i < st.length(); i++) {
							getCurrentInputConnection().setComposingText(
									st.subSequence(0, i), 1);
						}
					}
					getCurrentInputConnection().setComposingText(st, 1);

				}
				// Clearing commitTextRecent lets a later update without input empty this composing
				// text.
				lastLength = st.length();
				commitTextRecent = false;
			} else if (!commitTextRecent) {
				getCurrentInputConnection().setComposingText("", 0);
				lastLength = 0;
			}
		}
	}

	public void onText(CharSequence text) {
	}

	@Override
	public void disable() {
	}

	/**
	 * Shows the current language's status icon only when a language is loaded, the hardware
	 * keyboard is exposed (HARDKEYBOARDHIDDEN_NO) and the engine is enabled; every other case,
	 * including a language with icon resource 0, hides it.
	 */
	public void changeIcon() {
		if (Engine.getInst().getLanguage() == null) {
			hideStatusIcon();
			return;
		}
		if (getResources().getConfiguration().hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
			hideStatusIcon();
			return;
		}
		if (!Engine.getInst().enabled()) {
			hideStatusIcon();
			return;
		}

		String lang = Engine.getInst().getLanguage().getId();
		int resourceId = AllLanguagePacks.getIconFromId(lang);

		if (resourceId != 0) {
			showStatusIcon(resourceId);
		} else {
			hideStatusIcon();
		}

	}

	/**
	 * Routes hardware key presses. An uninitialized engine, an exposed hardware keyboard with
	 * prediction off, or an editor whose class is TYPE_NULL go straight to the base class.
	 * Otherwise the key is converted and either handled as the IME on/off switch, fed to the
	 * enabled engine, or, with the engine disabled, passed on only for a few editing codes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!Engine.isInitialized())
			return super.onKeyDown(keyCode, event);

		if (Engine.getInst().getResources().getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
				&& SettingsManager.getInstance().isHdkeyboardpredict() == false)
			return super.onKeyDown(keyCode, event);

		if (getCurrentInputEditorInfo() == null
				|| (getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_NULL)
			return super.onKeyDown(keyCode, event);

		if (WizardManager.getInst().isActive())
		{
			// While the wizard is active every non-system key is consumed; the search key may open
			// the exit dialog instead.
			if (!event.isSystem())
				return true;
			
			if (keyCode == KeyEvent.KEYCODE_SEARCH)
			{
				if (WizardManager.getInst().showExitDlg())
					return true;
			}
		}

		InputKey key = Customization.keyConvert(keyCode, event);

		// A null conversion consumes the key without any action.
		if (key == null)
			return true;
		else {

			if (WizardManager.getInst().isActive() && key.getCode() == Keycode.KEYCODE_BACK) {
				if (WizardManager.getInst().showExitDlg()) {
					return true;
				}
			}

			// The switch key is consumed in number, phone and date fields. Elsewhere it clears
			// engine input and all meta states; an enabled engine then moves to the next language,
			// and if that fails the IME turns itself off and hides. A disabled engine turns back
			// on, saves the current language and shows surface 10 unless the current surface type
			// is no-keyboard.
			if (key.getCode() == Keycode.KEYCODE_SWITCH_IME) {
				if ((getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_NUMBER
						|| (getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_PHONE
						|| (getCurrentInputEditorInfo().inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_DATETIME) {
					return true;
				}
				Engine.getInst().clearAllInput();
				// all shift, alt and sym meta states
				int allMetaState = 247;

				if (getCurrentInputConnection() != null) {
					getCurrentInputConnection().clearMetaKeyStates(allMetaState);
				}

				Engine.getInst().clearAltState();
				Engine.getInst().clearShiftState();
				Engine.getInst().clearSeparatorState();
				Engine.getInst().updateMetaKey();

				if (Engine.getInst().enabled()) {
					// ret is stored as the IME status, so a failed language switch is remembered
					// as off.
					boolean ret = Engine.getInst().nextLanguage(1);

					SettingsManager.getInstance().setIMEStatus(ret);
					if (ret == true) {
						SettingsManager.getInstance().setLoadLanguage(
								Engine.getInst().getLanguage().getId());
						changeIcon();

					} else {
						Engine.getInst().setEnabled(false);
						String message = getResources()
								.getString(R.string.ime_off);
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();

						setCandidatesViewShown(false);

						requestHideSelf(0);

						changeIcon();

					}
					return true;
				} else {
					Engine.getInst().setEnabled(true);
					String message = getResources().getString(R.string.ime_on);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

					changeIcon();
					SettingsManager.getInstance()
							.setLoadLanguage(
									Engine.getInst().getLanguage()
											.getId());
					SettingsManager.getInstance().setIMEStatus(true);

					if (Engine.getInst().getCurrentSurface() == null
							|| Engine.getInst().getCurrentSurface().getType() != ISurface.SURFACE_TYPE_NOKEYBOARD)
						Engine.getInst().show(10);

					return true;
				}
			}

			if (Engine.getInst().enabled()) {

				// A key the engine does not consume falls through to the base class.
				if (Engine.getInst().input(key))
					return true;

			} else {
				// With the engine disabled, only code 65601, paste, cut, select-all, switch and
				// tab reach the engine; any other key tries Customization.directOnKeyDown and then
				// the base class.
				switch (key.getCode()) {
				case 65601:
				case Keycode.KEYCODE_EDIT_PASTE:
				case Keycode.KEYCODE_EDIT_CUT:
				case Keycode.KEYCODE_EDIT_SELECTALL:
				case Keycode.KEYCODE_SWITCH_IME:
				case Keycode.KEYCODE_TAB:
					return Engine.getInst().input(key);
				default:

					boolean ret = Customization.directOnKeyDown(keyCode, event);
					if (ret) {
						return true;
					}

				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Last value passed to setCandidatesViewShown, read back by isCandidatesViewShown.
	 */
	boolean candidatesViewShown;
	/**
	 * Runs as an editor session begins: loads a language if none is current, clears meta states on
	 * both the connection and the engine, enables the engine only for plain text fields according
	 * to the stored IME status, resets the editor mode from the editor's initial selection and
	 * restores the temporary surface setting.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		if (!EngineLock.getInstance().tryGetLightLock(EngineLock.LightLockIdentities.TouchPalIme, 5)) {
			Toast.makeText(Engine.getInst().getContext(), R.string.light_lock_failed, 2000).show();
			super.onStartInput(attribute, restarting);
			return;
		}
		String loadLanguage = SettingsManager.getInstance()
				.getLoadLanguage();
		// Only when no language is loaded: the saved language first, then each available language
		// in list order.
		if (Engine.getInst().getLanguage() == null
				&& !Engine.getInst().changeLanguage(loadLanguage, 0)) {
			for(int i=0; i<Engine.getInst().getLanguages().size(); ++i) {
				loadLanguage = ((Language) Engine.getInst().getLanguages().get(i)).getId();
				if (Engine.getInst().changeLanguage(loadLanguage, 0)) {
					break;
				}
			}
		}


		// all shift, alt and sym meta states
		int allMetaState = 247;

		if (getCurrentInputConnection() != null) {
			getCurrentInputConnection().clearMetaKeyStates(allMetaState);
		}

		if (Engine.getInst() != null) {
			Engine.getInst().clearAltState();
			Engine.getInst().clearShiftState();
			Engine.getInst().clearSeparatorState();
			Engine.getInst().updateMetaKey();
		}

		// Text fields other than password, visible password, email and URI get the stored IME
		// on/off status; with an exposed hardware keyboard and prediction on, the icon and surface
		// 10 are shown. Every other class disables the engine, and both remaining branches do the
		// same.
		if ((attribute.inputType & EditorInfo.TYPE_MASK_CLASS) == EditorInfo.TYPE_CLASS_TEXT
				&& (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) != EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				&& (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) != EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				&& (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) != EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				&& (attribute.inputType & EditorInfo.TYPE_MASK_VARIATION) != EditorInfo.TYPE_TEXT_VARIATION_URI) {

			Engine.getInst().setEnabled(SettingsManager.getInstance().getIMEStatus());

			if (Engine.getInst().getContext().getResources()
					.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
					&& SettingsManager.getInstance().isHdkeyboardpredict()) {
				changeIcon();
				if (SettingsManager.getInstance().isShowHint()) {
					Toast.makeText(this,
							getResources().getString(R.string.ime_hint),
							Toast.LENGTH_SHORT).show();
					// The hint flag is cleared so the toast appears once.
					SettingsManager.getInstance().setShowHint(false);
				}
				Engine.getInst().show(10);
			}
		} else if((attribute.inputType & EditorInfo.TYPE_MASK_CLASS) != EditorInfo.TYPE_CLASS_PHONE
				&& (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) != EditorInfo.TYPE_CLASS_NUMBER
				&& (attribute.inputType & EditorInfo.TYPE_MASK_CLASS) != EditorInfo.TYPE_CLASS_DATETIME) {
			Engine.getInst().setEnabled(false);
			changeIcon();
		} else {
			Engine.getInst().setEnabled(false);
			changeIcon();
		}

		// The editor mode starts from the editor's initial selection so onUpdateSelection can
		// compare later moves against it.
		Engine.getInst().getEditorMode().reset(attribute.initialSelStart,attribute.initialSelEnd);

		Engine.getInst().setTempSurfaceMode(false);
		SettingsManager.getInstance().restoreTempSurface();
		
		// The light lock is released before the base class runs.
		EngineLock.getInstance().releaseLightLock();

		super.onStartInput(attribute, restarting);
	}
	/**
	 * Compares each selection change with what the engine expected. With expected mode 1, a new
	 * mode 2 ending at 0 clears input, history and surface, while mode 3 composes the pending
	 * input directly. When the mode matches, handwriting input is reset if the cursor is off the
	 * expected position, and a mode-1 cursor away from the candidate end composes directly except
	 * for Japanese. Afterwards a showing word-adjust popup is hidden, a no-process key is fed to
	 * the engine, and the editor mode and stored selection are updated.
	 */
	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {


		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
		if(Engine.getInst() != null)
		{
			int newMode = EditorMode.evaluateMode(oldSelStart,oldSelEnd,newSelStart,newSelEnd,candidatesStart,candidatesEnd);
			int oldMode = Engine.getInst().getEditorMode().getCurrentMode();
			int expectedMode = Engine.getInst().getEditorMode().getExpectedMode();
			// A current mode of 0 skips the comparison; only the updates after it run.
			if(oldMode != 0){

				if(newMode != expectedMode){
					switch(expectedMode){
						case 1:
							if( newMode == 2 && newSelEnd == 0){
								Engine.getInst().clearAllInput();
								Engine.getInst().getInputContext().clearHistory();
								Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, true);
							}else if( newMode == 3){
								Engine.getInst().composeDirectInput();
							}
							break;
						default:
							break;

					}

				}
				else{
					if( newMode == 1 && newSelStart == Engine.getInst().getEditorMode().getExpectedCursorPos()){
						// cursor is where the engine expects it
					}
					else if (newMode == oldMode && newMode == 2){

						if(	Engine.getInst().getLanguage()!=null &&
								Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_HANDWRITE &&
								newSelStart != Engine.getInst().getEditorMode().getExpectedCursorPos() ){
							Engine.getInst().changeSurfaceMode(new Integer(1).byteValue(), null, true);
							Engine.getInst().clearAllInput();
						}
					}
					else if (newMode == oldMode && newMode == 1
							&& (newSelStart != candidatesEnd || newSelEnd != candidatesEnd) && Engine.getInst().getLanguage().getCategory() != Language.CATEGORY_JPN) {
								Engine.getInst().composeDirectInput();
					}
				}
			}

			WordAdjust wa = Engine.getInst().getWidgetManager().getWordAdjust();
			if (wa != null && wa.isShowing()) {
				wa.hide();
			}

			// Fed to the engine on every selection update, after mode handling and before the
			// editor mode records the new selection.
			Engine.getInst().input(new InputKey(Keycode.KEYCODE_NOT_PROCESS, (char) 0, false, false, false));

			Engine.getInst().getEditorMode().updateMode(oldSelStart,oldSelEnd,newSelStart,newSelEnd,candidatesStart,candidatesEnd);

            // The current EditorInfo's initial selection fields are overwritten so later readers
            // see the latest selection.
            EditorInfo ei = getCurrentInputEditorInfo();
            if (ei != null) {
                ei.initialSelStart = newSelStart;
                ei.initialSelEnd = newSelEnd;
            }
		}// if
		
	}

	@Override
	public void onUpdateCursor(Rect newCursor) {
		super.onUpdateCursor(newCursor);
	}

	/**
	 * Set after text is committed or composition finished, cleared after an inline composition
	 * update; it stops OnCompositionChanged from emptying the composing region right after a
	 * commit.
	 */
	boolean commitTextRecent = false;

	@Override
	public void onUpdateExtractedText(int token, ExtractedText text) {

		// During edit commands a fresh extraction from the connection replaces the text argument,
		// so the extract view reflects the editor's current selection.
		if (inEdit) {
			super.onUpdateExtractedText(token, getCurrentInputConnection()
					.getExtractedText(new ExtractedTextRequest(), 0));
		} else
			super.onUpdateExtractedText(token, text);
	}

	/**
	 * Set by onWindowShown and cleared by onWindowHidden.
	 */
	boolean isShown;

	public boolean isShown() {
		return isShown;
	}

	@Override
	public void setCandidatesViewShown(boolean shown) {		
		Engine.getInst().getCurrentSurface();
		// Recorded before the base call so isCandidatesViewShown reports the requested state.
		candidatesViewShown = shown;
		super.setCandidatesViewShown(shown);
	}

	public boolean isCandidatesViewShown() {
		return candidatesViewShown;
	}

	@Override
	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
		// Outside fullscreen the content insets are moved to the visible top, so the application's
		// content area ends at the same line as the visible area.
		if (!isFullscreenMode()) {
			outInsets.contentTopInsets = outInsets.visibleTopInsets;
		}
	}

	@Override
	public void onDisplayCompletions(CompletionInfo[] completions) {
        // Completions from the editor reach the engine only in fullscreen with the input view
        // shown.
        if (isFullscreenMode() && isInputViewShown() && Engine.getInst() != null) {

		Engine.getInst().processCompletion(completions);
		}
	}


	/**
	 * Applies wizard commands identified by action string; each known action sets one
	 * SettingsManager option and tells the engine which setting changed. All strings differ, so at
	 * most one block runs per call.
	 */
	@Override
	public void onAppPrivateCommand(String action, Bundle data) {
		if(action.equals("com.daltedex.smartinput.wizard.switchsettings.prediction")){          
			SettingsManager.getInstance().setPreciseMode(true);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_PRECISE_MODE);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchonsettings.prediction")){          
			SettingsManager.getInstance().setPreciseMode(false);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_PRECISE_MODE);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchoffsettings.relevant")){          
			SettingsManager.getInstance().setRelevantwords(false);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_RELEVANT_WORDS);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchsettings.slideinput")){          
			SettingsManager.getInstance().setAdvancedMode(true);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_ADVANCED_MODE);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchsurface.qwerty")){
                        SettingsManager.getInstance().setKeyboardLayout(1);
					Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchlang.eng")){
			// Returns early for language type 3, leaving settings untouched.
			if(Engine.getInst().getLanguage().getType() == 3) return;

			String lang = AllLanguagePacks.getIdFromName(getResources().getString(R.string.LANGUAGE_ENGLISH));
			// English is added to the in-use languages and the engine notified before it is saved
			// and loaded; if loading fails, nextLanguage picks another.
			if( !SettingsManager.getInstance().isUsingLanguage(lang, getResources())){
				SettingsManager.getInstance().setUsingLanguage(lang, true);
                                Engine.getInst().settingsChanged(SettingsManager.KEY_LANGUAGE);
			}

			SettingsManager.getInstance().setLoadLanguage(lang);
			if (!Engine.getInst().changeLanguage(lang, 1))
				Engine.getInst().nextLanguage(1);

			Engine.getInst().show(1);
			Engine.getInst().restart();

			changeIcon();
		}

		if(action.equals("com.daltedex.smartinput.wizard.switchoffsettings.autocorrection")){          
			SettingsManager.getInstance().setFullKeyboardMistypedCorrection(false);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchonsettings.autocorrection")){          
			SettingsManager.getInstance().setFullKeyboardMistypedCorrection(true);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchoffsettings.locksurface")){          
			SettingsManager.getInstance().setLockSlipSurface(true);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_LOCK_SLIP_SURFACE);
		}
		if(action.equals("com.daltedex.smartinput.wizard.switchonsettings.locksurface")){          
			SettingsManager.getInstance().setLockSlipSurface(false);
                        Engine.getInst().settingsChanged(SettingsManager.KEY_LOCK_SLIP_SURFACE);
	    }
        // The wizard delete flag is set only around this single delete key.
        if(action.equals("com.daltedex.smartinput.wizard.delchar")){
            Engine.getInst().setWizardDel(true);
            Engine.getInst().input(new InputKey(Keycode.KEYCODE_DEL , (char) 0, false, false, false));
            Engine.getInst().setWizardDel(false);
        }
        if(action.equals("com.daltedex.smartinput.wizard.disable.del")){
            Engine.getInst().setWizardDel(false);
        }
        if(action.equals("com.daltedex.smartinput.wizard.enable.del")){
            Engine.getInst().setWizardDel(true);
        }
	}
}
