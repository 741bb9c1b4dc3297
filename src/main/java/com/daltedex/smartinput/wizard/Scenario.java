/*
 * Holds an ordered list of wizard steps and runs them one at a time, with mIndex naming the
 * current step and SCENARIO_STOPPED (-1) meaning not started or stopped. play() sends any init
 * commands to WizardManager and restarts input. It then polls on a Handler every 100 ms until the
 * input view is active before running the first step. Later steps run only when a caller invokes
 * playNext(), and stop() cancels pending polls and resets the index.
 */
package com.daltedex.smartinput.wizard;

import android.os.Handler;
import android.util.Log;

import com.daltedex.smartinput.wizard.action.IStateAction;

import java.util.ArrayList;

public class Scenario {

	public static final int SCENARIO_STOPPED = -1;

	private int mID;

	private String mTitle;
	
	private String mSubTitle;

	protected ArrayList<IStateAction> mActionList;

	protected int mIndex = 0;

    protected int[] mInitCmdList;

    private Handler mHandler = new Handler();

	public Scenario(int id, String title, String subTitle) {
	    mID = id;
		mTitle = title;
		mSubTitle = subTitle;
		mActionList = new ArrayList<IStateAction>();
		// Starting at -1 keeps isActive() false until playNext() moves to step 0.
		mIndex = SCENARIO_STOPPED;
	}
	
	public Scenario(int id, String title) {
	    this(id, title, "");
	}

	public int getID() {
	    return mID;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getSubTitle() {
		return mSubTitle;
	}
	
	public void clearAction() {
		mActionList.clear();
	}

	public void addAction(IStateAction action) {
		mActionList.add(action);
	}

	public void addActionList(ArrayList<IStateAction> listAction) {
		mActionList.addAll(listAction);
	}

    public void addInitCmd(int[] cmdList) {
        mInitCmdList = cmdList;
    }

	public boolean isActive() {
		return (mIndex >= 0 && mIndex < mActionList.size());
	}

	public final IStateAction getAction(int index) {
		return index >= 0 && index < mActionList.size() ? mActionList
				.get(index) : null;
	}

	public IStateAction getCurrentAction() {
		return !isActive() ? null : mActionList.get(mIndex);
	}

	public int getCurruntIndex() {
		return mIndex;
	}

	public int getSize() {
		return mActionList.size();
	}

	public boolean play() {
		if (mActionList.isEmpty())
			return false;
		
        if(mInitCmdList != null)
        {
            for(int i = 0; i < mInitCmdList.length; i++) {
                WizardManager.getInst().doTouchPalCommand(mInitCmdList[i]);
            }
            WizardManager.getInst().restartInput();
        }

		// wait until the input view is active before starting the first action
		mHandler.postDelayed(new Runnable() {
		    public void run() {
		        if(WizardManager.getInst().isActive()) {
		            if(WizardManager.getInst().isInputActive()) {
        				// Reset to -1 because playNext() pre-increments, so the first action run
        				// is always index 0, even if the scenario ran before.
        				mIndex = SCENARIO_STOPPED;
        				playNext();
		            } else {
		                // Re-posts this same runnable to check again in 100 ms; if the wizard
		                // becomes inactive, polling ends without starting the scenario.
		                mHandler.postDelayed(this, 100);
		            }
		        }
		    }
		}, 0);
		return true;
	}
	
	public boolean playNext() {
	    
	    mIndex++;
        
	    if (!(mIndex >= 0 && mIndex < mActionList.size())) {
            return false;
        }
	    
	    mActionList.get(mIndex).doAction();
	    return true;

	}

	public boolean isLast() {
		// With a stopped index and an empty list, both sides are -1; the mIndex >= 0 test keeps
		// that from counting as last.
		return mIndex >= 0 && mIndex == mActionList.size() - 1;
	}

	public boolean stop() {
		mHandler.removeCallbacksAndMessages(null);
		mIndex = SCENARIO_STOPPED;
		return true;
	}

	public void dump() {
		Log.i("wizard", " scenario: finished/size=[" + mIndex + '/'
				+ mActionList.size() + ']');
	}
}
