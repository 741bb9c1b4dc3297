/*
 * Shows a full-screen popup of radio options for one candidate word: raise its priority, lower it,
 * or, for a user word only, delete it. show rebuilds the options every time and records the item,
 * and onClick acts on the tapped option's tag through the current language's dictionary and then
 * dismisses the popup. Pressing the delete key on an option also closes the popup.
 */
package com.daltedex.smartinput.ui.control;

import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;

public class WordAdjust implements View.OnClickListener,View.OnKeyListener
{
	PopupWindow popup;
	ICandidateItem mItem;
	RadioGroup frame;
	View root;
	LayoutInflater mInflater;
	
	public WordAdjust(LayoutInflater inflater)
	{
		mInflater = inflater;
		root = inflater.inflate(R.layout.word_adjust,null);
		
		// The popup is built from the engine's context, while the radio buttons built in show use
		// the inflater's context.
		popup = new PopupWindow(Engine.getInst().getContext());
		popup.setTouchable(true);
		popup.setContentView(root);
		popup.setWidth(WindowManager.LayoutParams.FILL_PARENT);
		popup.setHeight(WindowManager.LayoutParams.FILL_PARENT);
	}
	
	public void show(View view,ICandidateItem item)
	{
		mItem = item;
		frame = (RadioGroup)root.findViewById(R.id.WordFrame);
		// Clearing and emptying the group stops options from an earlier show from piling up.
		frame.clearCheck();
		frame.removeAllViews();
		
		RadioButton r = new RadioButton(mInflater.getContext());
		r.setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.changelanguage_textsize));
		r.setText(Engine.getInst().getContext().getResources().getText(R.string.SetHighPriority));
		r.setTextColor(Color.WHITE);
		// onClick dispatches on this tag string, so the tags set here must match the names it
		// compares against.
		r.setTag("high");
		r.setOnClickListener(this);
		r.setOnKeyListener(this);
		frame.addView(r);
		
		r = new RadioButton(mInflater.getContext());
		r.setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.changelanguage_textsize));
		r.setText(Engine.getInst().getContext().getResources().getText(R.string.SetLowPriority));
		r.setTextColor(Color.WHITE);
		r.setTag("low");
		r.setOnClickListener(this);
		r.setOnKeyListener(this);
		frame.addView(r);
		
		// The delete option is added only when the dictionary reports the item as a user word, so
		// the group holds two or three options.
		if(Engine.getInst().getLanguage().getDic().isUserWord(mItem))
		{
			r = new RadioButton(mInflater.getContext());
			r.setTextSize(Engine.getInst().getContext().getResources().getDimension(R.dimen.changelanguage_textsize));
			r.setText(Engine.getInst().getContext().getResources().getText(R.string.DeleteUserWord));
			r.setTextColor(Color.WHITE);
			r.setTag("delete");
			r.setOnClickListener(this);
			r.setOnKeyListener(this);
			frame.addView(r);
		}
		
		popup.showAtLocation(view, Gravity.NO_GRAVITY, 0, 0);
	}

	@Override
	public void onClick(View v)
	{
		String func = (String)v.getTag();
		
		if(func.equalsIgnoreCase("high"))
		{
			// Priority moves one step and is clamped to the range 1 to 7; for example, a word at 7
			// stays at 7 when raised, and a word at 1 stays at 1 when lowered.
			int score = Engine.getInst().getLanguage().getDic().getWordPriority(null, mItem.getWord());
			score ++;
			if(score > 7)
				score = 7;
			Engine.getInst().getLanguage().getDic().adjustWordPriority(mItem.getWord(), score);
		}
		else if(func.equalsIgnoreCase("low"))
		{
			int score = Engine.getInst().getLanguage().getDic().getWordPriority(null, mItem.getWord());
			score --;
			if(score < 1)
				score = 1;
			Engine.getInst().getLanguage().getDic().adjustWordPriority(mItem.getWord(), score);
		}
		else if(func.equalsIgnoreCase("delete"))
		{
			try{
				// Any exception from removal is printed and swallowed, and the popup is still
				// dismissed below.
				Engine.getInst().getLanguage().getDic().removeWord(mItem);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		popup.dismiss();
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		boolean hit = false;
		switch (keyCode)
		{
		// Returning true consumes the delete key, while all other keys return false and pass on to
		// normal handling.
		case KeyEvent.KEYCODE_DEL:
			popup.dismiss();
			hit = true;
			break;
		default:
			break;
		}
		return hit;
	}
	
	public void hide(){
		popup.dismiss();
	}
	
	public boolean isShowing(){
		return popup.isShowing();
	}
}
