/*
 * Builds the input method's on-screen surfaces and wires their keys to the engine, then keeps
 * those views in step with engine state. loadSurface is the entry point. It first unregisters the
 * listeners the previous surface left behind, then builds an edit, voice, candidate-only or
 * keyboard surface. Keyboard surfaces are read from an XML configuration whose key and action tags
 * become click, long-press and slide handlers on the views of a layout template, and finished
 * layouts are kept in a small least-recently-used cache. setupFastCandidateView registers the
 * candidate and composition listeners and records them in mRegisteredCandidateListener and
 * mCompositionListener, so the next load or refresh can remove exactly those. Public update
 * methods restyle the current views, and a slide between keyboards is tracked by animaCount until
 * both halves of the animation end.
 */
package com.daltedex.smartinput.driver;

import android.content.res.Resources;
import android.inputmethodservice.InputMethodService;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.customization.ContactNameIndexer;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ISurface;
import com.daltedex.smartinput.engine.InputKey;
import com.daltedex.smartinput.engine.Keycode;
import com.daltedex.smartinput.engine.Language;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.engine.XmlUtility;
import com.daltedex.smartinput.ui.CancelCompositionWidget;
import com.daltedex.smartinput.ui.CandidateWidget;
import com.daltedex.smartinput.ui.CompositionWidget;
import com.daltedex.smartinput.ui.ExpendWidget;
import com.daltedex.smartinput.ui.ExtendKeyWidget;
import com.daltedex.smartinput.ui.FastCandidateWidget;
import com.daltedex.smartinput.ui.FastHandWriteCandidateWidget;
import com.daltedex.smartinput.ui.JapaneseCandidateListView;
import com.daltedex.smartinput.ui.MenuSelectWidget;
import com.daltedex.smartinput.ui.UiFactory;
import com.daltedex.smartinput.ui.WidgetManager;
import com.daltedex.smartinput.ui.control.BihuaFilterWindow;
import com.daltedex.smartinput.ui.control.Button;
import com.daltedex.smartinput.ui.control.HandWriteView;
import com.daltedex.smartinput.ui.control.HandWriteViewHW;
import com.daltedex.smartinput.ui.control.IHandWriteView;
import com.daltedex.smartinput.ui.control.SelectLanguage;
import com.daltedex.smartinput.ui.control.SlipAction;
import com.daltedex.smartinput.ui.control.WordAdjust;
import com.daltedex.utilities.TLog;
import com.daltedex.smartinput.wizard.WizardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Registers itself with the engine as a status listener in the constructor, so a Driver must be
 * built only after Engine.getInst() has a widget manager and UI factory.
 */
public class Driver implements Engine.IStatusUpdateListener {
    /** total number of layouts cached */
    private static final int CachedLayoutLength = 4;

    /**
     * Multiplied by a row height to get the scroll offset of the emoticon section of the symbol
     * page; with 40 px rows the page scrolls to 360 px.
     */
    private static final int SymbolFaceRowNum = 9; // 表情所占的表情个数；

    /**
     * Multiplied by the symbol button height for non-western languages when the symbol page was
     * not opened from the number keyboard; with 40 px rows the offset is 520 px.
     */
    private static final int ChsSymbolOtherRowNum = 13; // 中文符号中其他所占的符号个数；

    /**
     * Used for western languages, or whenever the previous surface was the number keyboard; with
     * 40 px rows the offset is 480 px.
     */
    private static final int EngSymbolOtherRowNum = 12; // 英文符号中其他所占的符号个数；

    /** XML action tags */
    private static final String TAG_NAME_SURFACE = "surface";

    /**
     * A surface element holds key elements; each key has an optional display block and an action
     * block whose children name an event (click, long_press, slide_up and so on) and wrap handler
     * tags such as input, backspace or capslock.
     */
    private static final String TAG_NAME_KEY = "key";

    private static final String TAG_NAME_INPUT = "input";

    private static final String TAG_NAME_EXTEND = "extend";

    private static final String TAG_NAME_BACKSPACE = "backspace";

    private static final String TAG_NAME_CAPSLOCK = "capslock";

    private static final String TAG_NAME_CLICK = "click";

    private static final String TAG_NAME_LONGPRESS = "long_press";

    private static final String TAG_NAME_SLIDEUP = "slide_up";

    private static final String TAG_NAME_SLIDEDOWN = "slide_down";

    private static final String TAG_NAME_SLIDELEFT = "slide_left";

    private static final String TAG_NAME_SLIDERIGHT = "slide_right";

    private static final String TAG_NAME_ACTION = "action";

    private static final String ATTR_NAME_KEY_ID = "id";

    /**
     * The code attribute holds either a single literal character or a number; buildActionHandler
     * tells the two apart by length.
     */
    private static final String ATTR_NAME_INPUT_CODE = "code";

    private static final String ATTR_NAME_INPUT_MAINCHAR = "main_char";

    private static final String ATTR_NAME_INPUT_SHIFT = "shift";

    private static final String ATTR_NAME_INPUT_MULTITAP = "multitap_mode";

    /**
     * Read in milliseconds, with 800 used when the attribute is absent.
     */
    private static final String ATTR_NAME_INPUT_MULTITAP_INTERVAL = "multitap_interval";

    /**
     * The cancel-composition widget registered by the latest setupFastCandidateView call, kept so
     * loadSurface and refresh can unregister it before a new one is added.
     */
    private Engine.ICompositionListener mCompositionListener;

    /**
     * Language picker, fetched from the widget manager the first time a template has a
     * LanguageOption key, and opened by that key's long press.
     */
    private SelectLanguage mSelLang;

    /**
     * Stroke filter window, read again from the widget manager on every keyboard load; it is shown
     * only for the pinyin language type.
     */
    private BihuaFilterWindow mBihuaFilterWindow;

    /**
     * Assigned only when a handwriting surface's fast candidate widget is created; it is passed to
     * the handwriting view and told to update its more button when updateSurfaceMode enters mode
     * 1.
     */
    private FastCandidateWidget mFastCandidateWidget;

    /**
     * Full candidate list widget, rebuilt by prepareCandidateViews for each surface; it is
     * registered with the engine only while updateSurfaceMode is in mode 2.
     */
    private Engine.ICandidateListener mCandidateWidget;

    private ExtendKeyWidget mExtendKeyWidget;

    /**
     * Created anew each time updateSurfaceMode enters mode 4, and told to stop listening when that
     * mode is left.
     */
    private ExpendWidget mExpendWidget;

    private WidgetManager mWidgetManager;

    /**
     * Popup window that holds the full-screen handwriting view; it is null when no such surface
     * has been set up or when setting it up failed.
     */
    private PopupWindow mHwPopWin = null;

    private UiFactory mUiFactory;

    /**
     * Initialized with the mode's data on entering surface mode 3 and uninitialized on leaving it.
     */
    private MenuSelectWidget mMenuSelectWidget = new MenuSelectWidget();

    /**
     * Every candidate listener this class registered for the current surface. loadSurface and
     * refresh remove all of them before the next surface registers its own, so listeners do not
     * pile up across loads.
     */
    private ArrayList<Engine.ICandidateListener> mRegisteredCandidateListener = new ArrayList<Engine.ICandidateListener>();

    /**
     * Layout cache for normal use. Each entry is {ISurface, root View, Integer keyboard size},
     * ordered from least to most recently used, and holds at most CachedLayoutLength entries.
     */
    private LinkedList<Object[]> mCachedLayout = new LinkedList<Object[]>();

    /**
     * A second cache with the same entry format, used while the wizard is active, so wizard
     * layouts never push normal ones out.
     */
    private LinkedList<Object[]> mWizardCachedLayout = new LinkedList<Object[]>();

    /**
     * Slide animations indexed as [animType - 1][0 for the incoming pad, 1 for the outgoing pad].
     * animType 1 pairs left_in with right_out, and animType 2 pairs right_in with left_out.
     */
    private Animation[][] mAnimations = new Animation[2][];
    /**
     * Composition display widget; it is registered only for surfaces that ask for explicit
     * composition.
     */
    private CompositionWidget compWidget;

    /**
     * Number of slide animations still running. It is set to 2 when a slide starts and counted
     * down by the end task, and animEndTask acts only when it reaches zero.
     */
    private int animaCount;

    /**
     * Layout params, view and parent of the old keyboard pad as they were before a slide moved it;
     * animEndTask uses them to put the pad back.
     */
    private ViewGroup.LayoutParams mAnimSavedLayout;

    private View mAnimSavedView;

    private ViewGroup mAnimSavedParent;

    /**
     * One listener shared by all four animations; loadKeyboardSurface gives it the end task that
     * counts finished animations.
     */
    private SlideAnimationListener animPauseInput = new SlideAnimationListener();

    /**
     * Registers for engine status updates and loads the four slide animations from the engine's
     * context, giving each the shared listener.
     */
    public Driver() throws Exception {
        compWidget = new CompositionWidget();
        mWidgetManager = Engine.getInst().getWidgetManager();
        mUiFactory = Engine.getInst().getUiFacotry();
        Engine.getInst().addStatusListener(this);

        mAnimations[0] = new Animation[2];
        mAnimations[0][0] = AnimationUtils.loadAnimation(Engine.getInst().getContext(),
                R.anim.left_in);
        mAnimations[0][0].setAnimationListener(animPauseInput);
        mAnimations[0][1] = AnimationUtils.loadAnimation(Engine.getInst().getContext(),
                R.anim.right_out);
        mAnimations[0][1].setAnimationListener(animPauseInput);

        mAnimations[1] = new Animation[2];
        mAnimations[1][0] = AnimationUtils.loadAnimation(Engine.getInst().getContext(),
                R.anim.right_in);
        mAnimations[1][0].setAnimationListener(animPauseInput);
        mAnimations[1][1] = AnimationUtils.loadAnimation(Engine.getInst().getContext(),
                R.anim.left_out);
        mAnimations[1][1].setAnimationListener(animPauseInput);
    }

    /**
     * Drops every cached layout, because those views were inflated for the old configuration. It
     * also hides the language picker and resets the stroke filter window before the views are
     * rebuilt.
     */
    public void beginOnConfigurationChanged() {
        clearCachedLayouts(false);
        hideSelectLanguage();
        resetBihuaFilterWindow();
    }

    /**
     * With onlyClearWizard true, only the wizard cache is emptied and the normal layouts survive.
     */
    public void clearCachedLayouts(boolean onlyClearWizard) {
        if (!onlyClearWizard)  {
            mCachedLayout.clear();
        }
        mWizardCachedLayout.clear();
    }

    public void resetBihuaFilterWindow() {
        mWidgetManager.resetBihuaFilterWindow();
    }

    /**
     * Starts the idle-history check once the configuration change has been handled.
     */
    public void endOnConfigurationChanged() {
      checkIdleClearHistory();
    }

  /**
   * Polls every 5 seconds on the input view's queue. Once the engine reports more than 20 seconds
   * idle, it clears the input history and stops; otherwise it posts itself again. Example: idle
   * readings of 8 s and 13 s, then 23 s at the third check, clear the history about 15 s after the
   * call. The chain also ends quietly if the engine is no longer initialized, and each call starts
   * a chain of its own.
   */
  private void checkIdleClearHistory() {
    mWidgetManager.getInputView().postDelayed(new Runnable() {
      public void run() {
        if (Engine.isInitialized()) {
          if (Engine.getInst().getIdleTime() > 20 * 1000) {
            Engine.getInst().getInputContext().clearHistory();
          } else {
            checkIdleClearHistory();
          }
        }

      }
    }, 5 * 1000);
  }

