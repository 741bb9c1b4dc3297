/*
 * Keeps the state of one text composition: a list of input clusters, each holding typed key codes
 * and possibly a chosen candidate word, plus a separate list of stroke clusters, a cursor, a
 * fast-filter string, caps-lock and separator states and a short word history. Keys enter through
 * AppendInputCode, which is gated by verifyInput, or through AppendBihuaCode. composeCandidate
 * attaches a chosen word to the last cluster and splits off the inputs the word did not consume,
 * and confirmInput marks every cluster confirmed. getInputCodes and getBihuaCodes turn unconfirmed
 * clusters into search codes, and the display methods render all clusters as text.
 */
package com.daltedex.smartinput.engine;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.daltedex.smartinput.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class CInputContext implements IInputContext
{
	/**
	 * Plain-text copy of the last getDisplayString result, without spans; it stays empty until
	 * that method runs.
	 */
	String lastDisplayString = "";

	// Configuration
	private String[] INPUT_CODE_TABLE;
	/**
	 * Correction tables are indexed by key code minus a base: 0x10021 for T9, 0x10061 for the
	 * T-plus table and 0x10181 for the hard table. INPUT_CODE_TABLE above uses 0x10001, and in
	 * getKeyCodeExpendResult also 0x10091.
	 */
	private String[] INPUT_CODE_TABLET9;
	private String[] INPUT_CODE_TABLETPLUS;
	private String[] INPUT_CODE_TABLEHARD;
	/**
	 * verifyInput applies this limit to the last cluster after its last stroke-word key, and
	 * AppendBihuaCode applies it to the whole stroke list.
	 */
	static final int MAX_BIHUA_INPUT_LENGTH = 16;
	
	// Filter and history
	private String mFilter;
	/**
	 * Only the last cluster receives new keys; a new cluster is started when the list is empty or
	 * its last cluster is confirmed.
	 */
	private LinkedList<InputCluster> mInputCodes = new LinkedList<InputCluster>();
	/**
	 * Filled by AppendBihuaCode, cleared whenever a normal key is appended or a candidate is
	 * composed, and shortened first by eraseLastInput.
	 */
	private LinkedList<InputCluster> mBihuaCodes = new LinkedList<InputCluster>();
	private int mCapsLockToggled = R.attr.state_shift_none;
	/**
	 * Oldest entry at the head, newest at the tail; newHistory recycles the head object once
	 * MAX_HISTORY_SIZE entries exist.
	 */
	private LinkedList<InputHistory> mHistories = new LinkedList<InputHistory>();
	private final static int MAX_HISTORY_SIZE = 5;
	/**
	 * Cursor inside the last cluster's inputs: -1 means after the end, 0 before the first input,
	 * and n after the n-th input. It is reset to -1 whenever clusters are added, removed or
	 * rebuilt.
	 */
	private int currentPosition = -1;
	/**
	 * Holds an R.attr state; state_separator_once is the only state that resetPrefixSeparator
	 * clears.
	 */
	private int mPrefixSeparator = R.attr.state_separator_none;
	
	/**
	 * INPUTCHAR values tag single keys as plain or overridden by a fast-filter char. INPUTCLUSTER
	 * values tag clusters as raw keys, a candidate that is shown but can still be undone, or a
	 * confirmed word. Both groups use 1 and 2, so a flag is only meaningful against its own group.
	 */
	public static final int INPUTCHAR_INPUT = 1, INPUTCHAR_FAST_FILTER = 2, INPUTCLUSTER_DIRECT_INPUT = 1, INPUTCLUSTER_PREDICTIVE = 2, INPUTCLUSTER_CONFIRMED = 3;
	
	/**
	 * verifyInput refuses these codes as the first key of a composition.
	 */
	public static final int[]	mZhuyinTones = {	714, 
													711, 
													715, 
													729
									   			};
	
	public int getCurrentPositon()
	{
		return currentPosition;
	}
	
	/**
	 * From the last slot the cursor goes to -1, and at -1 it stays put. With three inputs the
	 * steps are 2, 3, then -1. A last cluster must exist whenever the cursor is not -1.
	 */
	public void moveCurrentPositionRight()
	{
		if ( currentPosition != -1 )
		{
			if ( currentPosition == mInputCodes.getLast().getLength() )
			{
				currentPosition = -1;
			}
			else
			{
				++currentPosition;
			}
		}
	}
	
	/**
	 * From -1 the cursor jumps to the last cluster's length, for example 3 for three inputs, then
	 * counts down and stops at 0. A cluster must exist when this is called at -1, because getLast
	 * needs one.
	 */
	public void moveCurrentPositionLeft()
	{
		if ( currentPosition != 0 )
		{
			if ( currentPosition == -1 )
			{
				currentPosition = mInputCodes.getLast().getLength();
			}
			else
			{
				--currentPosition;
			}
		}
	}
	
	/**
	 * The four setters keep the caller's array reference without copying. getButtons,
	 * isKeyCodeExpendable, getKeyCodeExpendResult and setInputCodes index into these tables.
	 */
	public void setupQwertyCorrectionTable(String[] table)
	{
		INPUT_CODE_TABLE = table;
	}

	public void setupT9CorrectionTable(String[] table)
	{
		INPUT_CODE_TABLET9 = table;
	}

	public void setupTPlusCorrectionTable(String[] table)
	{
		INPUT_CODE_TABLETPLUS = table;
	}

	public void setupHardCorrectionTable(String[] table)
	{
		INPUT_CODE_TABLEHARD = table;
	}

	public void setCapsLock(int status)
	{
		mCapsLockToggled = status;
	}

	public int getCapsLock()
	{
		return mCapsLockToggled;
	}
	
	public boolean isCapsLockToggled()
	{
		return mCapsLockToggled == R.attr.state_shift_capslock;
	}
	
	/**
	 * Every separator change, resets included, passes through here, so the engine's
	 * updateSeparator runs each time.
	 */
	public void setPrefixSeparator(int status)
	{
		mPrefixSeparator = status;
		Engine.getInst().updateSeparator();
	}
	
	public int getPrefixSeparator()
	{
		return mPrefixSeparator;
	}
	
	public boolean isSeparatorToggled()
	{
		return mPrefixSeparator != R.attr.state_separator_none;
	}

	/**
	 * Only the one-shot state is cleared; a persistent separator state stays set. Callers run this
	 * when the composition becomes empty.
	 */
	public void resetPrefixSeparator()
	{
		if(getPrefixSeparator() == R.attr.state_separator_once)
		{
			setPrefixSeparator(R.attr.state_separator_none);
		}
	}
	
	/**
	 * Builds search codes from the unconfirmed clusters in order. In pinyin with the separator
	 * toggled, code 57345 goes before each such cluster's codes, so unconfirmed clusters ab and c
	 * give 57345 a b 57345 c. Fast-filtered inputs contribute their filter char instead of their
	 * key code.
	 */
	public List<InputCode> getInputCodes()
	{
		ArrayList<InputCode> result = new ArrayList<InputCode>();
		for (int i=0; i<mInputCodes.size(); ++i)
		{
			InputCluster cluster = mInputCodes.get(i);
			if (cluster.flag == INPUTCLUSTER_CONFIRMED)
			{
				continue;
			}
			
			if ( Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN && isSeparatorToggled() )
			{
				InputCode inputCode = new InputCode();
				inputCode.shift = false;
				inputCode.code = 57345;
				result.add(inputCode);
			}
			
			result.addAll(Arrays.asList(cluster.getSearchCodes()));
		}
		return result;
	}

	/**
	 * Returns false with nothing changed when verifyInput refuses the key. Otherwise it drops any
	 * fast filter, opens a cluster if needed, inserts at the cursor or appends at -1, and sets the
	 * cluster back to direct input, so a predictive cluster becomes editable raw input again.
	 */
	public boolean AppendInputCode(int code, boolean shift, char mainChar)
	{
		if ( !verifyInput(code, shift, mainChar) )
			return false;
		
		cancelFilter();
		if (mInputCodes.size() == 0)
		{
			// A fresh cluster is empty, so the cursor returns to the end.
			mInputCodes.add(new InputCluster());
			currentPosition = -1;
		}
		else
		{
			if (mInputCodes.getLast().flag == INPUTCLUSTER_CONFIRMED)
			{
				mInputCodes.add(new InputCluster());
				currentPosition = -1;
			}
		}
		
		InputCluster lastCluster = mInputCodes.getLast();
		InputChar c = new InputChar();
		c.inputCode = code;
		c.shift = shift;
		c.inputMainChar = mainChar;
		c.flag = INPUTCHAR_INPUT;
		
		if(currentPosition == -1)
		{
			lastCluster.appendInputs(c);
		}
		else
		{
			// The key is inserted before the cursor, which then advances. Typing x at cursor 1
			// over abc gives axbc with the cursor at 2.
			lastCluster.insertInputs(c, currentPosition);
			++ currentPosition;
		}
		
		lastCluster.flag = INPUTCLUSTER_DIRECT_INPUT;
		// A normal key discards any pending stroke input.
		mBihuaCodes.clear();
		
		return true;
	}

	private boolean verifyInput(int code, boolean shift, char mainChar)
	{
		// A stroke-word key is accepted only right after one of the stroke keys listed below. It
		// therefore can neither start input nor follow another stroke-word key.
		if ( code == Keycode.KEYCODE_STROKE_WORD )
		{
			if ( !hasInput() )
				return false;
			
			InputCluster last = mInputCodes.getLast();
			
			if ( last.inputs.length == 0 )
				return false;
			
			switch ( last.inputs[last.inputs.length-1].inputCode )
			{
			case Keycode.KEYCODE_STROKE_HENG:
			case Keycode.KEYCODE_STROKE_SHU:
			case Keycode.KEYCODE_STROKE_PIE:
			case Keycode.KEYCODE_STROKE_NA:
			case Keycode.KEYCODE_STROKE_ZHE:
			case Keycode.KEYCODE_STROKE_ANY:
				return true;
			default:
				return false;
			}
		}
		
		for ( int i=0; i<mZhuyinTones.length; ++i)
			if ( code == mZhuyinTones[i] && !hasInput() )
				return false;

		// In pinyin, code 57345 is refused right after another 57345, and also when the only input
		// so far is the T9 symbol key.
		if ( code == 57345 )
		{
			if ( Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_PINYIN )
			{
				InputCluster last = mInputCodes.size() == 0 ? null : mInputCodes.getLast();
				if ( last != null && last.inputs[last.inputs.length-1].inputCode == 57345 )
					return false;
				else if ( getInputCount() == 1 && getLastInputCode() == Keycode.KEYCODE_T9_SYMBOL )
					return false;
			}
		}
		
		// In stroke mode, no new key is accepted while unconfirmed input exists but the engine has
		// no candidate for it.
		if ( Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_BIHUA )
		{
			if ( Engine.getInst().getInputContext().hasUnconfirmedInput() && !Engine.getInst().hasCandidate() )
			{
				return false;
			}
		}
		
		// Below 16 inputs a key is accepted. Otherwise only the inputs after the last stroke-word
		// key are counted. With 20 inputs and that key at index 5, 20-5=15 passes. With no such
		// key, sep stays -1 and 20-(-1)=21 is refused.
		if ( Engine.getInst().getLanguage().getType() == Language.TYPE_CHS_BIHUA )
		{
			if (!mInputCodes.isEmpty())
			{
				InputCluster last = mInputCodes.getLast();
				if (last.inputs.length < MAX_BIHUA_INPUT_LENGTH)
				{
					return true;
				}
				else
				{
					int sep = -1;
					for (int i=last.inputs.length-1; i>=0; -- i)
					{
						if (last.inputs[i].inputCode == Keycode.KEYCODE_STROKE_WORD)
							{
							sep = i;
							break;
						}
					}
					
					if (last.inputs.length - sep <= MAX_BIHUA_INPUT_LENGTH)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Resets the composition, cursor, filter and stroke list; history, caps lock and a persistent
	 * separator are kept.
	 */
	public void clearInputCode()
	{
		mInputCodes.clear();
		currentPosition = -1;
		mFilter = null;
		resetPrefixSeparator();
		mBihuaCodes.clear();
	}

	public void clearBihuaCode()
	{
		mBihuaCodes.clear();
	}

	public void restorePrimalInput()
	{
	}

	/**
	 * Gives one string per search code from getInputCodes. Codes below 256 become that char, codes
	 * in the T9 or QWERTY range become their table entry, and any other code becomes an empty
	 * string. getInputCodes is rebuilt on each call in the loop.
	 */
	public String[] getButtons()
	{
		String[] retval = new String[getInputCodes().size()];
		for (int i = 0; i < getInputCodes().size(); i++)
		{
			int input_code = getInputCodes().get(i).code;

			StringBuilder tmp = new StringBuilder();

			if (input_code < 256)
			{
				tmp.append((char) input_code);
			}
			else if (input_code >= 0x10021 && input_code < 0x10030)
			{
				tmp.append(INPUT_CODE_TABLET9[input_code - 0x10021]);
			}
			else if (input_code >= 0x10001 && input_code < 0x10020)
			{
				tmp.append(INPUT_CODE_TABLE[input_code - 0x10001]);
			}

			// Bubble sort of the string's chars in ascending order, so a table entry cba becomes
			// abc.
			for (int j = 0; j < tmp.length(); j++)
			{
				for (int k = 0; k < tmp.length() - 1; k++)
				{
					if (tmp.charAt(k) > tmp.charAt(k + 1))
					{
						char chtmp = tmp.charAt(k);
						tmp.setCharAt(k, tmp.charAt(k + 1));
						tmp.setCharAt(k + 1, chtmp);
					}
				}
			}
			retval[i] = tmp.toString();
		}

		// The filter overwrites the first filter-length entries with single chars, so it must not
		// be longer than the code list.
		if (getFilter() != null)
		{
			for (int i = 0; i < getFilter().length(); i++)
			{
				retval[i] = "" + getFilter().charAt(i);
			}
			return retval;
		}
		return retval;
	}

	public InputHistory getHistory(int i)
	{
		// Index 0 is the newest entry, and an index at or past the size returns null.
		return (i >= mHistories.size()) ? null : mHistories.get(mHistories.size() - 1 - i);
	}

	/**
	 * After five entries, the head object is removed, overwritten and appended at the tail, so the
	 * list never grows past MAX_HISTORY_SIZE.
	 */
	public void newHistory(boolean capsLock, String word)
	{
		InputHistory ih;
		if (mHistories.size() < MAX_HISTORY_SIZE)
		{
			ih = new InputHistory();
		}
		else
		{
			ih = mHistories.remove();
		}
		ih.capsLock = capsLock;
		ih.word = word;
		mHistories.offer(ih);
	}

	/**
	 * Rebuilds the composition from text as clusters that carry a candidate string but no inputs,
	 * with their flag left at 0. Style 0 makes one cluster per char. Style 1 gives each char a
	 * cluster holding the first T9 entry that contains it, and drops chars found in no entry. Any
	 * other style leaves the list empty.
	 */
	public void setInputCodes(String str, int style)
	{
		mInputCodes = new LinkedList<InputCluster>();
		currentPosition = -1;

		if (style == 0)
		{
			for (int i = 0; i < str.length(); i++)
			{
				InputCluster ic = new InputCluster();
				ic.candidateString = "" + str.charAt(i);
				mInputCodes.add(ic);
			}
		}
		else if (style == 1)
		{
			for (int i = 0; i < str.length(); i++)
			{
				// 遍历T9表，找到对应的字母并取一个编码
				for (int j = 0; j < INPUT_CODE_TABLET9.length; j++)
				{
					if (INPUT_CODE_TABLET9[j].indexOf(str.charAt(i)) >= 0)
					{
						InputCluster ic = new InputCluster();
						ic.candidateString = INPUT_CODE_TABLET9[j];
						mInputCodes.add(ic);
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes count inputs from the front. Whole clusters go while they are no longer than the
	 * remaining count, then a prefix of the next cluster is cut. Clusters of 2 and 3 with count 3
	 * lose the first cluster and one input of the second, leaving 2. An input-less cluster at the
	 * front is removed without using up count.
	 */
	public void eraseFirstInput(int count)
	{
		mFilter = null;
		currentPosition = -1;
		while (count > 0 && mInputCodes.size() > 0)
		{
			if (mInputCodes.get(0).inputs.length > count)
			{
				InputCluster first = mInputCodes.get(0);
				InputChar[] ic = new InputChar[first.inputs.length - count];
				System.arraycopy(first.inputs, count, ic, 0, ic.length);
				first.inputs = ic;
				count = 0;
			}
			else
			{
				count -= mInputCodes.get(0).inputs.length;
				mInputCodes.remove(0);
			}
		}
	}

	/**
	 * Backspace. Pending stroke input is shortened first. Otherwise a confirmed last cluster is
	 * removed whole, and an unconfirmed one loses the input just before the cursor.
	 */
	public void eraseLastInput()
	{
		if ( mBihuaCodes.size() > 0 )
		{
			InputCluster last = mBihuaCodes.getLast();
			if ( last.inputs.length == 1 )
				mBihuaCodes.removeLast();
			else
			{
				InputChar[] ic = new InputChar[last.inputs.length-1];
				System.arraycopy(last.inputs, 0, ic, 0, ic.length);
				last.inputs = ic;
			}
		}
		else if (mInputCodes.size() != 0)
		{
			cancelFilter();
			InputCluster last = mInputCodes.getLast();
			// For prediction result, don't erase character by character
			if (last.flag == INPUTCLUSTER_CONFIRMED)
			{
				mInputCodes.removeLast();
			}
			else
			{
				// At cursor 0 nothing precedes the cursor, so nothing is erased. At -1, eraseInput
				// removes the last input and the cursor stays -1.
				if (currentPosition != 0)
				{
					last.eraseInput(currentPosition);
				}
				if (currentPosition > 0)
				{
					currentPosition --;
				}
				
				// An emptied cluster is removed and the cursor returns to the end.
				if (last.inputs.length == 0)
				{
					mInputCodes.removeLast();
					currentPosition = -1;
				}
				
				if (mInputCodes.size() == 0)
				{
					resetPrefixSeparator();
				}
			}
		}
	}

	/**
	 * Removes the whole last cluster together with stroke input and filter. Once nothing remains,
	 * clearInputCode also resets the cursor, filter and one-shot separator.
	 */
	public void eraseBatch()
	{
		if (mInputCodes.size() != 0)
		{
			cancelFilter();
			clearBihuaCode();
			
			currentPosition = -1;
			mInputCodes.removeLast();
			
			if (!hasInput())
			{
				clearInputCode();
			}
			
			if (mInputCodes.size() == 0)
			{
				resetPrefixSeparator();
			}
		}
	}

	/**
	 * Because T9 is tried first, a code such as 0x10025 goes to the T9 table whenever that table
	 * is long enough, even if it also lies in the QWERTY range. Inside a table's range, the result
	 * is true only for a non-null entry.
	 */
	public boolean isKeyCodeExpendable(int keyCode)
	{
		// Ranges are tried in this order, and each is bounded by its table length. Codes outside
		// every table count as expandable unless Keycode.isDalteDexPUA says otherwise.
		if (INPUT_CODE_TABLET9 != null && keyCode >= 0x10021 && keyCode - 0x10021 < INPUT_CODE_TABLET9.length)
		{
			return INPUT_CODE_TABLET9[keyCode - 0x10021] != null;
		}
		else if (INPUT_CODE_TABLE != null && keyCode >= 0x10001 && keyCode - 0x10001 < INPUT_CODE_TABLE.length)
		{
			return INPUT_CODE_TABLE[keyCode - 0x10001] != null;
		}
		else if (INPUT_CODE_TABLETPLUS != null && keyCode >= 0x10061 && keyCode - 0x10061 < INPUT_CODE_TABLETPLUS.length)
		{
			return INPUT_CODE_TABLETPLUS[keyCode - 0x10061] != null;
		}
		else if (INPUT_CODE_TABLEHARD != null && keyCode >= 0x10181 && keyCode - 0x10181 < INPUT_CODE_TABLEHARD.length)
		{
			return INPUT_CODE_TABLEHARD[keyCode - 0x10181] != null;
		}
		else if( !Keycode.isDalteDexPUA(keyCode) )
		{
			return true;    // default is true.
		}
		else
		{
			return false;
		}
	}

	/**
	 * Uses the same order as isKeyCodeExpendable, plus a second QWERTY range based at 0x10091 that
	 * is tried before the hard table. A null entry comes back as null. A code outside every range
	 * becomes the single char of its low 16 bits, so 0x10200 beyond the hard table yields char
	 * 0x0200.
	 */
	public String getKeyCodeExpendResult(int keyCode)
	{
		if (INPUT_CODE_TABLET9 != null && keyCode >= 0x10021 && keyCode - 0x10021 < INPUT_CODE_TABLET9.length)
		{
			return INPUT_CODE_TABLET9[keyCode - 0x10021];
		}
		else if (INPUT_CODE_TABLE != null && keyCode >= 0x10001 && keyCode - 0x10001 < INPUT_CODE_TABLE.length)
		{
			return INPUT_CODE_TABLE[keyCode - 0x10001];
		}
		else if (INPUT_CODE_TABLETPLUS != null && keyCode >= 0x10061 && keyCode - 0x10061 < INPUT_CODE_TABLETPLUS.length)
		{
			return INPUT_CODE_TABLETPLUS[keyCode - 0x10061];
		}
		else if ( INPUT_CODE_TABLE != null && keyCode >= 0x10091 && keyCode - 0x10091 < INPUT_CODE_TABLE.length )
		{
			return INPUT_CODE_TABLE[keyCode - 0x10091];
		}
		else if (INPUT_CODE_TABLEHARD != null && keyCode >= 0x10181 && keyCode - 0x10181 < INPUT_CODE_TABLEHARD.length)
		{
			return INPUT_CODE_TABLEHARD[keyCode - 0x10181];
		}
		else
		{
			return String.valueOf((char) keyCode);
		}
	}

	public String getFilter()
	{
		return mFilter;
	}

	public void setFilter(String filter)
	{
		// Only stores the string. getButtons reads it, while cancelFilter, clearInputCode and most
		// edits reset it to null.
		mFilter = filter;
	}

	/**
	 * @return the number of stored histories
	 */
	public int getHistorySize()
	{
		return mHistories.size();
	}

	static private final CharacterStyle SPAN_PREDICT_BGCOLOR_HL = new BackgroundColorSpan(0xFF66CDAA);
	/**
	 * getDisplayString passes this span through CharacterStyle.wrap, so each confirmed cluster
	 * gets its own span object. Setting the same span object again on a Spannable moves it instead
	 * of adding a second range.
	 */
	static private final CharacterStyle SPAN_CONFIRMED_BGCOLOR_HL = new BackgroundColorSpan(0xFF8888FF);
	static public CharacterStyle getDefaultBackgroundCompositionCharacterStyle()
	{
		return SPAN_PREDICT_BGCOLOR_HL;
	}
	static private final CharacterStyle SPAN_UNDERLINE = new UnderlineSpan();
	static private final CharacterStyle SPAN_TEXTCOLOR = new ForegroundColorSpan(0xFF000000);
	
	
	/**
	 * restorePredictive first folds earlier predictive state back into raw input. With no
	 * clusters, the word becomes a confirmed cluster whatever confirmed says. With zero consumed
	 * evidence, the last cluster just takes the word. Otherwise the last cluster keeps its first
	 * consumedEvidence inputs, and the rest move to a new direct-input cluster.
	 */
	public void composeCandidate(Engine engine, int fromLangPackType, ICandidateItem item, boolean confirmed)
	{
		restorePredictive();
		
		int flag = INPUTCLUSTER_PREDICTIVE;
		if (confirmed)
		{
			flag = INPUTCLUSTER_CONFIRMED;
		}
		int consumedEvidence = item.getConsumedEvidenceCount();
		if (mInputCodes.size() == 0)
		{
			InputCluster cluster = new InputCluster();
			cluster.candidateString = item.getWord();
			cluster.fromLangPackType = fromLangPackType;
			cluster.flag = INPUTCLUSTER_CONFIRMED;
			mInputCodes.add(cluster);
		}
		else if (consumedEvidence == 0)
		{
			InputCluster cluster =  mInputCodes.getLast();
			cluster.candidateString = item.getWord();
			cluster.flag = flag;
			cluster.fromLangPackType = fromLangPackType;
		}
		else
		{
			InputCluster confirmedCluster = mInputCodes.getLast();
			
			confirmedCluster.candidateString = item.getWord();
			confirmedCluster.fromLangPackType = fromLangPackType;
			confirmedCluster.flag = flag;
			
			// For a last cluster abcd with 2 inputs consumed, ab keeps the word and a new cluster
			// cd is appended. With 4 or more consumed, nothing is split.
			if ( consumedEvidence < confirmedCluster.inputs.length )
			{
				InputCluster newCluster =  new InputCluster();
				newCluster.flag = INPUTCLUSTER_DIRECT_INPUT;
				
				InputChar[] inputs = confirmedCluster.inputs;
				
				confirmedCluster.inputs = Arrays.asList(inputs).subList(0, consumedEvidence).toArray(new InputChar[consumedEvidence]);
				newCluster.inputs = Arrays.asList(inputs).subList(consumedEvidence, inputs.length).toArray(new InputChar[inputs.length - consumedEvidence]);
				
				mInputCodes.add(newCluster);

				currentPosition = -1;
			}
		}
		mBihuaCodes.clear();
	}
	
	/**
	 * Confirmed clusters are left alone. The first unconfirmed cluster collects the inputs of
	 * itself and of all later unconfirmed clusters, loses its candidate and evidence, and becomes
	 * direct input. The list is then cut to the confirmed count plus one. For example, confirmed,
	 * predictive ab, direct cd gives trimPosition 2, leaving the confirmed cluster and one cluster
	 * abcd.
	 */
	private void restorePredictive()
	{
		// Clear filter string
		mFilter = null;

		// Trim stuff behind a predictive string
		Iterator<InputCluster> iter = mInputCodes.iterator();
		InputCluster lastCandidateCluster = null;
		ArrayList<InputChar> inputCodes = new ArrayList<InputChar>();
		int trimPosition = 1;
		while(iter.hasNext())
		{
			InputCluster cluster = iter.next();
			
			if (cluster.flag == INPUTCLUSTER_CONFIRMED)
			{
				trimPosition ++;
			}
			else if ( lastCandidateCluster == null )
			{
				lastCandidateCluster = cluster;
				lastCandidateCluster.flag = INPUTCLUSTER_DIRECT_INPUT;
				lastCandidateCluster.predictiveEvidence = null;
				
				inputCodes.addAll(Arrays.asList(cluster.inputs));
			}
			else
			{
				inputCodes.addAll(Arrays.asList(cluster.inputs));
			}
		}
		
		while ( mInputCodes.size() > trimPosition )
		{
			mInputCodes.removeLast();
		}
		
		if ( lastCandidateCluster != null )
		{
			lastCandidateCluster.inputs = inputCodes.toArray(new InputChar[0]);
			lastCandidateCluster.candidateString = null;
			lastCandidateCluster.fromLangPackType = -1;
			lastCandidateCluster.flag = INPUTCLUSTER_DIRECT_INPUT;
		}
	}
	
	/**
	 * Joins candidate strings from the start up to the first cluster without one. A space is
	 * inserted when the previous cluster's pack category is 0 and the current cluster is confirmed
	 * from a category-0 pack, so confirmed hello and world give hello world.
	 */
	public String getToClientString()
	{
		StringBuilder sb = new StringBuilder();
		InputCluster preCluster = null;
		for (Iterator<InputCluster> iter = mInputCodes.iterator(); iter.hasNext();)
		{
			InputCluster cluster = iter.next();

			if ( cluster.candidateString == null )
				break;
			
			if ( preCluster != null 
					&& Language.getCategoryFromType(preCluster.fromLangPackType) == 0
					&& cluster.flag == INPUTCLUSTER_CONFIRMED 
					&& cluster.fromLangPackType != -1
					&& Language.getCategoryFromType(cluster.fromLangPackType) == 0 )
				sb.append(' ');
			sb.append(cluster.candidateString);
			preCluster = cluster;
		}

		return sb.toString();
	}
	
	/**
	 * Every cluster becomes confirmed. A cluster without a candidate gets its predictive evidence
	 * joined, or, when there is none, the display chars of its inputs.
	 */
	public void confirmInput()
	{
		Iterator<InputCluster> iter = mInputCodes.iterator();
		while(iter.hasNext())
		{
			InputCluster cluster = iter.next();
			cluster.flag = INPUTCLUSTER_CONFIRMED;
			if ( cluster.candidateString == null )
			{
				if ( cluster.predictiveEvidence != null )
				{
					StringBuilder sb = new StringBuilder();
					for (int i=0; i<cluster.predictiveEvidence.size(); ++i)
					{
						sb.append(cluster.predictiveEvidence.get(i));
					}
					cluster.candidateString = sb.toString();
				}
				else
				{
					StringBuilder sb = new StringBuilder();
					for (int i=0; i<cluster.inputs.length; ++ i)
					{
						sb.append(cluster.inputs[i].getDisplayChar());
					}
					cluster.candidateString = sb.toString();
				}
				
			}
		}
	}

	public void trimUnconfirmedInput()
	{
		// Pops clusters from the tail until a confirmed one is reached or the list is empty.
		while ( mInputCodes.size() > 0 && mInputCodes.getLast().flag != INPUTCLUSTER_CONFIRMED )
			mInputCodes.removeLast();
		currentPosition = -1;
	}
	
	public boolean hasUnconfirmedInput()
	{
		// Looks only at the last cluster, while hasConfirmedInput looks only at the first.
		return mInputCodes.size() == 0 ? false : mInputCodes.getLast().flag != INPUTCLUSTER_CONFIRMED;
	}

	public boolean hasConfirmedInput()
	{
		return mInputCodes.size() == 0 ? false : mInputCodes.getFirst().flag == INPUTCLUSTER_CONFIRMED;
	}
	
	public boolean hasInput()
	{
		return mInputCodes.size() > 0 ; 
	}

	public boolean hasBihuaInput()
	{
		return mBihuaCodes.size() > 0 ; 
	}

	/**
	 * Counts raw inputs across all clusters, confirmed ones included.
	 */
	public int getInputCount()
	{
		int count = 0;
		
		for (ListIterator<InputCluster> iter = mInputCodes.listIterator(); iter.hasNext(); )
		{
			InputCluster c = iter.next();
			count += c.inputs.length;
		}
		
		return count;
	}

	/**
	 * Turns the latest confirmed cluster back into predictive, then restorePredictive folds it and
	 * any later clusters into raw input. Confirmed A followed by confirmed B becomes confirmed A
	 * plus B's inputs as direct input with no candidate.
	 */
	public void cancelOneComposition()
	{
		ListIterator<InputCluster> iter = mInputCodes.listIterator(mInputCodes.size());
		while ( iter.hasPrevious() )
		{
			InputCluster cluster = iter.previous();
			if ( cluster.flag == INPUTCLUSTER_CONFIRMED )
			{
				cluster.flag = INPUTCLUSTER_PREDICTIVE;
				break;
			}
		}
		restorePredictive();
	}
	
	/**
	 * Each call sets the filter char on the first input that is not yet filtered, scanning
	 * unconfirmed clusters left to right. Inputs whose code Keycode.isUnicodeBMPNonePUA accepts
	 * are skipped, so repeated calls filter one more input each time.
	 */
	public void fastFilter(char filterCode)
	{
		Iterator<InputCluster> iter = mInputCodes.iterator();
		
		while ( iter.hasNext() )
		{
			InputCluster cluster = iter.next();
			
			if ( cluster.flag == INPUTCLUSTER_CONFIRMED )
				continue;
			for ( int i=0; i<cluster.inputs.length; ++i )
			{
				if ( cluster.inputs[i].flag != INPUTCHAR_FAST_FILTER )
				{
					if (Keycode.isUnicodeBMPNonePUA(cluster.inputs[i].inputCode))
					{
						continue;
					}

					cluster.inputs[i].setFastFilter(filterCode);
					return;
				}
			}
		}
	}

	/**
	 * Clears all filters, then puts char i of the string on input i of every unconfirmed cluster.
	 * Each such cluster starts again at index 0, and no codes are skipped here.
	 */
	public void fastFilter(String filterCode)
	{
		cancelFilter();
		Iterator<InputCluster> iter = mInputCodes.iterator();
		
		while ( iter.hasNext() )
		{
			InputCluster cluster = iter.next();
			
			if ( cluster.flag == INPUTCLUSTER_CONFIRMED )
				continue;
			for ( int i=0; i<cluster.inputs.length; ++i )
			{
				if ( i >= filterCode.length() )
					break;
				
				cluster.inputs[i].setFastFilter(filterCode.charAt(i));
			}
		}
	}

	/**
	 * Evidence is kept, as the given list, only when the last cluster is direct input.
	 */
	public void setPredictiveEvidence(List<String> evidence)
	{
		if ( mInputCodes.size() > 0 )
		{
			InputCluster cluster = mInputCodes.getLast();
			if ( cluster.flag == INPUTCLUSTER_DIRECT_INPUT )
				cluster.predictiveEvidence = evidence;
		}
	}
	
	/**
	 * Rebuilds the shared mSpannableSb and returns that same object, so a later call also changes
	 * text returned earlier.
	 */
	public CharSequence getDisplayString()
	{
		mSpannableSb.clear();
		int beginPos;
		int endPos;
		int i;
		Iterator<InputCluster> iter = mInputCodes.iterator();
		while ( iter.hasNext() )
		{
			InputCluster cluster = iter.next();
			if ( cluster.flag == INPUTCLUSTER_CONFIRMED )
			{
				beginPos = mSpannableSb.length();
				mSpannableSb.append(cluster.candidateString);
				endPos = mSpannableSb.length();
				mSpannableSb.setSpan(CharacterStyle.wrap(SPAN_CONFIRMED_BGCOLOR_HL), beginPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else if ( cluster.flag == INPUTCLUSTER_PREDICTIVE )
			{
				mSpannableSb.append(cluster.candidateString);
			}
			else if ( cluster.predictiveEvidence != null )
			{
				beginPos = mSpannableSb.length();

				Iterator<String> stringIter = cluster.predictiveEvidence.iterator();
				while ( stringIter.hasNext() )
				{
					mSpannableSb.append(stringIter.next());
				}
				
				endPos = mSpannableSb.length();

				// Highlight at most as many characters as there are input codes
				int inputCount;
				// With the separator on, the whole evidence text is highlighted. Otherwise the
				// length is the search-code count capped at the text length, so 3 codes under 5
				// evidence chars highlight 3.
				if ( isSeparatorToggled() )
				{
					inputCount = endPos - beginPos;
				}
				else
				{
					inputCount = cluster.getSearchCodes().length;
					if ( inputCount > endPos - beginPos )
						inputCount = endPos - beginPos;
				}
				
				mSpannableSb.setSpan(SPAN_PREDICT_BGCOLOR_HL, beginPos, beginPos + inputCount, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			else
			{
				beginPos = mSpannableSb.length();
				for ( i=0; i<cluster.inputs.length; ++ i )
				{
					mSpannableSb.append(cluster.inputs[i].getDisplayChar());
				}

				// The chars before the cursor are highlighted, so cursor 2 over abc marks ab. At
				// -1 or 0 nothing is marked.
				if (currentPosition != -1 && currentPosition != 0)
				{
					mSpannableSb.setSpan(SPAN_PREDICT_BGCOLOR_HL, beginPos, currentPosition + beginPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		
		// Set uniform underline style
		mSpannableSb.setSpan(SPAN_UNDERLINE, 0, mSpannableSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		mSpannableSb.setSpan(SPAN_TEXTCOLOR, 0, mSpannableSb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		// Create cache for last displayed text.
		lastDisplayString = mSpannableSb.toString();
		
		return mSpannableSb;
	}
	
	public String getLastDisplayString()
	{
		return lastDisplayString;
	}
	
	public String getPopupDisplayString()
	{
		StringBuilder sb = new StringBuilder();
		// Covers every stroke cluster, whatever its flag.
		for (Iterator<InputCluster> iter = mBihuaCodes.iterator(); iter.hasNext(); )
		{
			InputCluster cluster = iter.next();
			for ( int i=0; i<cluster.inputs.length; ++ i )
			{
				sb.append(cluster.inputs[i].getDisplayChar());
			}
		}
		
		return sb.toString();
	}

	/**
	 * Also clears the filter flag on inputs of confirmed clusters. fastFilterChar keeps its value
	 * but is ignored once the flag is INPUTCHAR_INPUT.
	 */
	public void cancelFilter()
	{
		mFilter = null;
		Iterator<InputCluster> iter = mInputCodes.iterator();
		while ( iter.hasNext() )
		{
			InputCluster cluster = iter.next();
			
			for ( int i=0; i<cluster.inputs.length; ++i )
			{
				cluster.inputs[i].clearFastFilter();
			}
		}
	}
	
	@Override
	public String getQwertyPreciseString() {
		String result = "";
		
		if ( Engine.getInst().getCurrentSurface().getSubType() != ISurface.SURFACE_SUBTYPE_QWERTY )
			return result;
		
		StringBuilder sb = new StringBuilder();
		if(isSeparatorToggled())
		{
			sb.append('\ue001');
		}
		Iterator<InputCluster> clusterIter = mInputCodes.iterator();
		while( clusterIter.hasNext() )
		{
			InputCluster cluster = clusterIter.next();
			if( cluster.flag != INPUTCLUSTER_CONFIRMED )
			{
				for( int i = 0 ; i < cluster.inputs.length ; ++ i )
				{
					sb.append(cluster.inputs[i].getDisplayChar());
				}
			}
		}
		
		if ( sb.length() == 0 )
			result = "";
		else 
		{
			result = Keycode.toLowerCase(sb.toString(), Engine.getInst().getLanguage());
		}
		
		return result;
	}

	
	
	public void clearHistory()
	{
		mHistories.clear();
	}

	/**
	 * One typed key: its code, its shift state, a char to show when the code itself can't be
	 * shown, and a filter char that replaces the code while flag is INPUTCHAR_FAST_FILTER.
	 */
	class InputChar
	{
		public int inputCode, flag;
		public char  fastFilterChar;
		public char inputMainChar;
		public boolean shift;
		
		/**
		 * Writes into the caller's InputCode rather than returning a new one.
		 */
		public void getSearchInputCode(InputCode iCode)
		{
			if ( flag == INPUTCHAR_FAST_FILTER )
				iCode.code = fastFilterChar;
			else
				iCode.code = inputCode;
			iCode.shift = shift;
		}
		
		/**
		 * The filter char wins. Otherwise the code is used as a char when it is below 0x10000 and
		 * Keycode.isDalteDexPUA rejects it, and inputMainChar is used in every other case. Shift
		 * then uppercases the result through Keycode for the current language type.
		 */
		public char getDisplayChar()
		{
			char result;
			if ( flag == INPUTCHAR_FAST_FILTER )
			{
				result = fastFilterChar;
			}
			else
			{
				if ( inputCode < 0x10000 && !Keycode.isDalteDexPUA(inputCode) )
					result = (char) inputCode;
				else
					result = inputMainChar;
			}
			
			if ( shift )
			{
				result = Keycode.toUpperCase(result, Engine.getInst().getLanguage().getType());
			}
			
			return result;
		}
		
		public void setFastFilter(char filterChar)
		{
			fastFilterChar = filterChar;
			flag = INPUTCHAR_FAST_FILTER;
		}
		
		public void clearFastFilter()
		{
			flag = INPUTCHAR_INPUT;
		}
	}
	
	
	/**
	 * An input group with an optional candidate string, the type of the pack it came from (-1
	 * after restorePredictive), and optional evidence strings.
	 */
	class InputCluster
	{
		public int flag;
		public String candidateString;
		public int fromLangPackType;
		
		public InputChar[] inputs = new InputChar[0];
		
		// List of strings, only set for clusters with flag of DIRECT_INPUT
		public List<String> predictiveEvidence;
		
		public InputCluster()
		{
		}
		
		public int getLength()
		{
			return inputs.length;
		}
		
		public void appendInputs(InputChar c)
		{
			insertInputs(c, inputs.length);
		}
		
		/**
		 * Copies into a new array one longer; position must be in 0..length. Inserting x at 1 into
		 * ab gives axb.
		 */
		public void insertInputs(InputChar c, int position)
		{
			InputChar[] cs = new InputChar[inputs.length+1];
			
			System.arraycopy(inputs, 0, cs, 0, position);
			System.arraycopy(inputs, position, cs, position+1, inputs.length-position);
			
			cs[position] = c;
			
			inputs = cs;
		}
		
		/**
		 * Removes the input just before position, counted from 1. Position 2 on abc drops b and
		 * leaves ac. eraseLastInput never passes 0.
		 */
		public void eraseInput(int position)
		{
			// -1 means erase the last input.
			
			if ( position == -1 )
				position = inputs.length;
			
			InputChar[] cs = new InputChar[inputs.length-1];
			
			System.arraycopy(inputs, 0, cs, 0, position-1);
			System.arraycopy(inputs, position, cs, position-1, inputs.length-position);
			
			inputs = cs;
		}
		
		/**
		 * Creates fresh InputCode objects on each call, so callers may keep or change them.
		 */
		public InputCode[] getSearchCodes()
		{
			InputCode[] codes = new InputCode[inputs.length];
			for (int i=0; i<inputs.length; ++ i)
			{
				codes[i] = new InputCode();
				inputs[i].getSearchInputCode(codes[i]);
			}
			return codes;
		}
	}
	
	/**
	 * Copies only the tables and shares the same history list object. Composition, cursor, filter,
	 * caps-lock and separator states start fresh, and history added through either context appears
	 * in both.
	 */
	public IInputContext clone()
	{	
		CInputContext newCtx = new CInputContext();
		newCtx.INPUT_CODE_TABLE = INPUT_CODE_TABLE;
		newCtx.INPUT_CODE_TABLET9 = INPUT_CODE_TABLET9;
		newCtx.INPUT_CODE_TABLETPLUS = INPUT_CODE_TABLETPLUS;
		newCtx.INPUT_CODE_TABLEHARD = INPUT_CODE_TABLEHARD;
		newCtx.mHistories = mHistories;
		return newCtx;
	}

	@Override
	public List<InputCode> getBihuaCodes() 
	{
		ArrayList<InputCode> result = new ArrayList<InputCode>();
		for (int i=0; i<mBihuaCodes.size(); ++i)
		{
			InputCluster cluster = mBihuaCodes.get(i);
			if (cluster.flag == INPUTCLUSTER_CONFIRMED)
			{
				continue;
			}
			
			result.addAll(Arrays.asList(cluster.getSearchCodes()));
		}
		return result;
	}
	
	/**
	 * Refuses the key once 16 unconfirmed stroke codes exist. Otherwise it appends to the last
	 * stroke cluster, starting a new one after a confirmed cluster. It has no cursor, no shift and
	 * no verifyInput check.
	 */
	public boolean AppendBihuaCode(int code, char mainChar)
	{
		if (getBihuaCodes().size() >= MAX_BIHUA_INPUT_LENGTH)
		{
			return false;
		}
		
		if (mBihuaCodes.size() == 0)
		{
			mBihuaCodes.add(new InputCluster());
		}
		else
		{
			if (mBihuaCodes.getLast().flag == INPUTCLUSTER_CONFIRMED)
			{
				mBihuaCodes.add(new InputCluster());
			}
		}
		
		InputCluster lastCluster = mBihuaCodes.getLast();
		InputChar c = new InputChar();
		c.inputCode = code;
		c.shift = false;
		c.inputMainChar = mainChar;
		c.flag = INPUTCHAR_INPUT;
		lastCluster.appendInputs(c);
		lastCluster.flag = INPUTCLUSTER_DIRECT_INPUT;
		
		return true;
	}
	
	/**
	 * Single reused buffer behind every getDisplayString result.
	 */
	SpannableStringBuilder mSpannableSb = new SpannableStringBuilder();
	
	/**
	 * Returns 0 with no clusters. Otherwise it returns the code just before the cursor: the last
	 * code at -1 and also at 0, and b for cursor 2 over abc. The last cluster must hold at least
	 * one input.
	 */
	public int getLastInputCode()
	{
		if (mInputCodes.size() == 0)
		{
			return 0;
		}
		else
		{
			InputCluster last = mInputCodes.getLast();
			if (currentPosition == -1)
			{
				return last.inputs[last.inputs.length-1].inputCode;
			}
			else if (currentPosition == 0)
			{
				return last.inputs[last.inputs.length-1].inputCode;
			}
			else
			{
				return last.inputs[currentPosition-1].inputCode;
			}
		}
	}

	/**
	 * Ignores the cursor and reads the shift of the last input of the last cluster; false when
	 * there are no clusters.
	 */
	public boolean getLastShift()
	{
		return mInputCodes.size() == 0 ? false : mInputCodes.getLast().inputs[mInputCodes.getLast().inputs.length-1].shift;
	}
}
