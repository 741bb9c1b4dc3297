/*
 * Runs the keyboard tutorial as a singleton that, once it has a context and is started, registers
 * with UIMoniter as both verifier and listener, so keyboard actions are checked by and forwarded
 * to the ScenarioManager. A screen-sized PopupWindow holding a MaskView covers the keyboard, and
 * the valid-input methods build a Rect from button locations, which the next showMaskView hands to
 * the mask. The keyboard-show key posts playNew, which plays scenario 0 and shows the mask. stop
 * and exit unregister, stop the scenarios, dismiss the popups and finish the tutorial activity,
 * while other methods switch engine settings and update the activity's title views.
 */
package com.daltedex.smartinput.wizard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.TutorialWizard;
import com.daltedex.smartinput.engine.AllLanguagePacks;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.wizard.UIMoniter.IActionListener;
import com.daltedex.smartinput.wizard.UIMoniter.IActionVerifier;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.Keycode;

public class WizardManager implements IActionVerifier, IActionListener {
	/**
	 * Set only by start and cleared by stop; isActive combines it with having a context.
	 */
	boolean mStart = false;

	private static WizardManager sInst = null;

	Context mContext;
	View mInputView;

	private Handler mHandler = new Handler();

	private TutorialWizard mActivity; // entry
	private PopupWindow mPopupMask;
	private MaskView mMaskView;

	private Rect mValidRect;

	private ScenarioManager mScenarioManager;

	ChoiceDialog mChoiceDialog;

