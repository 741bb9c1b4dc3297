/*
 * Coordinates the wizard's overlay for the current action. It runs a highlight popup over the
 * "valid area", which passes touches on to WizardManager's root view after shifting them by the
 * area's origin, and a GuideTextWidget prompt. show picks one of three modes from the current
 * action: highlight only, highlight plus prompt, or the mistyping demo. The demo hides the area
 * and uses a Handler to show staged prompts, then restores the area after set delays. An optional
 * prompt drawable is painted in onDraw.
 */
package com.daltedex.smartinput.wizard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.wizard.action.ActionBase;
import com.daltedex.smartinput.wizard.action.ActionMistyping;
import com.daltedex.smartinput.wizard.action.IStateAction;

import java.util.ArrayList;

public class MaskView extends RelativeLayout {

	/**
	 * A popup sized to the valid rectangle. Its highlight view receives the touches that are
	 * passed on.
	 */
	private PopupWindow mPopupValidArea;
	private GuideTextWidget mPromptPopup;
	private ViewGroup mValidAreaView;

	private ArrayList<GuideTextWidget> mPromptPopupList;

	/**
	 * Must be set through setValidArea before showValidArea or showPrompt, both of which read it.
	 */
	private Rect mValidRect;
	/**
	 * Holds the real valid rectangle while the mistyping demo swaps in an empty one; the last
	 * delayed step restores it.
	 */
	private Rect mValidRectTemp;

	Drawable mPromptDrawable = null;
	Rect mPromptArea;
	View mRootView;

	/**
	 * Gates the drawing in onDraw; it is set in showPrompt and cleared by setValidAreaDrawable.
	 */
	boolean showPromptDrawable = false;

	/**
	 * Uptime of the last setValidArea call. Touch events stamped earlier than this are swallowed
	 * instead of being passed on.
	 */
	private long mRectSetTime = 0;

	/**
	 * Runs the delayed steps of the mistyping demo on the thread that created this view.
	 */
	private Handler mHandler = new Handler();

	public MaskView(Context ctx) {
		super(ctx);
		init();
	}

