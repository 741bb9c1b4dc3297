/*
 * Shows a transparent, non-touchable popup over the keyboard that draws the stroke a user traces
 * across keys, plus a short hint of a key's chars. Showing needs the input method's window to be
 * up, so setup and show both re-post themselves every 200 ms until it is; hide cancels a pending
 * show. Callers feed the growing contrail through updateDraw and then call finishDraw to drop the
 * trace. The inner view rebuilds its path from those points.
 */
package com.daltedex.smartinput.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.TouchPalIME;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.SettingsManager;
import com.daltedex.smartinput.ui.WidgetManager;
import com.daltedex.utilities.TLog;

public class BihuaFilterWindow extends PopupWindow{
	
	private WidgetManager mWidgetManager;

	private BihuaFilterWindow mBihuaFilterWindow;
	
	private Handler mHandler = new Handler();
	
	public BihuaFilterWindow(Context c, WidgetManager widgetManager) {
		super(c);
		// The view must exist before initializeRunnable runs, because initialize installs it as
		// the content; the field initializers, runnables included, have already run by this point.
		mBihuaFilterView = new BihuaFilterView(c);
		mWidgetManager = widgetManager;
		mBihuaFilterWindow = this;
		initializeRunnable.run();
		
	}
	
	private Runnable initializeRunnable = new Runnable() {
		private void initialize()
		{
			mBihuaFilterWindow.setBackgroundDrawable(null);
			mBihuaFilterWindow.setContentView(mBihuaFilterView);
			// Width and height come from the touchpal_width and touchpal_height dimensions; Button
			// uses touchpal_width to size slip gestures too.
			mBihuaFilterWindow.setWidth((int)Engine.getInst().getResources().getDimension(R.dimen.touchpal_width));
			mBihuaFilterWindow.setHeight((int)Engine.getInst().getResources().getDimension(R.dimen.touchpal_height));
			// Not touchable, so touches go to the keys beneath.
			mBihuaFilterWindow.setTouchable(false);
			Engine.getInst().AdjustAboutMetrics(mBihuaFilterWindow);
			mBihuaFilterView.setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));
			mBihuaFilterView.setBackgroundColor(0);
			
			
		}
		
		@Override
		public void run() {
			TouchPalIME ime = (TouchPalIME) Engine.getInst().getInputMethodService();
			if(ime.isShown())
			{
				initialize();
			}else
			{
				// Retries every 200 ms until the input method is shown, with no limit on retries.
				mHandler.postDelayed(initializeRunnable, 200);
			}
		}
	};
	
	
	private Runnable showRunnable = new Runnable() {
		
		private void show()
		{
			try {
				if (!mBihuaFilterWindow.isShowing()) 
				{
					mBihuaFilterWindow.showAtLocation(mWidgetManager.getInputView(), Gravity.BOTTOM|Gravity.LEFT,0,0);
				}
		
			}
			catch (WindowManager.BadTokenException ex)
			{
				TLog.e(TLog.TYPE_UI, "BihuaFilterWindow", "not shown", ex);
				// On BadTokenException the show is retried after 200 ms, and it keeps retrying
				// while the exception is thrown.
				mHandler.postDelayed(this, 200);
			}
			
		}
		
		@Override
		public void run() {
			TouchPalIME ime = (TouchPalIME) Engine.getInst().getInputMethodService();
			if(ime.isShown())
			{
				show();
			}else
			{
				mHandler.postDelayed(this, 200);
			}
		}
	};
	
	public void show() {
		showRunnable.run();
	}

	/**
	 * Shows the window with a hint for the key: its main and alt chars, centred at x over the
	 * key's row. The hint goes after a second, or when the next stroke starts.
	 */
	public void show(Button button, char mainChar, char altChar, int x) {
		// Builds main char, space, alt char: 'a' and '1' give "a 1".
		mBihuaFilterView.setHint(new String(new char[] {mainChar, ' ', altChar}), x, button);
		// Removing first makes each call restart the one-second timer instead of stacking timers.
		mHandler.removeCallbacks(hintRunnable);
		mHandler.postDelayed(hintRunnable, 1000);
		show();
	}

	private Runnable hintRunnable = new Runnable() {
		@Override
		public void run() {
			mBihuaFilterView.setHint(null, 0, null);
		}
	};
	
	public void hide() {
		// Only a showing window clears its path, but the pending show is cancelled either way, so
		// a retry loop started earlier cannot reopen the window after hide.
		if(isShowing()) {
			mBihuaFilterView.clear();
			try {
				dismiss();
			} catch (NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		mHandler.removeCallbacks(showRunnable);
	}

	
	public class BihuaFilterView extends View
	{
		private Path  mPath;
	    private Paint   mStrokePaint;
	    private Paint   mHintPaint;
	    private String  mHint;
	    private float   mHintX, mHintY;
	    
		public void initAll() {
			 mPath  = new Path();
			 mStrokePaint = new Paint();
			 mStrokePaint.setAntiAlias(true);
			 mStrokePaint.setDither(false);
			 mStrokePaint.setStyle(Paint.Style.STROKE);
			 mStrokePaint.setStrokeJoin(Paint.Join.ROUND);
			 mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
			 
			 mStrokePaint.setColor(0xFF0000FF);
			 mHintPaint = new Paint();
			 mHintPaint.setAntiAlias(true);
			 mHintPaint.setTextAlign(Paint.Align.CENTER);
			 mHintPaint.setColor(0xC00000FF);
		}

		/**
		 * A null hint removes it. The text is as high as the key, with its baseline at the
		 * key's bottom.
		 */
		public void setHint(String hint, int x, Button button) {
			mHint = hint;
			// With a null button the previous size and position stay, which is how hintRunnable
			// clears only the text.
			if (button != null) {
				mHintPaint.setTextSize(button.getHeight());
				mHintX = x;
				mHintY = button.getBottom();
			}
			invalidate();
		}
		
		public BihuaFilterView(Context c)
		{
			super(c);
			Log.d("BihuaFilterView", "Constructor");
			initAll();
		}
		
		public void clear() {
			mPath.reset();
			invalidate();
		}
	
		@Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            
			// The stroke width is read from settings on every draw, so a changed setting shows on
			// the next redraw.
			mStrokePaint.setStrokeWidth(SettingsManager.getInstance().getStrokewidth());
			canvas.drawPath(mPath, mStrokePaint);
			if (mHint != null)
				canvas.drawText(mHint, mHintX, mHintY, mHintPaint);
        }
		
		private void touch_start(float x, float y) {
	        mPath.reset();
	        mPath.moveTo(x, y);
	        mHint = null;
	        invalidate();
	    }
	    private void touch_move(float x, float y) {
	            mPath.lineTo(x, y);
	            invalidate();
	    }
	    private void touch_up(float x, float y) {
	        mPath.lineTo(x, y);
	        invalidate();
	        // The last point is added and then the path is reset, so the next draw shows no trace
	        // and the trace vanishes once a stroke finishes.
	        mPath.reset();
	        invalidate();
	    }

		public void onUpdateMoveContrail(Button button,
				MoveContrail moveContrail) 
		{
			// Rebuilds the whole path from every point on each call, so callers pass the full
			// contrail rather than only new points. Points are relative to the key, and adding its
			// left and top moves them into the key's parent coordinates: a point (15, 8) on a key
			// at left 120, top 40 is drawn at (135, 48).
			PointF point = moveContrail.get(0);
			float x = button.getLeft() + point.x;
			float y = button.getTop() + point.y;
			touch_start(x, y);
			
			for(int i=1; i<moveContrail.getSize(); i++)
			{
				point = moveContrail.get(i);
				x = button.getLeft() + point.x;
				y = button.getTop() + point.y;
				touch_move(x, y);
			}
			
		}

		public void onFinishMoveContrail(Button button,
				MoveContrail moveContrail)
		{
			// Only the last point matters here, since touch_up clears the path right after adding
			// it.
			PointF point = moveContrail.get(moveContrail.getSize()-1);
			float x = button.getLeft() + point.x;
			float y = button.getTop() + point.y;
			touch_up(x, y);
		}

	}

	public BihuaFilterView mBihuaFilterView;
	public void updateDraw(Button button, MoveContrail moveContrail) 
	{
		mBihuaFilterView.onUpdateMoveContrail(button, moveContrail);
	}
	public void finishDraw(Button button, MoveContrail moveContrail) 
	{
		mBihuaFilterView.onFinishMoveContrail(button, moveContrail);
	}
}
