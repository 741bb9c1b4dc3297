/*
 * Overlays the keyboard area with a vertical menu of up to three candidate buttons and a back
 * button. initialize must run before uninitialize: it adds the frame as a sibling of the keyboard
 * pad, spanning from the pad's top left to the button pad's bottom, then fills it. Choosing an
 * item returns the engine to surface mode 1 and passes the item to selectCandidate; back only
 * changes the mode.
 */
package com.daltedex.smartinput.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.ui.control.Button;

public class MenuSelectWidget {
	
	Engine			mEngine;
	LinearLayout	mMenuFrame;
	
	public MenuSelectWidget(){}
	
	public void initialize( View rootView, Engine engine, Object args )
	{
		initializeMenuFrame(  rootView );
		// args must be an ICandidateItem array or null, or the cast throws.
		initializeMenuItems( engine, (ICandidateItem[])args );
	}
	
	public void uninitialize( )
	{
		((ViewGroup) mMenuFrame.getParent() ).removeView( mMenuFrame );
		mMenuFrame = null;
	}
	
	private void initializeMenuFrame( View rootView )
	{
		View keyBoardPad = rootView.findViewById( R.id.KeyboardPad );
		View buttonPad = rootView.findViewById( R.id.ButtonPad );
		mMenuFrame = new LinearLayout( keyBoardPad.getContext() );
		mMenuFrame.setBackgroundResource( R.color.background );
		// Being clickable, the frame consumes touches on its blank areas instead of letting them
		// reach the keys beneath.
		mMenuFrame.setClickable( true );
		
		RelativeLayout parent = (RelativeLayout)keyBoardPad.getParent();
		// -1 is MATCH_PARENT; the alignment rules below then bound the frame to the pads.
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams( -1, -1 );
		layout.addRule( RelativeLayout.ALIGN_LEFT, keyBoardPad.getId() );
		layout.addRule( RelativeLayout.ALIGN_TOP, keyBoardPad.getId() );
		layout.addRule( RelativeLayout.ALIGN_RIGHT, keyBoardPad.getId() );
		layout.addRule( RelativeLayout.ALIGN_BOTTOM, buttonPad.getId() );
		mMenuFrame.setOrientation( LinearLayout.VERTICAL );
		parent.addView( mMenuFrame, layout );
	}
	
	private void initializeMenuItems( Engine engine, ICandidateItem[] data )
	{
		mEngine = engine;
		// With null data the frame stays empty, without even a back button.
		if( data != null )
		{
			mMenuFrame.measure( 0, 0 );
			int mKeyHeight = mMenuFrame.getContext().getResources().getDimensionPixelSize( R.dimen.qwerty_key_height );
			// Items past the third are ignored, e.g. five items give three buttons.
			int count = data.length > 3 ? 3 : data.length;
			
			for( int i=0; i<count; ++i )
			{
				Button b = new Button( mMenuFrame.getContext() );
				
				b.setBackgroundResource( R.drawable.key_btn_ctrl );
				b.setText( data[i].getWord() );
				// The tag carries the item to the click listener.
				b.setTag( data[i] );
				b.setTextColor( Engine.getInst().getContext().getResources().getColor(R.color.button_main) );
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( -1, mKeyHeight );
				mMenuFrame.addView( b, layout );
				b.setSoundEffectsEnabled(false);
				b.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						ICandidateItem item = (ICandidateItem)v.getTag();
						// The surface mode changes before the candidate is selected.
						mEngine.changeSurfaceMode( 1, null, true);
						mEngine.selectCandidate( item, false );
					}} );
			} 
			
			// pad the menu with empty rows up to three
			for( int i=count; i<3; ++i )
			{
				// Empty rows keep each line at key height, so the back row always lands fourth;
				// one item adds two empty rows.
				LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( -1, mKeyHeight );
				LinearLayout dummy = new LinearLayout( mMenuFrame.getContext() );
				mMenuFrame.addView( dummy, layout );
			}		
			
			// Runs once the three rows exist and before the back row is added.
			Engine.getInst().AdjustAboutMetrics(mMenuFrame);
		
		    LinearLayout backFrame = new LinearLayout( mMenuFrame.getContext() );
		    // The back row fills the rest of the frame, and right gravity puts the half-key-wide
		    // back button at its right edge.
		    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams( -1, -1 );
		    backFrame.setOrientation( LinearLayout.VERTICAL );
		    backFrame.setGravity( Gravity.RIGHT );
		    Button back = new Button( mMenuFrame.getContext() );
		    back.setId( R.id.Back );
		    back.setBackgroundResource( R.drawable.key_fun_back_ctrl );
		    back.setGravity( Gravity.CENTER );
		    back.setSoundEffectsEnabled(false);
		    back.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
					Engine.getInst().changeSurfaceMode( 1, null, true);
				}});
		   
		    mMenuFrame.addView( backFrame, layout );
		    backFrame.addView( back, new LinearLayout.LayoutParams( Engine.getInst().getContext().getResources().getDimensionPixelSize( R.dimen.halfqwerty_key_width ), -1 ) );
		}
	}
	
}