    /**
     * Unregisters the previous full candidate widget and builds a new one for the language: a
     * Japanese list for the Japanese category, the general widget otherwise. The new widget is not
     * registered here; updateSurfaceMode adds it on entering mode 2.
     */
    private void prepareCandidateViews() {
        if (mCandidateWidget != null) Engine.getInst().removeCandidateListener(mCandidateWidget);
        if (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_JPN)
            mCandidateWidget = new JapaneseCandidateListView(mWidgetManager);
        else
            mCandidateWidget = new CandidateWidget(mWidgetManager);
    }

    private void prepareExpendViews() {
        mExpendWidget = new ExpendWidget(mWidgetManager);
    }

    /**
     * The order matters. The handwriting popup is hidden and every listener of the previous
     * surface is unregistered before the new surface registers its own, so stale widgets stop
     * receiving candidates. animType 0 means no slide; 1 and 2 pick a row of mAnimations.
     */
    public void loadSurface(ISurface surface, int animType) throws Exception {
        setHandWriteWindowVisibility(false);
        // Edit and voice surfaces always start with no pending input.
        if (surface.getType() == ISurface.SURFACE_TYPE_EDITOR || surface.getType() == ISurface.SURFACE_TYPE_VOICE_INPUT) {
            Engine.getInst().clearAllInput();
        }
        WordAdjust wa = Engine.getInst().getWidgetManager().getWordAdjust();
        if (wa != null && wa.isShowing()) {
            wa.hide();
        }

        // Removes each candidate listener the previous surface registered, then its
        // cancel-composition widget.
        for (int i = 0; i < mRegisteredCandidateListener.size(); i++) {
            Engine.getInst().removeCandidateListener(mRegisteredCandidateListener.get(i));
        }
        mRegisteredCandidateListener.clear();
        Engine.getInst().removeCompositionListener(mCompositionListener);

        // Only the keyboard branch at the end reads this parser.
        XmlPullParser xmlParser = surface.getConfiguration();
        if (surface.getType() == ISurface.SURFACE_TYPE_EDITOR)
            loadEditSurface(surface);
        else if (surface.getType() == ISurface.SURFACE_TYPE_VOICE_INPUT)
            loadVoiceInputSurface(surface);
        else if (surface.getType() == ISurface.SURFACE_TYPE_NOKEYBOARD ||
                surface.getType() == ISurface.SURFACE_TYPE_CANDIDATE_SYMBOL ||
                surface.getType() == ISurface.SURFACE_TYPE_COMPLETION) {
            // For candidate-only surfaces, a fast candidate widget becomes the candidates view and
            // is recorded for removal on the next load. It is shown at once only if the engine
            // already has candidates.
            Engine.ICandidateListener compView = Engine.getInst().getUiFacotry().createFastCandidateWidget(surface);
            mRegisteredCandidateListener.add(compView);
            Engine.getInst().addCandidateListener(compView);
            ((TouchPalIME) Engine.getInst().getContext()).setCandidatesView((View) compView);
            if (Engine.getInst().hasCandidate())
                ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
        }
        else if (surface.getType() == 14) {
            // Type 14 takes exactly the same steps as the candidate-only branch above.
            Engine.ICandidateListener compView = Engine.getInst().getUiFacotry().createFastCandidateWidget(surface);
            mRegisteredCandidateListener.add(compView);
            Engine.getInst().addCandidateListener(compView);
            ((TouchPalIME) Engine.getInst().getContext()).setCandidatesView((View) compView);
            if (Engine.getInst().hasCandidate())
                ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
        }
        else {
            // Keyboard surfaces: the whole document is scanned and a layout is built for each
            // surface element. On a cache hit the parser is left inside that element, and this
            // loop passes over its key tags because it only reacts to surface start tags.
            while (true) {
                int tag = xmlParser.next();
                if (tag == XmlPullParser.END_DOCUMENT)
                    break;
                if (tag != XmlPullParser.START_TAG)
                    continue;
                if (xmlParser.getName().equals(TAG_NAME_SURFACE)) {
                    loadKeyboardSurface(xmlParser, surface, animType);
                }
            }
        }
    }

    /**
     * Replaces the application area with the edit template at the standard keyboard height and
     * wires the shared default keys. It then gives each of the fifteen edit buttons found in the
     * input view its own key code; buttons the template lacks are skipped.
     */
    private void loadEditSurface(ISurface surface) throws Exception {
        RelativeLayout app = (RelativeLayout) mWidgetManager.getInputView().findViewById(
                R.id.application);
        View tpView = mWidgetManager.getSurfaceTemplate(surface);
        app.removeAllViews();
        RelativeLayout.LayoutParams tpLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, Engine.getInst()
                .getKeyBoardDimensionPixelSize(R.dimen.touchpal_height));
        app.setGravity(Gravity.TOP);
        // A template view may still be attached to its previous parent, and a View can have only
        // one parent, so it is detached before being added.
        if (tpView.getParent() != null) {
            ((ViewGroup) tpView.getParent()).removeView(tpView);
        }
        app.addView(tpView, tpLayout);
        setupDefaultBehavior(tpView);

