/*
 * A keyboard key that turns raw touches into up to ten gesture actions, one per STYLE_ slot, each
 * an IActionStyle built by setListener. onTouchEvent records every point into a contrail and
 * toggles the pressed drawable state. While the key is held, it reposts a synthetic move every 25
 * ms so actions keep being polled without finger movement. Slots are polled from 9 down to 0, and
 * the first non-zero result decides whether to intercept, preview, or fire the listener once
 * UIMoniter allows it; a fired action is then reported to UIMoniter and the stroke trace is
 * cleared. Text drawing goes to an optional IDrawStyle chosen from XML.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.wizard.UIActionCode;
import com.daltedex.smartinput.wizard.UIMoniter;

public class Button extends android.widget.Button {
	static final int mVibrateDuration = 20;
	
	public static final int STYLE_CLICK 	= 0;
	public static final int STYLE_DOUBLECLICK 	= 1;
	public static final int STYLE_LONGPRESS 	= 2;
	public static final int STYLE_SLIDELEFT 	= 3;
	public static final int STYLE_SLIDERIGHT 	= 4;
	public static final int STYLE_SLIDEUP 		= 5;
	public static final int STYLE_SLIDEDOWN 	= 6;
	public static final int STYLE_SLIPX 		= 7;
	public static final int STYLE_SLIPY 		= 8;
	public static final int STYLE_BIHUA		= 9;
	
	
	
	
	
	enum PressStatus{
		STATUS_UNPRESSED,
		STATUS_PRESSED,
	}


	public interface ActionVerifier{
		boolean isActive();
		boolean validActionStyle(View v, int actionType);
		boolean validAction(View v, int actionType, int subAction);
		int convertAction(View v, int actionType, int subAction);
	}
	
	public interface ActionListener{
		boolean isActive();
		void onAction(View v, int actionType, int subAction);
	}
	
	public interface PreviewActionListener extends View.OnClickListener {
		String getPreviewText();
	}
	
	public interface OnPreviewListener {
		void dismiss();
		void show(Button button, String previewText);
	}
	
	/**
	 * Once an action fires, only that slot is polled until the next press resets this, so one
	 * gesture cannot trigger a different style midway.
	 */
	private int doingAction;	// -1: no action in progress
	
	public MotionEvent mMotionEvent;
	
	private float eventX, eventY;
	private long downTime;
	
	/**
	 * Static, so every key shares it: a press on any key sets it and a release or cancel clears
	 * it, and the repeat runnable keeps going only while it is true.
	 */
	public static boolean longpress;
	/**
	 * Static like mHandler, so only one repeat runnable is pending across all keys, and a new
	 * press cancels the previous key's repeat.
	 */
	private static Runnable mRunnable;

	private static Handler mHandler = new Handler();
	
	/**
	 * Points of the current gesture; cleared on cancel and after an action fires, not on press.
	 */
	MoveContrail mMoveContral = new MoveContrail();

	public interface OnLongPressListener extends View.OnClickListener
	{
		boolean onLongPress(View v);
	};

	/**
	 * A slot 9 (STYLE_BIHUA) listener that shows a hint for the key. A click runs the listener
	 * onHint returns, if any.
	 */
	public interface OnBihuaHintListener extends View.OnClickListener
	{
		View.OnClickListener onHint(View v);

		default void onClick(View v)
		{
			View.OnClickListener l = onHint(v);
			if (l != null)
				l.onClick(v);
		}
	};
	
	
	/**
	 * Indexed by the STYLE_ constants; null slots are skipped when polling.
	 */
	IActionStyle[] mActions = new IActionStyle[10];
	
	private boolean bold = true;
	
	
	/**
	 * Initialised from Engine.getInst() when the class is first loaded, so the engine must exist
	 * before any Button is created.
	 */
	final static AudioManager mAudioManager = (AudioManager) Engine.getInst().getContext().getSystemService(Context.AUDIO_SERVICE);

	
	IDrawStyle mDrawStyle;
	
	public Button(Context context) {
		super(context);
		
        setDrawingCacheEnabled(true);

	}
	public Button(Context context, AttributeSet attr)
	{
		super(context,attr);
		setDrawingCacheEnabled(true);
		
		TypedArray a = context.obtainStyledAttributes(attr, R.styleable.Button);
		
		// index 0: draw style
		if(a.hasValue(0))
		{
			String drawStyle = ((String)a.getString(0));
			// Any other value leaves mDrawStyle null, and the key draws only as a plain button
			// with its own text.
			if(drawStyle.equals("TextButton"))
			{
				mDrawStyle = new TextButton(this, context,attr);
			}
			if(drawStyle.equals("WhiteTextButton"))
			{
				mDrawStyle = new WhiteTextButton(this, context,attr);
			}
		}
		
		// index 5: bold main text
		if(a.hasValue(5))
		{
			bold = a.getBoolean(5, true);
		}
		a.recycle();
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mDrawStyle!=null)
		{
			mDrawStyle.draw(canvas);
		}
	}

	@Override
	public boolean removeCallbacks(Runnable action) {
		// Any call clears the stored repeat runnable, even for a different action; the static
		// handler, not the view's own queue, holds the posts.
		mRunnable = null;
		if(action!=null)
		{
			mHandler.removeCallbacks(action);
		}
		return true;
	}

	@Override
	public boolean postDelayed(Runnable action, long delayMillis) {
		// Posts go to the static handler; a null action is not posted and is reported as success.
		return action==null?true:mHandler.postDelayed(action, delayMillis);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(Engine.getInst() == null)
		{
			// Events are consumed even when ignored, so the key never passes them on.
			return true;
		}
		
		if(Engine.getInst().isPauseInput())
		{
			return true;
		}
			
		// keep generating move events while pressed, since some devices do not detect long-press
		mMotionEvent = event;
		eventX = event.getX();
		eventY = event.getY();
		downTime = event.getDownTime();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Cancels the repeat left by any earlier press before scheduling a new one.
			removeCallbacks(mRunnable);
        	longpress = true ;
			mRunnable = new Runnable() {
				@Override
				public void run() {
					if (longpress && Button.this.isShown()) {
						// Repeats the last coordinates as a move with the original down time, so
						// the actions are polled again while the finger rests.
						mMotionEvent = MotionEvent.obtain(downTime,
								SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, eventX,
								eventY, mMotionEvent.getMetaState());
						Button.this.onTouchEvent(mMotionEvent);
						// Reschedules itself until release, a cancel, the key hiding, or
						// onLongPress returning true clears longpress.
						postDelayed(this, 25);	
					} else
					{		
        			if(mOnPreviewListener != null)
        			{
        				mOnPreviewListener.dismiss();
        			}
					}
				}
				
			};
			postDelayed(mRunnable, 25);	

			// A new press unlocks all slots.
			doingAction = -1;
			
			int[] state = getBackground().getState();
			// Two spare slots: state_pressed goes first, and the others stay zero after the copied
			// states. Any existing pressed entry is skipped so it is not duplicated.
			int[] newstate = new int[state.length+2];
			int count = 0;
			newstate[count] = android.R.attr.state_pressed;
			count++;
			
			for(int a=0; a<state.length; a++)
			{
				if(state[a]!=android.R.attr.state_pressed)
				{
					newstate[count] = state[a];
					count++;
				}
			}
			playKeyboardFeedback();
			newstate[count] = 0;
			getBackground().setState(newstate);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			removeCallbacks(mRunnable);
		   	longpress = false;

			// Copies the states without state_pressed, so the key looks released.
			int[] state = getBackground().getState();
			int[] newstate = new int[state.length+2];
			int count = 0;
			
			for(int a=0; a<state.length; a++)
			{
				if(state[a]!=android.R.attr.state_pressed)
				{
					newstate[count] = state[a];
					count++;
				}
			}

			newstate[count] = 0;
			getBackground().setState(newstate);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			removeCallbacks(mRunnable);
		   	longpress = false;
			int[] state = getBackground().getState();
			int[] newstate = new int[state.length+2];
			int count = 0;
			for(int a=0; a<state.length; a++)
			{
				if(state[a]!=android.R.attr.state_pressed)
				{
					newstate[count] = state[a];
					count++;
				}
			}
			newstate[count] = 0;
			getBackground().setState(newstate);
			// A cancelled gesture loses its points and its preview.
			mMoveContral.clear();
			if(mOnPreviewListener != null)
			{
				mOnPreviewListener.dismiss();
			}
		}
		
		mMoveContral.updateContainer(event);
		
		// Highest slot first, so stroke and slip styles get the first say, and a result of 1 or 2
		// keeps the click and long-press slots from seeing the event.
		for(int i=mActions.length-1; i>=0; i--)
		{
			if( mActions[i]!=null && (doingAction==-1 || doingAction==i))
			{
				
				int action = mActions[i].onTouch(event,mMoveContral);
				
				// 0: nothing, 1: intercept, 2: preview, 3 and up: perform (action - 3 + 1) times
				switch(action)
				{
				case 0:
					
					break;
				case 1:
					return true;
				case 2:
        			// The preview appears only if the listener can supply text, but the event is
        			// consumed either way.
        			if(mOnPreviewListener != null && mActions[i].getListener() instanceof PreviewActionListener)
        			{
        				mOnPreviewListener.show(this, ((PreviewActionListener)mActions[i].getListener()).getPreviewText());
        			}
					return true;
				default:
					if(UIMoniter.getInst()!=null)
					{
						int ext = 0;
						if(mActions[i] instanceof SlipAction)
						{
							ext = ((SlipAction)mActions[i]).getDirection();
						}
						// When UIMoniter rejects the action, the key drops its pressed look and
						// nothing fires; doingAction stays unchanged.
						if(!UIMoniter.getInst().isActionValid(this, UIActionCode.convertButtonAction(i, ext)))
						{
							if(mOnPreviewListener != null)
							{
								mOnPreviewListener.dismiss();
							}
							int[] state = getBackground().getState();
							int[] newstate = new int[state.length+2];
							int count = 0;
							
							for(int a=0; a<state.length; a++)
							{
								if(state[a]!=android.R.attr.state_pressed)
								{
									newstate[count] = state[a];
									count++;
								}
							}

							newstate[count] = 0;
							getBackground().setState(newstate);
							return true;
						}
					}
					
					
					if(i!=STYLE_CLICK)
					{
						if(i==STYLE_DOUBLECLICK)
						{
							// A double click while candidates are pending first clears all input.
							if(Engine.getInst().hasCandidate())
							{
								Engine.getInst().clearAllInput();
							}
						}
						
						
						// For example, action 3 runs once and action 5 runs three times.
						for(int a=0; a<=action-3; a++)
						{
							if(mActions[i] instanceof SlipAction && mActions[i].getListener() instanceof SlipAction.OnSlipListener)
							{
								SlipAction.OnSlipListener onSlipListener = (SlipAction.OnSlipListener)mActions[i].getListener();
								
								onSlipListener.OnSlip(this, ((SlipAction)mActions[i]).getDirection());
								doingAction = i;
							}else if(mActions[i] instanceof BihuaAction && mActions[i].getListener() instanceof BihuaAction.OnBihuaListener){
								BihuaAction.OnBihuaListener onBihuaListener = (BihuaAction.OnBihuaListener)mActions[i].getListener();
								onBihuaListener.OnBihua(this, ((BihuaAction)mActions[i]).getMoveContrail());
								doingAction = i;
							}else if(i==STYLE_LONGPRESS && mActions[i].getListener() instanceof OnLongPressListener)
							{
								OnLongPressListener listener = (OnLongPressListener)mActions[i].getListener();
								doingAction = i;
								
								// A true return stops the repeat runnable and leaves this for
								// loop, so no further long-press calls follow.
								if(listener.onLongPress(this))
								{
									//if onLongPress returns true, cancel the longpress 
									longpress = false;
									break;
								}
								
							}else
							{
								// Any other listener gets a plain onClick; for an
								// OnBihuaHintListener, its default onClick routes through onHint.
								mActions[i].getListener().onClick(this);
								doingAction = i;
							}
						}
						if(mOnPreviewListener != null)
						{
							mOnPreviewListener.dismiss();
						}
						
					}else
					{
						
						if(mActions[STYLE_DOUBLECLICK]!=null)
						{
								// Stamps the click time on the double-click action; setListener
								// always puts a DoubleClickAction in that slot.
								long nowTime = System.currentTimeMillis();
								((DoubleClickAction)mActions[STYLE_DOUBLECLICK]).setTimeMillis(nowTime);
						};
						//onClick event
						mActions[STYLE_CLICK].getListener().onClick(this);
						doingAction = i;
						
						if(mOnPreviewListener != null)
						{
							mOnPreviewListener.dismiss();
						}
					}
					// Reports the fired style to UIMoniter, with the slip direction as the extra
					// value.
					if(doingAction>=0) {
						int ext = 0;
						if (mActions[i] instanceof SlipAction) {
							ext = ((SlipAction) mActions[i]).getDirection();
						}
						UIMoniter.getInst().onAction(this, UIActionCode.convertButtonAction(doingAction, ext));	// ext of bihua or longpress is default 0
					}
					// finish the drawn stroke trace
					if ( Engine.getInst().getWidgetManager().getBihuaFilterWindow() != null ) {
						Engine.getInst().getWidgetManager().getBihuaFilterWindow().finishDraw(this, mMoveContral);
					}
					mMoveContral.clear();
					return true;
				}
			}
		}
		// All events are consumed, whether or not a slot acted.
		return true;
	}

	public void setListener(int actionStyle,
			View.OnClickListener listener) {
		
		// A null listener empties the slot, which turns that style off.
		if(listener==null)
		{
			mActions[actionStyle] = null;
			return;
		}
		IActionStyle as = null;

		// slide direction values: left -131072, right 131072, up 65534, down 2
		switch(actionStyle)
		{
		case STYLE_CLICK:
			as = new ClickAction();
			break;
		case STYLE_DOUBLECLICK:
			as = new DoubleClickAction();
			break;
		case STYLE_LONGPRESS:
			as = new LongPressAction();
			break;
		case STYLE_SLIDELEFT:
			as = new SlideAction(-131072, false);
			break;
		case STYLE_SLIDERIGHT:
			as = new SlideAction(131072, false);
			break;
		// Up and down slides learn whether a left or right slide is already set, so set the left
		// and right listeners first; later changes to those slots do not update this flag.
		case STYLE_SLIDEUP:
			as = new SlideAction(65534, mActions[STYLE_SLIDELEFT]!=null||
					mActions[STYLE_SLIDERIGHT]!=null);
			break;
		case STYLE_SLIDEDOWN:
			as = new SlideAction(2, mActions[STYLE_SLIDELEFT]!=null||
					mActions[STYLE_SLIDERIGHT]!=null);
			break;
		case STYLE_SLIPX:
		{	
			// The SlipAction threshold is the width divided by 3 in landscape or by 2 in portrait:
			// 720 px gives 240 or 360.
			int zigzag=Engine.getInst().getContext().getResources().getDimensionPixelSize(R.dimen.touchpal_width);
			
			if(Engine.getInst().getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
				zigzag /= 3;
			else
				zigzag /=2;
			
			as = new SlipAction(zigzag);
			break;
		}
		case STYLE_BIHUA:
			// Passing this lets the stroke action draw its trace over this key.
			int dis = Engine.getInst().getContext().getResources().getInteger(R.integer.BihuaFilterDis);
			as = new BihuaAction(dis, this);
			break;
		}
		as.setListener(listener);
		mActions[actionStyle] = as;
	}
	
	
	public View.OnClickListener getListener(int actionType)
	{
		return mActions[actionType]==null?null:mActions[actionType].getListener();
	}

	public void toUpperCase()
	{
		if(mDrawStyle!=null)
		{
			mDrawStyle.toUpperCase();
		}
	}
	public void toLowerCase()
	{
		if(mDrawStyle!=null)
		{
			mDrawStyle.toLowerCase();
		}
	}
	
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		setListener(STYLE_CLICK, l);
	}
	
	public View.OnClickListener getOnClickListener()
	{
		return (View.OnClickListener)mActions[STYLE_CLICK].getListener();
	}
	OnPreviewListener mOnPreviewListener;
	public void setOnPreviewListener(OnPreviewListener l)
	{
		mOnPreviewListener = l;
	}

	public void setMainText(String value) {
		// Without a draw style, the widget's own text is used.
		if(mDrawStyle!=null)
			mDrawStyle.setMainText(value);
		else
			setText(value);
	}


	public String getMainText() {
		// Text from either text draw style, otherwise the widget's own text.
		return mDrawStyle instanceof TextButton?((TextButton)mDrawStyle).getMainText():(mDrawStyle instanceof WhiteTextButton?((WhiteTextButton)mDrawStyle).getMainText():getText().toString());
	}
	
	public void setAltText(String value) {
		if(mDrawStyle!=null)
			mDrawStyle.setAltText(value);
	}

	public String getAltText() {
		// null when neither text draw style is set.
		return mDrawStyle instanceof TextButton?((TextButton)mDrawStyle).getAltText():(mDrawStyle instanceof WhiteTextButton?((WhiteTextButton)mDrawStyle).getAltText():null);
	}

	/**
	 * The first char of the alt text, or 0 when there is none.
	 */
	public char getAltChar() {
		String alt = getAltText();
		return alt == null || alt.length() == 0 ? 0 : alt.charAt(0);
	}

	public void clearAllActions() {
		for(int a=0; a<mActions.length; a++)
		{
			mActions[a] = null;
		}
	}

	public void setLeftText(String value) {
		if(mDrawStyle!=null)
			mDrawStyle.setLeftText(value);
	}

	public void setRightText(String value) {
		if(mDrawStyle!=null)
			mDrawStyle.setRightText(value);
	}


	public boolean getMainTextBold() {
		return bold;
	}
	
    private void playKeyboardFeedback() {
    	Engine.getInst().playKeyFeedback();
    }
    
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// release the drawing cache once the view leaves the window
		setDrawingCacheEnabled(false);
		super.onDetachedFromWindow();
	}

}