	protected void init() {
		mValidAreaView = new RelativeLayout(getContext());
		mValidAreaView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mValidAreaView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.wizard_highlight));

		mPopupValidArea = new PopupWindow(getContext());
		mPopupValidArea.setBackgroundDrawable(null);
		// The popup starts as wide as the screen; setValidArea later resizes it to the rectangle.
		mPopupValidArea.setWidth(getContext().getResources().getDisplayMetrics().widthPixels);
		mPopupValidArea.setContentView(mValidAreaView);

		mPromptPopup = new GuideTextWidget(getContext());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public void setValidArea(Rect rect) {
		mValidRect = rect;

		mPopupValidArea.setWidth(rect.width());
		mPopupValidArea.setHeight(rect.height());

		mRectSetTime = SystemClock.uptimeMillis();
	}

	/**
	 * Changing the highlight drawable also drops the prompt drawable, so onDraw stops painting it.
	 */
	public void setValidAreaDrawable(Drawable drawable) {
		mValidAreaView.setBackgroundDrawable(drawable);
		mPromptDrawable = null;
		showPromptDrawable = false;
	}

	public void setPromptArea(Rect rect) {
		mPromptArea = rect;
	}

	public void setPromptDrawable(Drawable d) {
		mPromptDrawable = d;
	}

	/**
	 * The listener is installed before the attachment check, so it is in place even if the early
	 * return below is taken.
	 */
	public void showValidArea() {
		mValidAreaView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Each event that is not an outside touch, and is not older than mRectSetTime, is
				// shifted by the area's origin. For example, (10,5) in an area at (100,400)
				// becomes (110,405) and is sent to the root view. true is returned in every case.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}

				// 消耗掉
				if (event.getEventTime() < mRectSetTime)
					return true;

				MotionEvent newEvent = MotionEvent.obtain(
						event.getDownTime(),
						event.getEventTime(),
						event.getAction(),
						mValidRect.left + event.getX(),
						mValidRect.top + event.getY(),
						event.getMetaState());

				View inputView = WizardManager.getInst().getRootView();

				if (inputView != null) {
					inputView.dispatchTouchEvent(newEvent);
				}

				return true;
			}
		});

		// Without a root view attached to a window there is nothing to anchor to, so the highlight
		// is not shown.
		View inputView = WizardManager.getInst().getRootView();
		if (inputView == null || inputView.getWindowToken() == null)
			return;

		int[] location = new int[2];
		inputView.getLocationInWindow(location);

		// x uses the rectangle's left edge as it is, while y adds the root view's vertical offset
		// in the window.
		int x = mValidRect.left;
		int y = mValidRect.top + location[1];

		// The popup is dismissed and shown again here, so in the usual case the check below finds
		// it showing and update applies the rectangle's size.
		mPopupValidArea.dismiss();
		mPopupValidArea.showAtLocation(inputView, Gravity.NO_GRAVITY, x, y);

		if (mPopupValidArea.isShowing()) {
			mPopupValidArea.update(x, y, mValidRect.width(), mValidRect.height(), true);
		} else {
			mPopupValidArea.showAtLocation(inputView, Gravity.NO_GRAVITY, x, y);
		}
	}

	/**
	 * The root view is cached here for showPrompt and showMistyping; nothing happens if
	 * WizardManager has no root view.
	 */
	public void show() {
		View inputView = WizardManager.getInst().getRootView();
		if (inputView == null)
			return;

		mRootView = inputView;

		ActionBase action = (ActionBase) WizardManager.getInst().getScenarioManager().getCurruntScenario()
				.getCurrentAction();
		// A missing or empty prompt means only the highlighted area is shown.
		if (action == null || action.getPrompt() == null || action.getPrompt().length() < 1) {
			mPromptPopup.dismiss();
			showValidArea(); // 不用显示提示操作
		} else if(WizardManager.getInst().getScenarioManager().getCurrentScenarioID() == 1
				&& WizardManager.getInst().getScenarioManager().getCurruntScenario().isLast()) {
			// The last action of scenario 1 plays the mistyping demo instead of the usual prompt.
			mPromptPopup.dismiss();
			showMistyping(); // 演示输入错字场景
		} else {
			showValidArea();
			showPrompt(action.getPrompt());
		}
	}

	/**
	 * Relies on mValidRect and mRootView that were set earlier.
	 */
	protected void showPrompt(String text) {
		mPromptPopup.setRootView(mRootView);
		mPromptPopup.setText(text);

		// A valid area that covers the whole root view turns the arrow off, which also makes
		// GuideTextWidget use its bottom placement.
		if (mValidRect.width() == mRootView.getWidth() && mValidRect.height() == mRootView.getHeight()) {
			mPromptPopup.enableArrow(false);
		} else { // 引导操作区域被屏蔽
			mPromptPopup.enableArrow(true);
		}

		mPromptPopup.show(mValidRect);

		showPromptDrawable = mPromptDrawable != null;
		if (!showPromptDrawable)
			return;

		if (mRootView == null || mRootView.getWindowToken() == null)
			return;

		int[] loc = new int[2];

		// This view's screen y is used as the status bar height. The prompt area, given in
		// root-view coordinates, is shifted by the root's screen position minus that height: a
		// mask at y 50 and a root at (0,1200) give an offset of (0,1150).
		getLocationOnScreen(loc);
		int statusBarHeight = loc[1];

		mRootView.getLocationOnScreen(loc);

		Rect rect = new Rect(mPromptArea);
		rect.offset(loc[0], loc[1] - statusBarHeight);
		mPromptDrawable.setBounds(rect);
	}

	/**
	 * Hides the keyboard's valid area, shows a suggestion prompt after 800 ms, then at 1600 ms
	 * shows the action prompt over the saved area and restores the highlight.
	 */
	protected void showMistyping() {
		if (mRootView == null || mRootView.getWindowToken() == null)
			return;

		// 隐藏键盘上的按键
		mValidRectTemp = mValidRect;
		// An empty rectangle shrinks the highlight popup to zero size, so no key takes touches
		// during the demo.
		setValidArea(new Rect(0, 0, 0, 0));
		showValidArea();

		// Three new widgets are made on each call; dismiss closes every widget in this list.
		mPromptPopupList = new ArrayList<GuideTextWidget>();
		for (int i = 0; i < 3; ++i) {
			mPromptPopupList.add(new GuideTextWidget(getContext()));
		}

		// Each step adds one interval, so the two steps run at 800 ms and 1600 ms.
		long timeInterval = 800;
		long timeDelay = 0;

		// 查找演示打错场景
		Scenario sce = WizardManager.getInst().getScenarioManager().getCurruntScenario();
		for (int i = 0; i < sce.getSize(); ++i) {
			IStateAction act = sce.getAction(i);
			if (act instanceof ActionMistyping) {
				ActionMistyping act2 = (ActionMistyping) act;
				if (!act2.isTypingCorrect()) {
					break;
				}
			}
		}

		ActionBase action = (ActionBase) WizardManager.getInst().getScenarioManager().getCurruntScenario()
				.getCurrentAction();

		timeDelay += timeInterval;
		mPromptPopupList.get(1).setRootView(mRootView);
		mPromptPopupList.get(1).setText(getContext().getString(R.string.wizard_prompt_mistype_suggest));
		// Each delayed step checks isActive, so nothing appears once the wizard is no longer
		// active. The arrow points at the candidate button that UIMoniter finds for the sample
		// mistyped text.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (WizardManager.getInst().isActive()) {
					int[] location = new int[2];
					mRootView.getLocationInWindow(location);

					mPromptPopupList.get(1).enableArrow(true);
					mPromptPopupList.get(1).show(
						UIMoniter.getInst().findCandidateButton(
								getContext().getString(R.string.wizard_scenario_sample_mistype_chs)));
				}
			}
		}, timeDelay);

		timeDelay += timeInterval;
		mPromptPopupList.get(2).setRootView(mRootView);
		mPromptPopupList.get(2).setText(action.getPrompt());
		// Shows the current action's prompt above the saved area, not the empty one now in
		// mValidRect.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (WizardManager.getInst().isActive()) {
					// 在原有效区域上显示提示文字
					mPromptPopupList.get(2).show(mValidRectTemp);
				}
			}
		}, timeDelay);

		// Posted with the same delay as the step before, so it runs right after it. mValidRect is
		// restored even if the wizard is inactive, but the highlight is redrawn only while it is
		// active.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mValidRect = mValidRectTemp;
				if (WizardManager.getInst().isActive()) {
					showValidArea();
				}
			}
		}, timeDelay);

	}

	/**
	 * Closes the highlight, the main prompt and any demo prompts.
	 */
	public void dismiss() {
		mPopupValidArea.dismiss();
		mPromptPopup.dismiss();

		if (mPromptPopupList != null) {
			for (int i = 0; i < mPromptPopupList.size(); ++i) {
				mPromptPopupList.get(i).dismiss();
			}
		}
	}

	/**
	 * The prompt drawable is painted over this view's normal content, using the bounds set in
	 * showPrompt.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showPromptDrawable) {
			mPromptDrawable.draw(canvas);
		}
	}

}