        Button btn1 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit1);
        Button btn2 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit2);
        Button btn3 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit3);
        Button btn4 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit4);
        Button btn5 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit5);
        Button btn6 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit6);
        Button btn7 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit7);
        // btn8 toggles selection mode and shows either select or done; it is final because the
        // handlers of other buttons reset its label.
        final Button btn8 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit8);
        Button btn9 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit9);
        Button btn10 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit10);
        Button btn11 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit11);
        Button btn12 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit12);
        Button btn13 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit13);
        Button btn14 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit14);
        Button btn15 = (Button) mWidgetManager.getInputView().findViewById(R.id.Edit15);

        // Each handler below sends one edit key code to the engine as an InputKey with a blank
        // character and all flags false.
        if (btn1 != null) {
            btn1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(65601, ' ',
                                    false, false, false));
                    // After key 65601 is sent, selection mode is still on only if it was on
                    // before; one more select key turns it off, and btn8's label goes back to
                    // select.
                    if (Engine.getInst().getSelect()) {
                        Engine.getInst()
                                .input(
                                        new InputKey(
                                                Keycode.KEYCODE_EDIT_SELECT,
                                                ' ', false, false, false));

                        Resources res = Engine.getInst().getContext()
                                .getResources();
                        btn8.setText(res.getString(R.string.select));
                        btn8.invalidate();
                    }
                }
            });
        }

        if (btn2 != null) {
            btn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page up; it has no long-press binding, unlike the arrow keys.
                    Engine.getInst().input(new InputKey(Keycode.KEYCODE_EDIT_PUP,  ' ', false, false, false));
                }
            });
        }

        if (btn3 != null) {
            btn3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_UP, ' ', false,
                                    false, false));
                }
            });
            // The up arrow sends the same key on long press as on click; the left, right and down
            // arrows follow the same pattern.
            btn3.setListener(Button.STYLE_LONGPRESS,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Engine.getInst().input(
                                    new InputKey(Keycode.KEYCODE_EDIT_UP,
                                            ' ', false, false, false));
                        }
                    });
        }

        if (btn4 != null) {
            btn4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_PDOWN, ' ',
                                    false, false, false));
                }
            });
        }

        if (btn5 != null) {
            btn5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_SELECTALL,
                                    ' ', false, false, false));
                }
            });
        }

        if (btn6 != null) {
            btn6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_PASTE,
                                    ' ', false, false, false));
                    // Paste also leaves selection mode and resets btn8's label, in the same way as
                    // btn1.
                    if (Engine.getInst().getSelect()) {
                        Engine.getInst()
                                .input(
                                        new InputKey(
                                                Keycode.KEYCODE_EDIT_SELECT,
                                                ' ', false, false, false));

                        Resources res = Engine.getInst().getContext()
                                .getResources();
                        btn8.setText(res.getString(R.string.select));
                        btn8.invalidate();
                    }
                }
            });
        }

        if (btn7 != null) {
            btn7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_LEFT, ' ',
                                    false, false, false));
                }
            });
            btn7.setListener(Button.STYLE_LONGPRESS,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Engine.getInst().input(
                                    new InputKey(Keycode.KEYCODE_EDIT_LEFT,
                                            ' ', false, false, false));
                        }
                    });
        }

        if (btn8 != null) {
            btn8.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Resources res = Engine.getInst().getContext()
                            .getResources();
                    // The label is chosen from the state before the toggle: while selecting it
                    // becomes select, otherwise done. The select key sent next then flips the
                    // engine's state to match the label.
                    if (Engine.getInst().getSelect())
                        btn8.setText(res.getString(R.string.select));
                    else
                        btn8.setText(res.getString(R.string.done));

                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_SELECT, ' ',
                                    false, false, false));
                }
            });
        }

        if (btn9 != null) {
            btn9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_RIGHT, ' ', false, false, false));
                }
            });
            btn9.setListener(Button.STYLE_LONGPRESS,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Engine.getInst().input(
                                    new InputKey(Keycode.KEYCODE_EDIT_RIGHT,
                                            ' ', false, false, false));
                        }
                    });
        }

        if (btn10 != null) {
            btn10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_DEL, ' ',
                                    false, false, false));
                    // Delete, and cut below, also end selection mode and reset btn8's label.
                    if (Engine.getInst().getSelect()) {
                        Engine.getInst()
                                .input(
                                        new InputKey(
                                                Keycode.KEYCODE_EDIT_SELECT,
                                                ' ', false, false, false));

                        Resources res = Engine.getInst().getContext()
                                .getResources();
                        btn8.setText(res.getString(R.string.select));
                        btn8.invalidate();
                    }
                }
            });

        }

        if (btn11 != null) {
            btn11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_CUT, ' ', false,
                                    false, false));
                    if (Engine.getInst().getSelect()) {
                        Engine.getInst()
                                .input(
                                        new InputKey(
                                                Keycode.KEYCODE_EDIT_SELECT,
                                                ' ', false, false, false));

                        Resources res = Engine.getInst().getContext()
                                .getResources();
                        btn8.setText(res.getString(R.string.select));
                        btn8.invalidate();
                    }
                }
            });

        }
        if (btn12 != null) {
            btn12.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_HOME, ' ',
                                    false, false, false));
                }
            });
        }

        if (btn13 != null) {
            btn13.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_DOWN,
                                    ' ', false, false, false));
                }
            });
            btn13.setListener(Button.STYLE_LONGPRESS,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Engine.getInst().input(
                                    new InputKey(Keycode.KEYCODE_EDIT_DOWN,
                                            ' ', false, false, false));
                        }
                    });
        }

        if (btn14 != null) {
            btn14.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_EDIT_END, ' ',
                                    false, false, false));
                }
            });
        }

        if (btn15 != null) {
            btn15.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends key 65620 and then returns to the previous surface.
                    Engine.getInst().input(
                            new InputKey(65620,
                                    ' ', false, false, false));
                    Engine.getInst().trySurfaceBack(true);
                }
            });
        }
    }

    /**
     * Same layout steps as the edit surface. The candidate bar of the surface being left is set up
     * again, as the voice results show there. Only the cancel button is wired: it cancels any
     * running voice input and returns to the previous surface.
     */
    private void loadVoiceInputSurface(ISurface surface) throws Exception {
        RelativeLayout app = (RelativeLayout) mWidgetManager.getInputView().findViewById(
                R.id.application);
        View tpView = mWidgetManager.getSurfaceTemplate(surface);
        // The keyboard's candidate bar shows the results; it finds its views while they are shown.
        setupFastCandidateView(Engine.getInst().getCurrentSurface());
        app.removeAllViews();
        RelativeLayout.LayoutParams tpLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, Engine.getInst()
                .getKeyBoardDimensionPixelSize(R.dimen.touchpal_height));
        app.setGravity(Gravity.TOP);
        if (tpView.getParent() != null) {
            ((ViewGroup) tpView.getParent()).removeView(tpView);
        }
        app.addView(tpView, tpLayout);

        android.widget.Button cancel = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.vi_cancel);

        ImageView view1 = (ImageView) mWidgetManager.getInputView().findViewById(R.id.vi_lights);

        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Voice input is cancelled only when the engine has one; the surface returns
                    // to the previous one either way.
                    if (Engine.getInst().getVoiceInput()!=null){
                      Engine.getInst().getVoiceInput().cancel();
                    }
                    Engine.getInst().trySurfaceBack(true);
                }
            });
        }
    }


    @SuppressWarnings("deprecation")
    private void loadKeyboardSurface(XmlPullParser xmlParser, ISurface surface, int animType)
            throws Exception {
        // Advances the parser to the surface start tag. When called from loadSurface the parser is
        // already there, so the loop does nothing.
        while (xmlParser.getEventType() != XmlPullParser.START_TAG
                || !xmlParser.getName().equals(TAG_NAME_SURFACE)) {
            xmlParser.next();
        }

        View oldKeyboardPadView = mWidgetManager.getInputView().findViewById(R.id.KeyboardPad);
        // When a slide is requested, the old pad is detached before the area is cleared, so it
        // survives removeAllViews and can slide out beside the new pad. Its parent and params are
        // kept for animEndTask.
        if (animType != 0 && oldKeyboardPadView != null) {
            mAnimSavedLayout = oldKeyboardPadView.getLayoutParams();
            mAnimSavedView = oldKeyboardPadView;
            mAnimSavedParent = (ViewGroup) oldKeyboardPadView.getParent();
            mAnimSavedParent.removeView(oldKeyboardPadView);
        }
        RelativeLayout app = (RelativeLayout) mWidgetManager.getInputView().findViewById(
                R.id.application);

        app.removeAllViews();
        RelativeLayout.LayoutParams tpLayout;
        int heightId;
        // Full handwriting keyboards use their own taller height, symbol surfaces use another, and
        // every other surface uses the standard keyboard height.
        if (surface.getType() == ISurface.SURFACE_TYPE_KEYBOARD && surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL) {
            heightId = R.dimen.handwrite_touchpal_full_height;
        } else if (surface.getType() == ISurface.SURFACE_TYPE_SYMBOL) {
            heightId = R.dimen.touchpal_symbol_height;
        } else {
            heightId = R.dimen.touchpal_height;
        }
        tpLayout = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, Engine.getInst()
                .getKeyBoardDimensionPixelSize(heightId));
        app.setGravity(Gravity.TOP);
        // The view comes from the layout cache, or is built from the XML on a miss.
        View tpView = getViewFromSurface(xmlParser, surface);

        // remove the view from the previous parent if necessary
        if (tpView.getParent() != null) {
            ((ViewGroup) tpView.getParent()).removeView(tpView);
        }
        app.addView(tpView, tpLayout);

        // Must run after the view is attached, because it looks up keys such as Enter, Shutdown
        // and LanguageOption in the input view.
        setupFastCandidateView(surface);

        setupBihuaFilterView();

        // the keyboard should be post process for symbol/handwrite
        if (surface.getType() == ISurface.SURFACE_TYPE_SYMBOL) {
            setupSymbolView(surface);

            // The symbol page goes back to its first section each time it loads.
            ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(R.id.SymbolScroll);
            if (view != null)
                view.scrollTo(0, 0);

            ((TouchPalIME)Engine.getInst().getInputMethodService()).setCandidatesViewShown(true);
        } else if (surface.getType() == ISurface.SURFACE_TYPE_NUMKEYBOARD) {
            ((TouchPalIME)Engine.getInst().getInputMethodService()).setCandidatesViewShown(true);
        } else if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL || surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_HALF) {
            // Handwriting subtypes are set up after the fast candidate widget exists, because
            // setupHandWriteView hands mFastCandidateWidget to the drawing view.
            setupHandWriteView(surface);
        }

        // 将老的surface以动画形式从左边或者右边滑出
        View newKeyboardPadView = mWidgetManager.getInputView().findViewById(R.id.KeyboardPad);
        // Both pads must exist. The old pad is added beside the new one with the new pad's layout
        // params, and each runs its half of the animation pair; for example, animType 2 plays
        // right_in on the new pad and left_out on the old one.
        if (animType != 0 && newKeyboardPadView != null && oldKeyboardPadView != null) {
            ((ViewGroup) newKeyboardPadView.getParent()).addView(oldKeyboardPadView,
                    newKeyboardPadView.getLayoutParams());
            animaCount = 2;
            newKeyboardPadView.startAnimation(mAnimations[animType - 1][0]);
            oldKeyboardPadView.startAnimation(mAnimations[animType - 1][1]);
            // The end task is run for each finished animation. After the second run animaCount is
            // 0, and animEndTask puts the old pad back.
            animPauseInput.setEndTask(new Runnable() {
                @Override
                public void run() {
                    animaCount--;
                    animEndTask();
                }
            });
        }
    }

    /**
     * Acts only when no animation is left. The old pad leaves the parent it slid in and returns to
     * its former parent with its former layout params, so any cached layout it came from stays
     * whole; then input is resumed. With no slide in progress, mAnimSavedView is null and only
     * input is resumed.
     */
    private void animEndTask() {
        if (animaCount == 0) {
            if (mAnimSavedView != null) {
                ((ViewGroup) mAnimSavedView.getParent()).removeView(mAnimSavedView);
                mAnimSavedParent.addView(mAnimSavedView, mAnimSavedLayout);
            }
            mAnimSavedParent = null;
            mAnimSavedView = null;
            mAnimSavedLayout = null;
            Engine.getInst().resumeInput();
        }
    }

    /**
     * Finds or creates the handwriting view, links it to the fast candidate widget, and wires the
     * mode, menu, backspace, space and symbol keys. For full-screen handwriting it moves the view
     * into a popup that passes touches outside the writing area on to the keyboard.
     */
    private void setupHandWriteView(ISurface surface) {
        mWidgetManager = Engine.getInst().getWidgetManager();
        IHandWriteView hwv = null;

        // A boolean resource chooses HandWriteViewHW over HandWriteView. In both cases a view
        // already in the layout is reused, and a new one is created only when none is found.
        if (Engine.getInst().getResources().getBoolean(R.bool.BUILD_FOR_HANWANG)) {
            if (mWidgetManager.getInputView().findViewById(R.id.DrawSurfaceView01) != null)
                hwv = (IHandWriteView) mWidgetManager.getInputView().findViewById(R.id.DrawSurfaceView01);
            else
                hwv = new HandWriteViewHW(mWidgetManager.getInputView().getContext());
        }  else {
            if (mWidgetManager.getInputView().findViewById(R.id.DrawSurfaceView01) != null)
                hwv = (IHandWriteView) mWidgetManager.getInputView().findViewById(
                        R.id.DrawSurfaceView01);
            else
                hwv = new HandWriteView(mWidgetManager.getInputView().getContext());
        }

        if (hwv != null) {
            hwv.clear();
            // This cast needs the fast candidate widget to be a FastHandWriteCandidateWidget;
            // setupFastCandidateView stores one only for handwriting subtypes.
            hwv.setFastHandWriteCandidateWidget((FastHandWriteCandidateWidget) mFastCandidateWidget);
            final android.widget.Button btn1 = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.KeyboardKey01);

            final IHandWriteView view1 = hwv;
            final android.widget.Button btn2 = (android.widget.Button) mWidgetManager.getInputView()
                    .findViewById(R.id.KeyboardKey02);
            final android.widget.Button btn3 = (android.widget.Button) mWidgetManager.getInputView()
                    .findViewById(R.id.KeyboardKey03);
            android.widget.Button btnBackSpace = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.BackSpace);
            android.widget.Button btnSpace = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.Space);

            android.widget.Button btnSymbol = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.Symbol);

            if (btnSymbol != null) {
                btnSymbol.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the symbol surface on its first page, drops the handwritten text
                        // and pending input, and hides the candidate bar.
                        SettingsManager.getInstance().setSymbolPage(0);
                        Engine.getInst().show(2);
                        Engine.getInst().setHandWriteText(null);
                        Engine.getInst().clearAllInput();
                        ((TouchPalIME) Engine.getInst().getContext())
                                .setCandidatesViewShown(false);
                    }
                });

                if (btnSymbol instanceof Button) {
                    ((Button) btnSymbol).setListener(Button.STYLE_LONGPRESS,
                            new Button.OnLongPressListener() {
                                public void onClick(View v) {
                                }

                                public boolean onLongPress(View v) {
                                    Engine.getInst().show(2);
                                    SettingsManager.getInstance().setSymbolPage(0);
                                    ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(R.id.SymbolScroll);
                                    if (view != null) {
                                        // A scroll only takes effect once the ScrollView has a
                                        // height. Before layout the scroll is posted instead, and
                                        // the view is found again when the runnable runs. With a
                                        // 40 px button height the page scrolls to 360 px.
                                        if (view.getHeight() > 0) {
                                            int offset = Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.button_height)
                                                    * SymbolFaceRowNum;
                                            view.scrollTo(0, offset);
                                        } else {
                                            view.post(new Runnable() {
                                                public void run() {
                                                    ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(R.id.SymbolScroll);
                                                    if (view != null) {
                                                        int offset = Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.button_height)
                                                                * SymbolFaceRowNum;
                                                        view.scrollTo(0, offset);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    Engine.getInst().setHandWriteText(null);
                                    Engine.getInst().clearAllInput();
                                    ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(false);
                                    return true;
                                }
                            });
                }
            }

            if (btn1 != null) {
                // btn1 and btn2 act as a two-way switch between recognition types 5 and 1, and the
                // button matching the current type starts pressed.
                if (Engine.getInst().getHandWriteRecogType() == 5)
                    btn1.setPressed(true);
                btn1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        btn1.setPressed(true);
                        btn2.setPressed(false);
                        view1.changeRecogType(5);
                    }
                });
                // Gaining focus selects the same mode as a tap. The change is posted to the input
                // view's queue, so it runs after the focus event has been handled.
                btn1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            mWidgetManager.getInputView().post(new Runnable() {
                                @Override
                                public void run() {
                                    btn1.setPressed(true);
                                    btn2.setPressed(false);
                                    view1.changeRecogType(5);
                                }
                            });
                        }
                    }
                });
            }

            if (btn2 != null) {
                if (Engine.getInst().getHandWriteRecogType() == 1)
                    btn2.setPressed(true);
                btn2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        btn2.setPressed(true);
                        btn1.setPressed(false);
                        view1.changeRecogType(1);
                    }
                });
                btn2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean hasFocus) {
                        if (hasFocus) {
                            mWidgetManager.getInputView().post(new Runnable() {
                                @Override
                                public void run() {
                                    btn2.setPressed(true);
                                    btn1.setPressed(false);
                                    view1.changeRecogType(1);
                                }
                            });
                        }
                    }
                });
            }

            if (btn3 != null) {
                // The third key opens the editor menu through the handler factory.
                btn3.setOnClickListener(Engine.getInst().getHandlerFactory()
                        .createMenuEditorHandler());
            }

            if (btnBackSpace != null) {
                btnBackSpace.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Sends key 67 to the client and clears pending input; on a custom Button,
                        // a slide left does the same.
                        Engine.getInst().toClientKeyClick(67);
                        Engine.getInst().clearAllInput();
                    }
                });
                if (btnBackSpace instanceof Button) {
                    ((Button) btnBackSpace).setListener(Button.STYLE_SLIDELEFT,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    Engine.getInst().toClientKeyClick(67);
                                    Engine.getInst().clearAllInput();
                                }
                            });
                }
            }

            if (btnSpace != null) {
                btnSpace.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Engine.getInst()
                                .input(
                                        new InputKey(Keycode.KEYCODE_SPACE, '\0',
                                                false, false, false));
                    }
                });
            }

            // For full-screen handwriting, the view is sized to the full handwriting dimensions,
            // given a background, and placed in a touchable popup that has no background drawable
            // of its own.
            if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL && hwv != null)
            {
                try {
                    ((View)hwv).setLayoutParams(new LinearLayout.LayoutParams(
                            Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_view_full_width),
                            Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_view_full_height)));
                    ((View)hwv).setBackgroundResource(R.drawable.hw_back);

                    mHwPopWin = new PopupWindow(mWidgetManager.getInputView().getContext());
                    mHwPopWin.setBackgroundDrawable(null);
                    mHwPopWin.setContentView((View)hwv);
                    mHwPopWin.setWidth(Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_view_full_width));
                    mHwPopWin.setHeight(Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_view_full_height));
                    mHwPopWin.setTouchable(true);

                    final IHandWriteView view2 = hwv;

                    ((View)hwv).setOnTouchListener(new View.OnTouchListener() {
                        private MotionEvent mEvent = null;
                        private MotionEvent mEvent2 = null;
                        // Popup height, read once when the listener is created; together with the
                        // keyboard height it maps popup coordinates into input view coordinates.
                        private float screen_height = Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_view_full_height);

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Each gesture starts unconsumed. Once a gesture has been passed to
                            // the keyboard it stays marked as consumed until the next down event.
                            if (event.getAction() == MotionEvent.ACTION_DOWN)
                                view2.setConsume(false);
                            WidgetManager wm = Engine.getInst().getWidgetManager();
                            View mFrame = wm.getFastCandidateFrame();
                            float candidate_height = mFrame != null ? mFrame.getLayoutParams().height :
                                    Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.handwrite_fast_candidate_height);
                            float touchpal_height = Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.handwrite_touchpal_full_height);
                            // mEvent shifts y up by the part of the popup above the keyboard, and
                            // mEvent2 by the part above the candidate bar. Example: with a popup
                            // of 800 px, a keyboard of 300 px and a bar of 60 px, a touch at y 470
                            // becomes -30 in mEvent and 30 in mEvent2, so it falls on the
                            // candidate bar.
                            mEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                    event.getX(), event.getY() - (screen_height - touchpal_height), event.getMetaState());
                            mEvent2 = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(),
                                    event.getX(), event.getY() - (screen_height - touchpal_height - candidate_height), event.getMetaState());

                            // A touch above the candidate bar, or above the keyboard while the
                            // candidate bar is hidden, belongs to the writing area and is left to
                            // the handwriting view by returning false. An up event there while the
                            // view is not working is swallowed instead.
                            if (!view2.getConsume() && ((mEvent2.getY() < 0) || (!((TouchPalIME) Engine.getInst().getContext()).isCandidatesViewShown() && mEvent.getY() < 0))) {
                                if (!view2.getWorkingStatus() && event.getAction() == MotionEvent.ACTION_UP)
                                    return true;
                                else
                                    return false;
                            } else if (view2.getWorkingStatus() && !view2.getConsume()) {
                                // While a stroke is in progress, the view keeps receiving events
                                // even if they stray over the keyboard.
                                return false;
                            } else {
                                // Otherwise the shifted copies go to the input view and, when
                                // there is a candidate bar, to the bar's root view, and the
                                // gesture is marked consumed.
                                mWidgetManager.getInputView().dispatchTouchEvent(mEvent);
                                if (candidate_height > 0)
                                    mWidgetManager.getFastCandidateFrame().getRootView().dispatchTouchEvent(mEvent2);
                                view2.setConsume(true);
                                return true;
                            }
                        }
                    });

                    // The popup is shown after the pending layout pass, and only if the current
                    // surface is still a keyboard in the handwriting language. Any failure drops
                    // the popup and switches to the next language, just as the outer catch does.
                    mWidgetManager.getInputView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (Engine.getInst().getCurrentSurface() != null &&
                                    Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_KEYBOARD &&
                                    Engine.getInst().getLanguage() != null &&
                                    Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_HANDWRITE) {
                                    setHandWriteWindowVisibility(true);
                                }
                            } catch (Exception e) {
                                Log.w("HandWriteView", e.getMessage());
                                mHwPopWin = null;
                                Engine.getInst().nextSoftKeyboardLanguage();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w("HandWriteView", e.getMessage());
                    mHwPopWin = null;
                    Engine.getInst().nextSoftKeyboardLanguage();
                }
            }
        } else {
            Log.e("Driver", "Not find HandWriteView");
        }
    }

    /**
     * Looks up the surface in the active cache by surface and current keyboard size. A hit is
     * moved to the end, so entries stay ordered from least to most recently used. On a miss, the
     * template is fetched, default keys are wired, each key tag up to the closing surface tag is
     * applied, and the result is cached; only a miss advances the parser.
     */
    private View getViewFromSurface(XmlPullParser xmlParser, ISurface surface) throws Exception {
        TLog.v(TLog.TYPE_UI | TLog.TYPE_DRIVER, "Driver", "getViewFromSurface()");
        View tpView = null;
        LinkedList<Object[]> cachedLayout;

        // While the wizard runs, its layouts go to a separate cache.
        if (WizardManager.getInst() != null && WizardManager.getInst().isActive())
        {
            cachedLayout = mWizardCachedLayout;
        } else {
            cachedLayout = mCachedLayout;
        }
        for (Iterator<Object[]> iterator = cachedLayout.iterator(); iterator.hasNext(); ) {
            Object[] obj = iterator.next();
            // The size is stored as an Integer, so equals compares it by value with the autoboxed
            // current size.
            if (((ISurface) obj[0]).equals(surface)
                    && obj[2].equals(SettingsManager.getInstance().getKeyboardSize())) {
                tpView = (View) obj[1];
                iterator.remove();
                if (tpView != null && tpView.findViewById(R.id.KeyboardPad) == null) {
                    // If the cachedView is not combined from some background
                    // layout, regenerate it
                    tpView = null;
                } else {
                    // Adding the entry back at the end marks it as most recently used; an entry
                    // without a KeyboardPad stays removed.
                    cachedLayout.addLast(obj);
                }
                TLog.d(
                        TLog.TYPE_UI | TLog.TYPE_DRIVER,
                        "Driver",
                        String.format("getViewFromSurface(), cached view: %s",
                                String.valueOf(tpView)));
                break;
            }
        }
        if (tpView == null) {
            TLog.d(TLog.TYPE_UI | TLog.TYPE_DRIVER, "Driver", "getViewFromSurface: not cached");

            tpView = mWidgetManager.getSurfaceTemplate(surface);
            setupDefaultBehavior(tpView);
            int tag;
            while (true) {
                tag = xmlParser.next();
                if (tag == XmlPullParser.START_TAG) {
                    if (xmlParser.getName().equals(TAG_NAME_KEY)) {
                        loadKey(xmlParser, surface, tpView);
                    }
                }

                if (tag == XmlPullParser.END_TAG) {
                    if (xmlParser.getName().equals(TAG_NAME_SURFACE))
                        break;
                }
            }

            // evict the oldest layout, keeping up to two symbol layouts of the current size
            if (cachedLayout.size() >= CachedLayoutLength) {
                int i = 1;
                // Example with a full cache [S1, S2, K1, K2] of the current size, where S are
                // symbol layouts: S1 and S2 move to the end, then K1 is removed and not added
                // back, leaving [K2, S1, S2]. With [S1, S2, S3, K], the counter stops the loop at
                // S3, which is dropped. The entry that ends the loop is always discarded.
                for (Object[] obj = cachedLayout.removeFirst(); ((ISurface) obj[0]).getType() == ISurface.SURFACE_TYPE_SYMBOL
                        && obj[2].equals(SettingsManager.getInstance().getKeyboardSize())
                        && i < 3; obj = cachedLayout.removeFirst(), i++) {
                    cachedLayout.addLast(obj);
                }
            }

            // The new entry goes at the end and stores the keyboard size in effect now, so a later
            // change of size misses the cache.
            cachedLayout.addLast(new Object[] {
                    surface, tpView, new Integer(SettingsManager.getInstance().getKeyboardSize())
            });

        } else {
            // A reused cached view may still show keys as pressed.
            clearPressedStatus(tpView);
        }

        return tpView;
    }

    /**
     * Walks the whole view tree; only leaf views that are platform Buttons get their background
     * state cleared.
     */
    private void clearPressedStatus(View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                clearPressedStatus(vg.getChildAt(i));
            }
        } else {
            if (v instanceof android.widget.Button) {
                // Don't change Button's state, otherwise it doesn't response to
                // pressing.
                v.getBackground().setState(new int[0]);
            }
        }
    }

    /**
     * Wires the symbol surface's lock toggle and its three section buttons; the section buttons
     * scroll the symbol page to fixed row offsets.
     */
    private void setupSymbolView(ISurface surface) {
        View v = mWidgetManager.getInputView().findViewById(R.id.PicLock);
        if (v != null) {
            // Views that are not the custom Button get touch feedback from the handler factory
            // instead; the same rule applies to the other keys wired below.
            if (!(v instanceof Button))
                setKeyFeedback(v);
            ((android.widget.Button) v).getBackground().setState(
                    new int[] {
                        SettingsManager.getInstance().isLockSurface() ? R.attr.state_locked : 0
                    });
            ((android.widget.Button) v).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsManager sm = SettingsManager.getInstance();
                    // The lock setting flips at once, but the background is redrawn 200 ms later
                    // from the view found again by id, which still works if the surface was
                    // rebuilt in the meantime.
                    sm.setLockSurface(!sm.isLockSurface());
                    v.postDelayed(new Runnable() {
                        public void run() {
                            View v = mWidgetManager.getInputView().findViewById(
                                    R.id.PicLock);
                            SettingsManager sm = SettingsManager.getInstance();

                            if (v != null) {
                                v.getBackground().setState(
                                        new int[] {
                                            sm.isLockSurface() ? R.attr.state_locked : 0
                                        });
                                v.invalidate();
                            }
                        }
                    }, 200);
                }
            });
        }

        v = mWidgetManager.getInputView().findViewById(R.id.SymbolClassNum);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(
                            R.id.SymbolScroll);
                    view.scrollTo(0, 0);
                }
            });
        }
        v = mWidgetManager.getInputView().findViewById(R.id.SymbolClassEmo);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(
                            R.id.SymbolScroll);
                    int offset = Engine.getInst().getKeyBoardDimensionPixelSize(
                            R.dimen.sym_button_height)
                            * SymbolFaceRowNum;

                    view.scrollTo(0, offset);
                }
            });
        }
        v = mWidgetManager.getInputView().findViewById(R.id.SymbolClassOther);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(
                            R.id.SymbolScroll);
                    int offset = 0;
                    // Non-western languages scroll past 13 rows. Western languages, or a symbol
                    // page opened from the number keyboard, scroll past 12. At 40 px per row that
                    // is 520 px or 480 px.
                    if ((Engine.getInst().getLanguage().getCategory() != Language.CATEGORY_WESTERN)
                            && Engine.getInst().getPreviousSurface().getType() != ISurface.SURFACE_TYPE_NUMKEYBOARD) {
                        offset = Engine.getInst().getKeyBoardDimensionPixelSize(
                                R.dimen.sym_button_height)
                                * ChsSymbolOtherRowNum;
                    } else {
                        offset = Engine.getInst().getKeyBoardDimensionPixelSize(
                                R.dimen.sym_button_height)
                                * EngSymbolOtherRowNum;
                    }
                    view.scrollTo(0, offset);
                }
            });
        }
    }

    /**
     * Reads the window again from the widget manager on each call. For the pinyin language it is
     * created if missing and then shown; for every other language an existing window is hidden.
     */
    private void setupBihuaFilterView() {
        mBihuaFilterWindow = mWidgetManager.getBihuaFilterWindow();
        if (Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_PINYIN) {
            if (mBihuaFilterWindow != null)
                mBihuaFilterWindow.hide();
        } else {
            if (mBihuaFilterWindow == null) {
                mWidgetManager.createBihuaFilterWindow();
                mBihuaFilterWindow = mWidgetManager.getBihuaFilterWindow();
            }
            mBihuaFilterWindow.show();
        }
    }

    /**
     * Gives the standard keys of a surface template their handlers. Each key is looked up by id
     * and skipped when the template lacks it, so one method serves every kind of surface.
     */
    private void setupDefaultBehavior(View surfaceRootView) {
        View.OnClickListener showKeyBoardHandle = new View.OnClickListener() {
            public void onClick(View v) {
                Engine.getInst().trySurfaceBack(true);
            }
        };

        View v = surfaceRootView.findViewById(R.id.Back);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(showKeyBoardHandle);
        }

        // Click and long press both delete through BackspaceHandler; sliding left on a custom
        // Button sends a batch delete instead.
        v = surfaceRootView.findViewById(R.id.BackSpace);
        if (v != null) {
            v.setOnClickListener(new BackspaceHandler());
            if (v instanceof Button) {
                ((Button) v).setListener(Button.STYLE_LONGPRESS, new BackspaceHandler());
                ((Button) v).setListener(Button.STYLE_SLIDELEFT,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Engine.getInst()
                                        .input(
                                                new InputKey(Keycode.KEYCODE_BATCH_DEL,
                                                        '\0', false, false, false));
                            }
                        });
            } else {
                setKeyFeedback(v);
            }
        }

        v = surfaceRootView.findViewById(R.id.Symbol);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tells the client about the symbol key before the symbol surface opens on its
                    // first page.
                    Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_ENTER_SYMBOL);
                    SettingsManager.getInstance().setSymbolPage(0);
                    Engine.getInst().show(2);
                }
            });

            if (v instanceof Button) {
                ((Button) v).setListener(Button.STYLE_LONGPRESS, new Button.OnLongPressListener() {
                    public void onClick(View v) {
                    }

                    // Long press opens the symbols already scrolled to the emoticon section
                    // (sym_button_height times SymbolFaceRowNum). If the ScrollView has no height
                    // yet, the scroll is posted until after layout; the empty onClick means a long
                    // press triggers nothing else.
                    public boolean onLongPress(View v) {
                        Engine.getInst().show(2);
                        SettingsManager.getInstance().setSymbolPage(0);
                        ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(
                                R.id.SymbolScroll);
                        if (view != null) {
                            if (view.getHeight() > 0) {
                                int offset = Engine.getInst().getKeyBoardDimensionPixelSize(
                                        R.dimen.sym_button_height)
                                        * SymbolFaceRowNum;

                                view.scrollTo(0, offset);
                            } else {
                                view.post(new Runnable() {
                                    public void run() {
                                        ScrollView view = (ScrollView) mWidgetManager.getInputView().findViewById(R.id.SymbolScroll);
                                        if (view != null) {
                                            int offset = Engine.getInst().getKeyBoardDimensionPixelSize(R.dimen.sym_button_height)
                                                    * SymbolFaceRowNum;
                                            view.scrollTo(0, offset);
                                        }
                                    }
                                });
                            }
                        }
                        return true;
                    }
                });
            }
        }

        v = surfaceRootView.findViewById(R.id.Comma);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
        }

        v = surfaceRootView.findViewById(R.id.PreciseKeyboard);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Switching to the precise keyboard is ignored while input is pending;
                    // otherwise shift state, completion and pending input are cleared first.
                    if (!Engine.getInst().getInputContext().hasInput()) {
                        Engine.getInst().clearShiftState();
                        Engine.getInst().processCompletion(null);
                        Engine.getInst().clearAllInput();
                        Engine.getInst().show(13);
                    }
                }
            });
        }

        v = surfaceRootView.findViewById(R.id.BackToKeyboard);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the precise key, this switch back is not blocked by pending input.
                    Engine.getInst().clearShiftState();
                    Engine.getInst().processCompletion(null);
                    Engine.getInst().show(1);
                }
            });
        }

        v = surfaceRootView.findViewById(R.id.LanguageOption);
        if (v != null) {
            if(mSelLang == null) {
                mSelLang = mWidgetManager.getChangeLanguage();
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when nothing is being composed and the current editor's package is
                    // not the tutorial wizard package named here.
                    if (!Engine.getInst().getInputContext().hasInput()
                            && !((TouchPalIME) Engine.getInst().getContext()).getCurrentInputEditorInfo().packageName.equalsIgnoreCase("com.daltedex.smartinput.tutorial.wizard")) {
                        int count;

                        ArrayList<Language> languages = Engine.getInst().getLanguages();
                        count = 0;
                        for (int i = 0; i < languages.size(); i++) {
                            if (SettingsManager.getInstance().isUsingLanguage(languages.get(i).getId(), Engine.getInst().getContext().getResources()))
                                count++;
                        }
                        // A successful switch saves the new language, shows surface 1, and shows
                        // the candidate bar unless the new language is handwriting. If the switch
                        // fails, a custom Button's listener stored under index 2 is called as a
                        // long-press listener.
                        if (Engine.getInst().nextSoftKeyboardLanguage()) {
                            SettingsManager.getInstance().setLoadLanguage(Engine.getInst().getLanguage().getId());
                            Engine.getInst().show(1);
                            if (Engine.getInst().getLanguage().getType() != Language.TYPE_CHS_HANDWRITE)
                                ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
                        } else if (v instanceof Button) {
                            Button button = (Button) v;
                            Button.OnLongPressListener longPressListener = (Button.OnLongPressListener) button.getListener(2);
                            longPressListener.onLongPress(v);
                        }
                    }
                }
            });

            if (v instanceof Button) {
                ((Button) v).setListener(Button.STYLE_LONGPRESS, new Button.OnLongPressListener() {
                    public void onClick(View v) {
                    }

                    public boolean onLongPress(View v) {
                        // Opens the language picker only when nothing is being composed; it always
                        // reports the long press as handled.
                        if (!Engine.getInst().getInputContext().hasInput())
                            mSelLang.show(mWidgetManager.getInputView());
                        return true;
                    }
                });
            }
        }

        v = surfaceRootView.findViewById(R.id.CapsLock);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            // Caps lock sends a single shift key through ActionHandler.
            v.setOnClickListener(new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_SHIFT, '\0', false, false,
                                    false));
                }
            });
        }

        v = surfaceRootView.findViewById(R.id.Seperator);
        if (v != null) {
            v.setOnClickListener(new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    // Sends key 57345 with an apostrophe as its character.
                    Engine.getInst().input(
                            new InputKey(57345, '\'', false,
                                    false, false));
                }
            });
        }

        v = surfaceRootView.findViewById(R.id.PicPredictive);
        if (v != null && Engine.getInst().getLanguage() != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            // Only western languages get the predictive toggle handler. On other languages the key
            // just restyles itself when focus changes.
            if (Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
                v.setOnClickListener(Engine.getInst().getHandlerFactory().createPredictiveHandler());
            }

            v.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    mWidgetManager.getInputView().post(new Runnable() {
                        public void run() {
                            // Mode 1 (the predict state) applies while the engine is initialized
                            // and not in precise settings mode; otherwise mode 2 clears the state.
                            updatePredictiveMode((Engine.isInitialized() && !Engine.getInst()
                                    .isSettingsPreciseMode()) ? 1
                                    : 2);
                        }
                    });
                }
            });
        }

        v = surfaceRootView.findViewById(R.id.Enter);
        if (v != null) {
            // A custom Button also gets its label and background level from the current editor's
            // action.
            if (!(v instanceof Button))
                setKeyFeedback(v);
            else
                setupEnterKey((Button) v);

            v.setOnClickListener(new EnterHandler(Engine.getInst()));
        }

        v = surfaceRootView.findViewById(R.id.Space);
        if (v != null) {
            // On a custom Button, a click sends the space key code and a long press inputs a
            // literal space character.
            if (v instanceof Button) {
                ((Button) v).setListener(Button.STYLE_CLICK,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Engine.getInst().input(
                                        new InputKey(Keycode.KEYCODE_SPACE,
                                                '\0', false, false, false));
                            }
                        });
                ((Button) v).setListener(Button.STYLE_LONGPRESS,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                Engine.getInst().input(
                                        new InputKey(' ', ' ', false, false, true));
                            }
                        });
                // Double tap adds a full stop only with auto-punctuation on and a western
                // language; otherwise any double-tap listener is cleared.
                if (SettingsManager.getInstance().isAutoPunctuate()
                        && Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN) {
                    ((Button) v).setListener(Button.STYLE_DOUBLECLICK,
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    InputConnection ic = ((TouchPalIME) Engine.getInst().getContext())
                                            .getCurrentInputConnection();
                                    if (ic == null) {
                                        return;
                                    }
                                    // Reads up to two characters before the cursor, and charAt(0)
                                    // is the one before the last. Example: text "word " gives "d
                                    // ", so the space is deleted and "." and " " are typed,
                                    // leaving "word. ". After a symbol, in precise mode, or off
                                    // the keyboard surface, a plain space is typed instead.
                                    CharSequence s = ic.getTextBeforeCursor(2, 0);
                                    if (s != null
                                            && s.length() > 0
                                            && (Keycode.isAlphabet(s.charAt(0)) || Character
                                            .isDigit(s.charAt(0)))
                                            && !Engine.getInst().isPreciseMode()
                                            && Engine.getInst().getCurrentSurface() != null
                                            && Engine.getInst().getCurrentSurface().getType() == ISurface.SURFACE_TYPE_KEYBOARD) {
                                        // The delete and both inputs are grouped into one batch
                                        // edit, so the editor sees them as a single change.
                                        ic.beginBatchEdit();
                                        Engine.getInst().input(
                                                new InputKey(Keycode.KEYCODE_DEL, '\0', false,
                                                        false, false));
                                        Engine.getInst().input(
                                                new InputKey('.', '.', false, false, true));
                                        Engine.getInst().input(
                                                new InputKey(' ', ' ', false, false, true));
                                        ic.endBatchEdit();
                                    }
                                    else
                                        Engine.getInst().input(
                                                new InputKey(' ', ' ', false, false, true));
                                }
                            });
                } else {
                    ((Button) v).setListener(Button.STYLE_DOUBLECLICK, null);
                }
            } else {
                setKeyFeedback(v);
            }
        }

        v = surfaceRootView.findViewById(R.id.HWFullClose);
        if (v != null) {
            if (!(v instanceof Button))
                setKeyFeedback(v);
            v.setOnClickListener(new View.OnClickListener() {
                // Closes the input method window.
                public void onClick(View v) {
                    ((TouchPalIME) Engine.getInst().getContext()).requestHideSelf(0);
                }
            });
        }
    }

    /**
     * Labels and styles the Enter key from the current editor's imeOptions; nothing changes when
     * there is no editor info.
     */
    private void setupEnterKey(Button v) {
        TouchPalIME ime = ((TouchPalIME) Engine.getInst().getContext());
        EditorInfo info = ime.getCurrentInputEditorInfo();
        if (info != null) {
            // action bits plus the no-enter-action flag
            int actionId = info.imeOptions & 0x400000ff;
            // Because the flag bit stays in actionId, an editor that sets it matches none of these
            // cases and gets a blank label with background level 1. The five listed actions get
            // their platform label and level 2.
            switch (actionId) {
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_SEARCH:
            case EditorInfo.IME_ACTION_SEND:
            case EditorInfo.IME_ACTION_DONE:
                v.setText(ime.getTextForImeAction(actionId));
                v.getBackground().setLevel(2);
                break;

            default:
                v.setText("");
                v.getBackground().setLevel(1);
            }

            // set different text size based on label length and text
            if ((v.getText().length() >= 1 && v.getText().length() <= 3 && !ContactNameIndexer
                    .isChineseChar(v.getText().charAt(0)))
                    || (v.getText().length() >= 1 && v.getText().length() <= 2 && ContactNameIndexer
                    .isChineseChar(v.getText().charAt(0)))) {
                // Example: "Go" or "Done" get the large size and "Search" the small one; two
                // Chinese characters get large, three get small. An empty label fails both tests
                // and gets small.
                v.setTextSize(Engine.getInst().getContext().getResources()
                        .getDimension(R.dimen.key_enter_action_text_large_size));
            } else {
                v.setTextSize(Engine.getInst().getContext().getResources()
                        .getDimension(R.dimen.key_enter_action_text_small_size));
            }
        }
    }

    /**
     * Resolves the key's id attribute to a view id. A key without one is skipped, and its child
     * tags are left for the caller's loop; a key whose view is not in the template is skipped
     * after one nextTag.
     */
    private void loadKey(XmlPullParser xmlParser, ISurface surface, View surfaceView)
            throws Exception {
        int keyid = XmlUtility.getAttributeResourceValue(xmlParser, null, ATTR_NAME_KEY_ID, 0,
                Engine.getInst().getContext().getResources());
        if (keyid == 0)
            return;

        View keyButton = surfaceView.findViewById(keyid);
        if (keyButton != null) {
            setupKeyButton(keyButton, xmlParser, surface);
        }
        xmlParser.nextTag();
    }

    /**
     * Reads a key element's optional display block and then its action block, expecting the parser
     * to land on the next start tag after each. Keys named in the XML are made visible, so
     * templates can hide keys a surface does not use.
     */
    private void setupKeyButton(View keyButton, XmlPullParser xmlParser, ISurface surface)
            throws Exception {
        keyButton.setVisibility(View.VISIBLE);

        // Skips ahead to the key's first child element.
        while (xmlParser.nextTag() != XmlPullParser.START_TAG) {
        }
        KeyInfo keyInfo = null;

        SettingsManager sm = SettingsManager.getInstance();
        if (xmlParser.getName().equals("display")) {
            keyInfo = new KeyInfo();
            while (true) {
                int tag = xmlParser.nextTag();
                if (tag == XmlPullParser.END_TAG
                        && xmlParser.getName().equals("display")) {
                    // After the closing display tag, the parser moves to the next start tag,
                    // normally the action block.
                    while (xmlParser.nextTag() != XmlPullParser.START_TAG) {
                    }
                    break;
                } else if (tag != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = xmlParser.getName();
                if (name.equals("main_char")) {
                    String text = xmlParser.getAttributeValue(null, "value");
                    keyInfo.displayMainChar = text;
                    if (keyButton instanceof Button) {
                        ((Button) keyButton).setMainText(text);
                    } else if (keyButton instanceof android.widget.Button) {
                        ((android.widget.Button) keyButton).setText(text);
                    }
                    // The first character of the value becomes the key's main char, while the
                    // whole value is still shown as the label.
                    keyInfo.mainChar = text.charAt(0);
                    String textSize = xmlParser.getAttributeValue(null, "textSize");
                    if (textSize != null) {
                        // textSize names a dimension resource in the app package; its pixel size
                        // is applied only to platform buttons.
                        float size = Engine.getInst().getContext().getResources()
                                .getDimension(Engine.getInst().getContext().getResources()
                                        .getIdentifier("com.daltedex.smartinput:" + textSize, null, null));
                        if (keyButton instanceof android.widget.Button) {
                            ((android.widget.Button) keyButton).setTextSize(size);
                        }
                    }
                } else if (name.equals("alt_char")) {
                    String text = xmlParser.getAttributeValue(null, "value");

                    // Alt text is drawn only in advanced mode, but altChar is always recorded for
                    // the default slide-down, the long press and the stroke hint.
                    if ((keyButton instanceof Button) && sm.isAdvancedMode()) {
                        ((Button) keyButton).setAltText(text);
                    }
                    keyInfo.altChar = text.charAt(0);
                } else if (name.equals("left_char")) {
                    String text = xmlParser.getAttributeValue(null, "value");
                    if (keyButton instanceof Button) {
                        ((Button) keyButton).setLeftText(text);
                    }
                    continue;
                } else if (name.equals("right_char")) {
                    String text = xmlParser.getAttributeValue(null, "value");

                    if (keyButton instanceof Button) {
                        ((Button) keyButton).setRightText(text);
                    }
                }
            }
        }
        // Each child of the action block is an event name whose children are handler tags. The
        // first handler is built directly; any further handler tag turns it into a
        // ListActionHandler that keeps the first handler and adds the rest in order.
        if (xmlParser.getName().equals(TAG_NAME_ACTION)) {
            while (true) {
                if (xmlParser.nextTag() == XmlPullParser.END_TAG
                        && xmlParser.getName().equals(TAG_NAME_ACTION))
                    break;

                if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                    String actionName = xmlParser.getName();
                    xmlParser.nextTag();
                    View.OnClickListener ah = buildActionHandler(xmlParser, keyInfo);

                    // Runs until the event's own end tag; each start tag met on the way adds one
                    // more handler to the list.
                    for (; xmlParser.getEventType() != XmlPullParser.END_TAG
                            || !xmlParser.getName().equals(actionName);) {
                        if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
                            if (!(ah instanceof ListActionHandler)) {
                                ListActionHandler lah = new ListActionHandler();
                                if (keyInfo != null)
                                    lah.setPreviewText(keyInfo.displayMainChar);
                                lah.addAction(ah);//if there are many children insert the previous one
                                ah = lah;
                            }
                            ((ListActionHandler) ah).addAction(buildActionHandler(xmlParser, keyInfo));
                        }
                        xmlParser.nextTag();
                    }
                    if (actionName.equals(TAG_NAME_CLICK)) {
                        if (ah != null) {
                            if (ah instanceof InputHandler && keyInfo != null && keyInfo.displayMainChar != null)
                                ((InputHandler) ah).setPreviewText(keyInfo.displayMainChar);
                            keyButton.setOnClickListener(ah);
                            // The stroke hint is attached only to custom Buttons that have a main
                            // char, an alt char and a non-zero code, and only while both stroke
                            // filter settings are on.
                            if ((keyButton instanceof Button) && keyInfo != null
                                    && keyInfo.mainChar != null && keyInfo.altChar != null
                                    && keyInfo.keyCode != 0 && SettingsManager.getInstance().isBihuaFilter()
                                    && SettingsManager.getInstance().isBihuaFilterKeyboard()) {
                                // when bihua filter is enabled
                                ((Button) keyButton).setListener(Button.STYLE_BIHUA, new Driver.BihuaHintListener());
                            }
                        }
                    } else if (actionName.equals(TAG_NAME_LONGPRESS)) {
                        // A long_press entry only marks the key, so setupKeyButtonDefault does not
                        // add its own long-press listener.
                        if (keyInfo != null) {
                            keyInfo.isSetLongPressHandler = true;
                        }
                    } else if (actionName.equals(TAG_NAME_SLIDEUP)) {
                        // Slide actions cast the key to the custom Button, so they may appear only
                        // on keys of that type.
                        if (ah instanceof InputHandler && keyInfo != null)
                            ((InputHandler) ah).setPreviewText(keyInfo.displayMainChar);
                        ((Button) keyButton).setListener(Button.STYLE_SLIDEUP, ah);
                        if (keyInfo != null)
                            keyInfo.isSetSlideUpHandler = true;
                    } else if (actionName.equals(TAG_NAME_SLIDEDOWN)) {
                        // Slide down is attached only in advanced mode, but the key is marked
                        // either way, so the alt-char default is not added in its place.
                        if (ah != null && sm.isAdvancedMode()) {
                            ((Button) keyButton).setListener(Button.STYLE_SLIDEDOWN, ah);
                        }
                        if (keyInfo != null)
                            keyInfo.isSetSlideDownHandler = true;
                    } else if (actionName.equals(TAG_NAME_SLIDELEFT)) {
                        if (ah != null) {
                            ((Button) keyButton).setListener(Button.STYLE_SLIDELEFT, ah);
                        }
                    } else if (actionName.equals(TAG_NAME_SLIDERIGHT)) {
                        if (ah != null)
                            ((Button) keyButton).setListener(Button.STYLE_SLIDERIGHT, ah);
                    }
                }
            }
        }
        // Keys with no display block get neither the defaults nor touch feedback.
        if (keyInfo != null) {
            if (keyButton instanceof Button) {
                setupKeyButtonDefault((Button) keyButton, keyInfo, surface);
            } else
                setKeyFeedback(keyButton);
        }
    }

    /**
     * Adds the gestures the XML did not define: slide down for the alt char in advanced mode,
     * preview, slide up, long press and, on the main keyboard pad, horizontal slips that switch
     * keyboards. Any exception is logged, and the remaining defaults for this key are skipped.
     */
    private void setupKeyButtonDefault(Button keyButton, KeyInfo keyInfo, ISurface surface) {
        try {
            SettingsManager sm = SettingsManager.getInstance();

            if (!keyInfo.isSetSlideDownHandler && keyInfo.altChar != null && sm.isAdvancedMode()) {
                // Slide down inputs the alt char directly, using it as both the code and the
                // character.
                InputHandler ih = new InputHandler(Engine.getInst(), keyInfo.altChar, false, keyInfo.altChar, false);
                ih.setDirectInput();
                keyButton.setListener(Button.STYLE_SLIDEDOWN, ih);
                keyInfo.isSetSlideDownHandler = true;
            }

            if (keyButton instanceof Button) {
                keyButton.setOnPreviewListener(Engine.getInst().getHandlerFactory().createPreviewHandler(mWidgetManager));
            }

            // Keys in the symbol top row get no default slide up; the others reuse their key code
            // and main char for it.
            if (!keyInfo.isSetSlideUpHandler
                    && keyInfo.mainChar != null
                    && ((View)keyButton.getParent()).getId() != R.id.SymbolTopLayout)
            {
                InputHandler ah = new InputHandler(Engine.getInst(), keyInfo.keyCode, true, keyInfo.mainChar, false);
                ah.setPreviewText(keyInfo.displayMainChar);
                keyButton.setListener(Button.STYLE_SLIDEUP, ah);
            }

            // when long press is not customized on keyboard xml, we save it.
            if (!keyInfo.isSetLongPressHandler && (keyButton instanceof Button)) {
                // The long-press default needs a main char and a non-zero key code; with no alt
                // char it carries a space.
                if (keyInfo != null && keyInfo.mainChar != null && keyInfo.keyCode != 0) {
                    char ch = ' ';
                    if (keyInfo.altChar != null)
                        ch = keyInfo.altChar;
                    LongPressListener l = new LongPressListener(keyInfo.keyCode, keyInfo.mainChar, ch);
                    keyButton.setListener(Button.STYLE_LONGPRESS, l);
                }
            }

            // Slips are added only on keyboard surfaces while slipping is not locked, and only to
            // keys whose parent is the KeyboardPad.
            if (surface.getType() == ISurface.SURFACE_TYPE_KEYBOARD
                    && !SettingsManager.getInstance().isLockSlipSurface()
                    && (keyButton instanceof Button)) {
                View v = (View)keyButton.getParent();
                if (v.getId() == R.id.KeyboardPad)
                    keyButton.setListener(Button.STYLE_SLIPX, new SlipAction.OnSlipListener () {
                        @Override
                        public void OnSlip(View v, int direction) {
                            // Finds the current keyboard by reference. Direction 2 moves to the
                            // next keyboard and any other direction to the previous one, wrapping
                            // at both ends. Example with three keyboards: from index 2 with
                            // direction 2, index 3 wraps to 0; from index 0 the other way, -1
                            // wraps to 2. If the current keyboard is not found, i equals the
                            // length, giving 0 or the last keyboard.
                            ISurface[] surface = Engine.getInst().getLanguage().getKeyboardIDs();

                            // find the index of the current keyboard
                            int i;
                            for (i = 0; i < surface.length && surface[i] != Engine.getInst().getLanguage().getCurrentKeyboard(); i ++) {
                            }

                            int index;
                            if (direction == 2) {
                                index = i + 1;
                                Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_SWIPE_LEFT);
                            } else {
                                index = i - 1;
                                Engine.getInst().toClientKeyClick(Keycode.KEYCODE_WIZARD_SWIPE_RIGHT);
                            }
                            if (index >= surface.length) {
                                index = 0;
                            }
                            if (index <= -1) {
                                index = surface.length - 1;
                            }
                            // The second argument is 2 for direction 2 and 1 otherwise, the same
                            // values loadSurface takes as animType.
                            Engine.getInst().changeLayoutSubtype(surface[index].getSubType(), direction == 2 ? 2 : 1);
                        }

                        @Override
                        public void onClick(View v) {
                        }
                    });
            }
        } catch (Exception e) {
            Log.w("Driver", "setupKeyButtonDefault", e);
        }
    }

    /**
     * Builds the handler for the handler tag at or after the parser's position, then moves the
     * parser one tag further. An end tag means the event has no handler and yields null, as do
     * extend and unrecognized tags.
     */
    private View.OnClickListener buildActionHandler(XmlPullParser xmlParser, KeyInfo keyInfo)
            throws Exception {

        if (xmlParser.getEventType() == XmlPullParser.END_TAG) {
            return null;
        }
        if (xmlParser.getEventType() != XmlPullParser.START_TAG) {
            while (xmlParser.nextTag() != XmlPullParser.START_TAG) {
            }
        }
        View.OnClickListener ret = null;

        String name = xmlParser.getName();

        if (name.equals(TAG_NAME_INPUT) || name.equals("direct_input")) {
            int code = 0;
            String attrValue = xmlParser.getAttributeValue(null, ATTR_NAME_INPUT_CODE);
            // Example: code="a" gives 97 and code="5" gives 53, because a single character is
            // taken literally, while code="65" is parsed as the number 65. A missing attribute
            // leaves 0.
            if (attrValue != null) {
                // It may be a character or digital character
                if (attrValue.length() == 1) {
                    code = attrValue.charAt(0);
                } else {
                    code = XmlUtility.getIntValue(attrValue, 0);
                }
            }

            boolean shift = XmlUtility.getAttributeBooleanValue(xmlParser, null,
                    ATTR_NAME_INPUT_SHIFT, false);
            boolean multitap_mode = XmlUtility.getAttributeBooleanValue(xmlParser, null,
                    ATTR_NAME_INPUT_MULTITAP, false);
            int multitap_interval = XmlUtility.getAttributeIntValue(xmlParser, null,
                    ATTR_NAME_INPUT_MULTITAP_INTERVAL, 800);
            char mainChar;
            // The main char falls back first to the display's main char, then to the code itself
            // cast to a char.
            String mainCharString = xmlParser.getAttributeValue(null, ATTR_NAME_INPUT_MAINCHAR);
            if (mainCharString != null) {
                mainChar = mainCharString.charAt(0);
            } else {
                if (keyInfo != null && keyInfo.mainChar != null)
                    mainChar = keyInfo.mainChar;
                else
                    mainChar = (char) code;
            }
            ret = new InputHandler(Engine.getInst(), code, shift, mainChar, multitap_mode,
                    multitap_interval);
            // The input code is stored on the key, so the later defaults and the stroke hint use
            // it; when there are several input tags, the last one wins.
            if (keyInfo != null) {
                keyInfo.keyCode = code;
            }

            // read surface_back flag
            boolean surface_back = XmlUtility.getAttributeBooleanValue(xmlParser, null,
                    "surface_back", false);
            if (surface_back) {
                ((InputHandler) ret).setSurfaceBack();
            }
            
            if(name.equals("direct_input")) {
            	((InputHandler) ret).setDirectInput();
            }
            
        } else if (name.equals(TAG_NAME_EXTEND)) {
            // extend keys get no handler
        } else if (name.equals(TAG_NAME_BACKSPACE)) {
            ret = new BackspaceHandler();
        } else if (name.equals(TAG_NAME_CAPSLOCK)) {
            ret = new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    Engine.getInst().input(
                            new InputKey(Keycode.KEYCODE_SHIFT, '\0', false,
                                    false, false));
                }
            };
        } else if (name.equals("input_symbol")) {
            ret = new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    // The symbol surface is shown from a posted runnable, so it opens after the
                    // current click has been handled.
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            Engine.getInst().show(2);
                        }
                    });
                }
            };
        } else if (name.equals("input_char")) {
        	ret = new ActionHandler(){
        		@Override
        		protected void doAction(View v) {
        			Log.i("DoAction", "ShowKeyBoard");
        			Engine.getInst().show(1);
        		}
        		
        	};
        } else if (name.equals("more")) {
            ret = Engine.getInst().getHandlerFactory().createMoreHandler();
        } else if (name.equals("clear_all")) {
            ret = new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    Engine.getInst().clearAllInput();
                }
            };
        } else if (name.equals("change_predictive_mode")) {
            ret = new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    // While input is pending the mode does not change, and a ToggleButton is
                    // toggled once more, undoing the toggle its own click made.
                    if (Engine.getInst().getInputContext().hasInput()) {
                        if (v instanceof ToggleButton)
                            ((ToggleButton) v).toggle();
                    } else
                        Engine.getInst().changePredictiveMode();
                }
            };
        } else if (name.equals("enter")) {
            ret = new EnterHandler(Engine.getInst());
        } else if (name.equals("input_option")) {
            ret = new ActionHandler() {
                @Override
                protected void doAction(View v) {
                    Engine.getInst().show(5);
                }
            };
        } else if (name.equals("change_handwrite_mode")) {
            ret = Engine.getInst().getHandlerFactory().createChangeHandWriteModeHandler();
        } else {
            assert (false);
        }

        // Moves past the handler's start tag, so the caller's loop can find the next handler or
        // the event's end tag.
        xmlParser.nextTag();
        return ret;
    }

    /**
     * Fills the extend-key widget with one button per character, each of which inputs its
     * character through ExtendKeyInputHandler, and then shows the widget.
     */
    public void extendKey(List<Character> keys) {
        mExtendKeyWidget.initialize();
        for (int i = 0; i < keys.size(); i++) {
            Button b = new Button(Engine.getInst().getContext());
            String t = new String();
            t += keys.get(i);
            b.setText(t);
            b.setOnClickListener(new ExtendKeyInputHandler(
                    Engine.getInst(), mExtendKeyWidget,
                    keys.get(i).charValue()));
            mExtendKeyWidget.addButton(b);
        }
        mExtendKeyWidget.show();
    }

    private void setupFastCandidateView(ISurface surface) {
        // get and setup button action in candidate view
        View v = mWidgetManager.getMoreButton();
        if (v != null) {
            v.setOnClickListener(Engine.getInst().getHandlerFactory().createMoreHandler());
        }

        // Registered with the engine and recorded in mRegisteredCandidateListener, so the next
        // loadSurface or refresh removes it.
        Engine.ICandidateListener compView = mUiFactory.createFastCandidateWidget(surface);
        if (compView != null) {
            ((TouchPalIME) Engine.getInst().getContext()).setCandidatesView(Engine.getInst()
                    .getWidgetManager().getFastCandidateFrame());
            if (Engine.getInst().hasCandidate())
                ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(true);
            Engine.getInst().addCandidateListener(compView);
            mRegisteredCandidateListener.add(compView);
            // Kept only for handwriting subtypes, where setupHandWriteView and updateSurfaceMode
            // use it.
            if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL
                    || surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_HALF) {
                mFastCandidateWidget = (FastCandidateWidget) compView;
            }
        }

        prepareCandidateViews();

        if (surface.explicitComposition()) {
            Engine.getInst().addCompositionListener(compWidget);
        } else {
            Engine.getInst().removeCompositionListener(compWidget);
        }

        // A fresh cancel-composition widget is created on each call, and mCompositionListener
        // points at it so this instance is the one removed next time.
        CancelCompositionWidget w = new CancelCompositionWidget();

        // Cancel composition view is always uninitialized.
        w.setFrame(null, null);
        Engine.getInst().addCompositionListener(w);
        mCompositionListener = w;

        // Posted so it runs after the new views are attached: it restyles the predictive key and
        // relabels Enter for the current editor.
        mWidgetManager.getInputView().post(new Runnable() {
            public void run() {
                updatePredictiveMode((Engine.isInitialized() && !Engine.getInst()
                        .isSettingsPreciseMode()) ? 1
                        : 2);
                View v = mWidgetManager.getInputView().findViewById(R.id.Enter);

                if (v instanceof Button) {
                    setupEnterKey((Button) v);
                }
            }
        });

        View closeButton = mWidgetManager.getInputView().findViewById(R.id.Shutdown);
        if (closeButton != null) {
            if (!(closeButton instanceof Button))
                setKeyFeedback(closeButton);

            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing is ignored while input is paused.
                    if (!Engine.getInst().isPauseInput()
                            && Engine.getInst().getContext() instanceof InputMethodService) {
                        ((InputMethodService) Engine.getInst().getContext()).requestHideSelf(0);
                    }
                }
            };
            closeButton.setOnClickListener(l);
        }
        View language = mWidgetManager.getInputView().findViewById(R.id.LanguageOption);
        if (language != null && (language instanceof TextView)) {
            ((TextView) language).setText(Engine.getInst().getLanguage().getName());
        }

        // The caps-lock and separator keys of the new view start in the input context's current
        // states.
        updateCapsLock(Engine.getInst().getInputContext().getCapsLock());
        updateSeparator(Engine.getInst().getInputContext().getPrefixSeparator());
    }

    /**
     * Clears the separator's texts and sets its background to the given state. An unrecognized
     * state leaves the texts and background unchanged and only redraws the key.
     */
    public void updateSeparator(int state) {
        Button separator = (Button) mWidgetManager.getInputView().findViewById(
                R.id.Seperator);
        if (separator != null) {
            switch (state) {
            case R.attr.state_separator_none:
                separator.setMainText(null);
                separator.setAltText(null);
                separator.getBackground().setState(
                        new int[] {
                            R.attr.state_separator_none
                        });
                break;
            case R.attr.state_separator_always:
                separator.setMainText(null);
                separator.setAltText(null);
                separator.getBackground().setState(
                        new int[] {
                            R.attr.state_separator_always
                        });
                break;
            case R.attr.state_separator_once:
                separator.setMainText(null);
                separator.setAltText(null);
                separator.getBackground().setState(
                        new int[] {
                            R.attr.state_separator_once
                        });
                break;
            default:
            }
            separator.invalidate();
        }
    }

    /**
     * Styles the shift key for the state, then sets the case of every custom Button under the root
     * view.
     */
    public void updateCapsLock(int state) {
        Button shift = (Button) mWidgetManager.getInputView().findViewById(R.id.CapsLock);
        if (shift != null) {

            switch (state) {
            case R.attr.state_shift_none:
                shift.setMainText(null);
                shift.setAltText(null);
                shift.getBackground().setState(
                        new int[] {
                            R.attr.state_shift_none
                        });
                break;
            case R.attr.state_shift_toggled:
                shift.setMainText(null);
                shift.setAltText(null);
                shift.getBackground().setState(
                        new int[] {
                            R.attr.state_shift_toggled
                        });
                break;
            case R.attr.state_shift_capslock:
                shift.setMainText(null);
                shift.setAltText(null);
                shift.getBackground().setState(
                        new int[] {
                            R.attr.state_shift_capslock
                        });
                break;
            default:
            }
        }

        // Caps lock and the toggled state both give upper case, and every other state gives lower
        // case.
        if (state != R.attr.state_shift_capslock) {
            updateCapsLock(mWidgetManager.getInputView().findViewById(R.id.root), state == R.attr.state_shift_toggled);
        } else {
            updateCapsLock(mWidgetManager.getInputView().findViewById(R.id.root), true);
        }
    }

    private void setKeyFeedback(View keyButton) {
        keyButton.setSoundEffectsEnabled(false);
        keyButton.setOnTouchListener(Engine.getInst().getHandlerFactory().createKeyFeedbackHandler());
    }

    /**
     * Recurses through view groups; only custom Buttons at the leaves change case.
     */
    private void updateCapsLock(View v, boolean toggled) {
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                updateCapsLock(vg.getChildAt(i), toggled);
            }
        } else {
            if (v instanceof Button) {
                if (toggled)
                    ((Button) v).toUpperCase();
                else
                    ((Button) v).toLowerCase();
            }
        }
    }

    /**
     * Wraps loadSurface for callers that cannot throw; a failed load is only logged.
     */
    public void updateSurface(ISurface surface, int animType) {
        try {
            loadSurface(surface, animType);
        } catch (Exception e) {
            Log.e("TouchPal", e.getMessage(), e);
        }
    }

    /**
     * Mode 1 gives the predictive key its predict state and mode 2 clears it; other values change
     * nothing.
     */
    public void updatePredictiveMode(int mode) {
        View btn = mWidgetManager.getInputView().findViewById(R.id.PicPredictive);
        if (btn != null)
            switch (mode) {
            case 1:
                btn.getBackground().setState(
                        new int[] {
                            R.attr.state_predict
                        });
                break;
            case 2:
                btn.getBackground().setState(new int[0]);
                break;
            }
    }

    /**
     * Sets the height of the root view's layout params; updateSurfaceMode uses it to switch
     * between the full handwriting height and the normal keyboard height.
     */
    private void setHandWriteSurfaceHeight(int height) {
        ViewGroup root = (ViewGroup) mWidgetManager.getInputView().findViewById(R.id.root);
        if (root != null) {
            ViewGroup.LayoutParams param = root.getLayoutParams();
            param.height = height;
            root.setLayoutParams(param);
        }
    }

    /**
     * Shows the popup at the input view's top-left or dismisses it. It does nothing when there is
     * no popup or the popup is already in the requested state.
     */
    private void setHandWriteWindowVisibility(boolean v) {
        if (mHwPopWin != null) {
            if (v && !mHwPopWin.isShowing())
                mHwPopWin.showAtLocation(mWidgetManager.getInputView(), Gravity.LEFT|Gravity.TOP, 0, 0);
            else if (!v && mHwPopWin.isShowing())
                mHwPopWin.dismiss();
        }
    }

    /**
     * Leaves the old mode, then enters the new one. Leaving mode 2 unregisters the full candidate
     * list and, on a keyboard of subtype 5, restores the full handwriting height, showing the
     * popup only when isRender is true. Entering mode 2 reverses this: it shrinks the root to the
     * normal height and hides the popup.
     */
    public void updateSurfaceMode(int fromMode, int toMode, Object data, boolean isRender) {
        if (fromMode == 2) {
            Engine.getInst().removeCandidateListener(mCandidateWidget);

            if (Engine.getInst().getLanguage() != null
                    && Engine.getInst().getLanguage().getCurrentKeyboard().getSubType() == 5) {
                if (isRender)
                    setHandWriteWindowVisibility(true);
                else
                    setHandWriteWindowVisibility(false);
                setHandWriteSurfaceHeight(Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.handwrite_touchpal_full_height));
            }
        } else if (fromMode == 4) {
            mExpendWidget.EndListen();
        } else if (fromMode == 3) {
            mMenuSelectWidget.uninitialize();
        }

        if (toMode == 2) {
            // Registers the full candidate widget, building it first if no surface has done so
            // yet.
            if (mCandidateWidget == null)
                prepareCandidateViews();
            Engine.getInst().addCandidateListener(mCandidateWidget);
            View df = mWidgetManager.getInputView().findViewById(R.id.DisplayFullCandidate);
            if (df != null)
                df.setVisibility(View.INVISIBLE);
            if (Engine.getInst().getLanguage() != null
                    && Engine.getInst().getLanguage().getCurrentKeyboard().getSubType() == 5) {
                setHandWriteWindowVisibility(false);
                setHandWriteSurfaceHeight(Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.touchpal_height));
            }

            if (Engine.getInst().getLanguage() != null
                    && Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_HANDWRITE)
                ((TouchPalIME) Engine.getInst().getContext()).setCandidatesViewShown(false);
        } else if (toMode == 4) {
            prepareExpendViews();
            // For mode 4, data must be a String; it is passed to a newly created ExpendWidget.
            mExpendWidget.initialize((String)data);
        } else if (toMode == 1 && mFastCandidateWidget != null) {
            mFastCandidateWidget.updateMoreButton();
        } else if (toMode == 3) {
            mMenuSelectWidget.initialize(mWidgetManager.getInputView(), Engine.getInst(), data);
        }
    }

    /**
     * Unregisters everything the current surface registered and registers it again for the current
     * surface, without rebuilding the layout.
     */
    public void refresh() {
        for (int i = 0; i < mRegisteredCandidateListener.size(); i++) {
            Engine.getInst().removeCandidateListener(mRegisteredCandidateListener.get(i));
        }
        mRegisteredCandidateListener.clear();
        Engine.getInst().removeCompositionListener(mCompositionListener);
        setupFastCandidateView(Engine.getInst().getCurrentSurface());
    }

    /**
     * Hides every floating part (language picker, handwriting popup, stroke filter and word adjust
     * window), disables the composition display and stops a running wizard.
     */
    public void doHide() {
        hideSelectLanguage();
        setHandWriteWindowVisibility(false);
        if (mBihuaFilterWindow != null)
            mBihuaFilterWindow.hide();
        compWidget.disable();
        if (WizardManager.getInst().isActive()) {
            WizardManager.getInst().stop();
        }

        WordAdjust wa = Engine.getInst().getWidgetManager().getWordAdjust();
        if (wa != null && wa.isShowing()) {
            wa.hide();
        }
    }

    public boolean hideSelectLanguage() {
        if (mSelLang != null && mSelLang.isShowing()) {
            mSelLang.hide();
            return true;
        }
        return false;
    }

    /**
     * The back key closes the language picker first, then the word adjust window; it returns true
     * only when it closed one of them.
     */
    public boolean onBackKey() {
        if(hideSelectLanguage())
            return true;
        
        WordAdjust wa = Engine.getInst().getWidgetManager().getWordAdjust();
        if (wa != null && wa.isShowing()) {
            wa.hide();
            return true;
        }
        return false;
    }

    /**
     * Restores the pressed look of the handwriting mode button that matches the current
     * recognition type, then refreshes Enter for the current editor. A null surface does nothing.
     */
    public void onReload(ISurface surface) {
        if (surface == null)
            return;

        if (surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_FULL
                || surface.getSubType() == ISurface.SURFACE_SUBTYPE_HW_HALF) {
            android.widget.Button btn1 = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.KeyboardKey01);
            android.widget.Button btn2 = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.KeyboardKey02);
            android.widget.Button btn3 = (android.widget.Button) mWidgetManager.getInputView().findViewById(R.id.KeyboardKey03);
            // Recognition types 5, 1 and 2 mark btn1, btn2 and btn3 as pressed.
            if (Engine.getInst().getHandWriteRecogType() == 5 && btn1 != null) {
                btn1.getBackground().setState(new int[] {
                    android.R.attr.state_pressed
                });
                btn1.invalidate();
            }
            if (Engine.getInst().getHandWriteRecogType() == 1 && btn2 != null) {
                btn2.getBackground().setState(new int[] {
                    android.R.attr.state_pressed
                });
                btn2.invalidate();
            }

            if (Engine.getInst().getHandWriteRecogType() == 2 && btn3 != null) {
                btn3.getBackground().setState(new int[] {
                    android.R.attr.state_pressed
                });
                btn3.invalidate();
            }
        }

        // Refresh the enter key for the current editor
        View rootView = mWidgetManager.getInputView();

        if (rootView != null) {
            View enterKey = rootView.findViewById(R.id.Enter);
            if (enterKey != null && enterKey instanceof Button) {
                setupEnterKey((Button) enterKey);
            }
        }
    }

    /**
     * Resets every slide animation and runs the end step at once. With animaCount forced to 0, the
     * old pad is put back and input resumed even though the animations never reported their end.
     */
    public void onDisable() {
        for (int i = 0; i < mAnimations.length; i ++)
            for (int j = 0; j < mAnimations[i].length; j ++) {
                mAnimations[i][j].reset();
            }
        animaCount = 0;
        animEndTask();
    }

    /**
     * Shows the stroke filter window for a key that has alt text, passing its main and alt chars
     * and half the input view width. It returns null, so no click listener is handed back.
     */
    public class BihuaHintListener implements Button.OnBihuaHintListener {
        public View.OnClickListener onHint(View v) {
            Button ibtn = (Button) v;

            if (ibtn.getAltText() != null && mBihuaFilterWindow != null && mWidgetManager != null) {
                mBihuaFilterWindow.show(ibtn, ibtn.getMainText().charAt(0), ibtn
                        .getAltChar(), mWidgetManager.getInputView().getWidth()
                        / 2);
            }
            return null;
        }
    }
}