	protected WizardManager(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Creates the instance with a null context when none exists, so isInitialized stays false
	 * until initialize is called with a real context.
	 */
	public static WizardManager getInst() {
		if (sInst == null)
			WizardManager.initialize(null);
		return sInst;
	}

	/**
	 * A later call only replaces the context of the existing instance and does not reset its
	 * started state.
	 */
	public static void initialize(Context ctx) {
		if (sInst == null) {
			sInst = new WizardManager(ctx);
		} else {
			sInst.mContext = ctx;
		}
	}

	public static boolean isInitialized() {
		return sInst.mContext != null;
	}

	public final Context getContext() {
		return mContext;
	}

	@Override
	public boolean isActive() {
		return isInitialized() && mStart;
	}

	/**
	 * Does nothing unless a context is set and the wizard is not already running. If no settings
	 * manager exists yet, a temporary one backed by private preferences is created and symbol
	 * toasts are turned off.
	 */
	public void start() {
		if (isInitialized() && !isActive()) {
			if (Engine.isInitialized())
				Engine.getInst().clearLanguage();

			mScenarioManager = new ScenarioManager(mContext);

			initMaskView();

			mChoiceDialog = new ChoiceDialog(mContext);
			mStart = true;

			UIMoniter.getInst().addActionListener(this);
			UIMoniter.getInst().addActionVerifier(this);

			if (SettingsManager.getInstance() == null) {
				SettingsManager.initializeTemp(
						mContext.getSharedPreferences("TouchPalTempOptions", Context.MODE_PRIVATE), mContext);
				SettingsManager.getInstance().setShowSymbolToast(false);
			}

		}
	}

	/**
	 * mStart is cleared before exit, so listener callbacks arriving during teardown see the wizard
	 * as inactive and pass through.
	 */
	public void stop() {
		if (isActive()) {
			if (Engine.isInitialized()) {
				Engine.getInst().clearLanguage();
				Engine.getInst().clearCachedLayouts(true);
			}
			mStart = false;
			exit();
		}
	}

	@Override
	public boolean isActionValid(View v, int action) {
		if (!isActive()) {
			return true;
		}
		return mScenarioManager.isActionValid(v, action);
	}

	@Override
	public boolean onAction(View v, int action) {
		if (!isActive())
			return true;
		mScenarioManager.onAction(v, action);
		return true;
	}

	public void setActivity(TutorialWizard act) {
		mActivity = act;
	}

	public Activity getActivity() {
		return mActivity;
	}

	/**
	 * Only the wizard show and hide keys are handled, and any other keycode is ignored.
	 */
	public void sendDownUpKeyEvents(int keycode) {
		switch (keycode) {
			case Keycode.KEYCODE_WIZARD_KEYBOARD_SHOW:
				// start the wizard
				if (isActive() && !mScenarioManager.isRunning()) {
					// The run is deferred to the handler, so the state may change before it
					// executes, which is why the same check is repeated inside.
					mHandler.post(new Runnable() {
						public void run() {
							// need check twice for safety
							if (isActive() && !mScenarioManager.isRunning()) {
								playNew();
							}
						}
					});
				}
				break;
			case Keycode.KEYCODE_WIZARD_KEYBOARD_HIDE:
				// stop the wizard
				hideMaskView();
				break;
		}
	}

	public View getRootView() {
		return Engine.getInst().getWidgetManager().getInputView().getRootView();
	}

	public MaskView getMaskView() {
		return mMaskView;
	}

	/**
	 * The popup is sized to the full display and has a transparent mask as content, so the mask
	 * can cover everything above the keyboard.
	 */
	protected void initMaskView() {
		mMaskView = new MaskView(mContext);
		mMaskView.setBackgroundDrawable(new ColorDrawable(0));
		mMaskView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

		mPopupMask = new PopupWindow(mContext);
		mPopupMask.setBackgroundDrawable(null);
		mPopupMask.setWidth(mContext.getResources().getDisplayMetrics().widthPixels);
		mPopupMask.setHeight(mContext.getResources().getDisplayMetrics().heightPixels);
		mPopupMask.setContentView(mMaskView);
	}

	/**
	 * Requires the root view to be attached to a window, since showing a popup needs its token. If
	 * no valid area was set, it defaults to the whole root view, and a popup that is already
	 * showing is only refreshed, where -1 keeps its current size.
	 */
	public void showMaskView() {
		if (!isActive())
			return;
		View inputView = getRootView();
		if (inputView != null && inputView.getWindowToken() != null) {
			mInputView = inputView;
			if (mValidRect == null) {
				mValidRect = new Rect(0, 0, inputView.getWidth(), inputView.getHeight());
			}
			mMaskView.setValidArea(mValidRect);
			if (mPopupMask.isShowing()) {
				mPopupMask.update(0, 0, -1, -1, true);
			} else {
				mPopupMask.showAtLocation(inputView, Gravity.BOTTOM, 0, 0);
			}
			mMaskView.show();
		}
	}

	/**
	 * Also dismisses the choice dialog, so anything that shows the dialog has to do so after
	 * calling this.
	 */
	public void hideMaskView() {
		mMaskView.dismiss();
		mPopupMask.dismiss();
		mChoiceDialog.dismiss();
	}

	public void setValidInput(String text) {
		setValidArea(UIMoniter.getInst().findButton(text));
	}

	/**
	 * Each character is looked up as its own button, and the found rects are joined into one
	 * bounding box. For example, buttons at (0,0,50,40) and (50,0,100,40) give (0,0,100,40), and
	 * if none are found the area stays an empty rect at the origin.
	 */
	public void setMultiValidInput(String text) {
		Rect rect = new Rect();
		for (int i = 0; i < text.length(); i++) {
			Rect rectSub = UIMoniter.getInst().findButton(text.substring(i, i + 1));
			if (rectSub != null) {
				rect.union(rectSub);
			}
		}
		setValidArea(rect);
	}

	public void setMultiValidInput(String[] textList) {
		Rect rect = new Rect();
		for (int i = 0; i < textList.length; i++) {
			Rect rectSub = UIMoniter.getInst().findButton(textList[i]);
			if (rectSub != null) {
				rect.union(rectSub);
			}
		}
		setValidArea(rect);
	}

	public void setValidInputID(int id) {
		setValidArea(UIMoniter.getInst().findButton(id));
	}

	public void setMultiValidInputID(int[] ids) {
		Rect rect = new Rect();
		for (int i = 0; i < ids.length; i++) {
			Rect rectSub = UIMoniter.getInst().findButton(ids[i]);
			if (rectSub != null) {
				rect.union(rectSub);
			}
		}
		setValidArea(rect);

	}

	public void setValidCandidate(String text) {
		setValidArea(UIMoniter.getInst().findCandidateButton(text));
	}

	/**
	 * Takes effect on the next showMaskView. A null rect, which a failed lookup returns, makes
	 * that call reset the area to the whole root view.
	 */
	public void setValidArea(Rect rect) {
		mValidRect = rect;
	}

	public ScenarioManager getScenarioManager() {
		return mScenarioManager;
	}

	/**
	 * Always restarts from the first scenario.
	 */
	public void playNew() {
		mScenarioManager.playScenario(0);
		showMaskView();
	}

	public void playNext() {
		mScenarioManager.playNextScenario();
	}

	public void playRepeat() {
		mScenarioManager.playScenario(mScenarioManager.getCurrentScenarioIndex());
	}

	/**
	 * Does not check isActive, and it needs start to have created the scenario manager, mask and
	 * dialog.
	 */
	public void exit() {
		UIMoniter.getInst().removeActionListener(this);
		UIMoniter.getInst().removeActionVerifier(this);
		mScenarioManager.stop();
		hideMaskView();
		if (mActivity != null)
			mActivity.finish();
	}

	/**
	 * The hide-and-show cycle re-shows the mask with a zero-size valid area and no highlight
	 * drawable, and only then opens the choice dialog over the input view, because hiding also
	 * dismisses that dialog.
	 */
	public void onFinish() {
		getMaskView().setValidAreaDrawable(null);
		hideMaskView();
		setValidArea(new Rect(0, 0, 0, 0));
		showMaskView();
		mChoiceDialog.show(mInputView);
	}

	/**
	 * The context is refreshed from the engine first, and nothing happens unless it is the IME.
	 * Each numbered command changes a setting only when it differs, then calls settingsChanged
	 * with the matching key, and unknown codes are ignored.
	 */
	public void doTouchPalCommand(int action) {
		mContext = Engine.getInst().getContext();
		if (getContext() instanceof TouchPalIME) {
			TouchPalIME ime = (TouchPalIME) getContext();

			// tutorial commands that switch the keyboard or adjust IME settings
			switch (action) {
				case 0: {
					// Both language commands enable the language when it is not yet in use, make
					// it the load language, fall back to show(1) when changeLanguage fails, then
					// restart the engine and refresh the IME icon.
					if (Engine.getInst().getLanguage().getType() != 3) {
						String loadLanguage = AllLanguagePacks
								.getIdFromName(ime.getResources().getString(R.string.LANGUAGE_ENGLISH));
						if (!SettingsManager.getInstance().isUsingLanguage(loadLanguage,
								ime.getResources())) {
							SettingsManager.getInstance().setUsingLanguage(loadLanguage, true);
							Engine.getInst().settingsChanged(SettingsManager.KEY_LANGUAGE);
						}

						SettingsManager.getInstance().setLoadLanguage(loadLanguage);
						if (!Engine.getInst().changeLanguage(loadLanguage, 1))
							Engine.getInst().show(1);
						Engine.getInst().restart();
						ime.changeIcon();

					}
				}
					break;
				case 1: {
					if (Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_PINYIN) {
						String loadLanguage = AllLanguagePacks
								.getIdFromName(ime.getResources().getString(R.string.LANGUAGE_CHS_PINYIN));
						if (!SettingsManager.getInstance().isUsingLanguage(loadLanguage,
								ime.getResources())) {
							SettingsManager.getInstance().setUsingLanguage(loadLanguage, true);
							Engine.getInst().settingsChanged(SettingsManager.KEY_LANGUAGE);
						}

						SettingsManager.getInstance().setLoadLanguage(loadLanguage);
						if (!Engine.getInst().changeLanguage(loadLanguage, 1))
							Engine.getInst().show(1);
						Engine.getInst().restart();
						ime.changeIcon();
					}
				}
					break;
				case 2: {
					if (SettingsManager.getInstance().isPreciseMode() == true) {
						SettingsManager.getInstance().setPreciseMode(false);
						Engine.getInst().settingsChanged(SettingsManager.KEY_PRECISE_MODE);
					}
				}
					break;
				case 3: {
					if (!SettingsManager.getInstance().isFullKeyboardMistypedCorrection()) {
						SettingsManager.getInstance().setFullKeyboardMistypedCorrection(true);
						Engine.getInst().settingsChanged(
								SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
					}
				}
					break;
				case 4: {
					if (SettingsManager.getInstance().isLockSlipSurface()) {
						SettingsManager.getInstance().setLockSlipSurface(false);
						Engine.getInst().settingsChanged(SettingsManager.KEY_LOCK_SLIP_SURFACE);
					}
				}
					break;
				case 5: {
					if (!SettingsManager.getInstance().isAdvancedMode()) {
						SettingsManager.getInstance().setAdvancedMode(true);
						Engine.getInst().settingsChanged(SettingsManager.KEY_ADVANCED_MODE);
					}
				}
					break;
				case 6: {
					if (SettingsManager.getInstance().isAdvancedMode()) {
						SettingsManager.getInstance().setAdvancedMode(false);
						Engine.getInst().settingsChanged(SettingsManager.KEY_ADVANCED_MODE);
					}
				}
					break;
				case 7: {
					// Enables both the pinyin and English languages without a settingsChanged
					// call, and only the mixed-language flag triggers a notification.
					SettingsManager.getInstance().setUsingLanguage(
							AllLanguagePacks
									.getIdFromName(ime.getResources().getString(
											R.string.LANGUAGE_CHS_PINYIN)), true);
					SettingsManager.getInstance().setUsingLanguage(
							AllLanguagePacks.getIdFromName(ime.getResources().getString(
									R.string.LANGUAGE_ENGLISH)), true);

					if (SettingsManager.getInstance().isMixLang() != true) {
						SettingsManager.getInstance().setMixLang(true);

						Engine.getInst().settingsChanged(SettingsManager.KEY_MIX_LANG);
					}

				}
					break;
				case 8: {
					if (SettingsManager.getInstance().getKeyboardLayout() != 1) {
						SettingsManager.getInstance().setKeyboardLayout(1);
						Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
					}
				}
					break;
				case 9: {
					if (SettingsManager.getInstance().getKeyboardLayout() != 3) {
						SettingsManager.getInstance().setKeyboardLayout(3);
						Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
					}
				}
					break;
				case 10: {
					if (SettingsManager.getInstance().getKeyboardLayout() != 2) {
						SettingsManager.getInstance().setKeyboardLayout(2);
						Engine.getInst().settingsChanged(SettingsManager.KEY_CHS_RELAYOUT_KEYBOARD);
					}
				}
					break;
				case 11: {
					if (SettingsManager.getInstance().isPreciseMode() == false) {
						SettingsManager.getInstance().setPreciseMode(true);
						Engine.getInst().settingsChanged(SettingsManager.KEY_PRECISE_MODE);
					}
				}
					break;
				case 12: {
					if (SettingsManager.getInstance().isFullKeyboardMistypedCorrection()) {
						SettingsManager.getInstance().setFullKeyboardMistypedCorrection(false);
						Engine.getInst().settingsChanged(
								SettingsManager.KEY_FULL_KEYBOARD_MISTYPED_CORRECTION);
					}
				}
					break;

				case 13: {
					// Set unconditionally and without notifying the engine, unlike the other
					// commands.
					SettingsManager.getInstance().setRelevantwords(true);
				}
					break;
				case 14: {
					if (!SettingsManager.getInstance().isBihuaFilterKeyboard()) {
						SettingsManager.getInstance().setBihuaFilterKeyboard(true);
						Engine.getInst()
								.settingsChanged(SettingsManager.KEY_BIHUA_FILTER_KEYBOARD);
					}
				}
					break;
			}
		}
	}

	/**
	 * Restarts the engine, then asks the input method manager to restart input on the wizard's
	 * edit text and clears that text. It needs the tutorial activity to have been set.
	 */
	public void restartInput() {

		Engine.getInst().restart();

		InputMethodManager IMEmanager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		IMEmanager.restartInput(mActivity.findViewById(R.id.WizardEditText));
		TextView view = (TextView) mActivity.findViewById(R.id.WizardEditText);
		if (view != null) {
			view.setText("");
		}
	}

	/**
	 * When the context is not the IME, this refreshes it from the engine but still returns false
	 * for this call.
	 */
	public boolean isInputActive() {
		if (!(getContext() instanceof TouchPalIME)) {
			mContext = Engine.getInst().getContext();
			return false;
		}
		TouchPalIME ime = (TouchPalIME) getContext();

		return ime.isInputViewShown();
	}

	/**
	 * The subtitle view is hidden when the current scenario's subtitle is null or empty, and shown
	 * with its text otherwise.
	 */
	public void updateTitle() {
		TextView view = (TextView) mActivity.findViewById(R.id.WizardTitle);
		if (view != null)
			view.setText(mScenarioManager.getCurruntScenario().getTitle());
		TextView subTitleView = (TextView) mActivity.findViewById(R.id.WizardSubTitle);

		if (subTitleView != null) {
			String subTitle = mScenarioManager.getCurruntScenario().getSubTitle();
			if (subTitle == null || subTitle.length() < 1)
				subTitleView.setVisibility(View.GONE);
			else {
				subTitleView.setVisibility(View.VISIBLE);
				subTitleView.setText(subTitle);
			}
		}
	}

	/**
	 * Returns false only when no activity is set. A finished tutorial stops straight away, which
	 * also finishes the activity through exit, while an unfinished one asks the activity to show
	 * its exit dialog.
	 */
	public boolean showExitDlg() {
		if (mActivity == null) {
			return false;
		}

		if (mScenarioManager.isFinished()) {
			stop();
			return true;
		}
		mActivity.showExitDlg();
		return true;
	}

}
