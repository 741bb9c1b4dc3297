/*
 * Bridges the engine's dictionary interface to a native library. Each instance owns a native
 * dictionary set up from file descriptors and freed on close, and its searches, word learning,
 * priorities and linked-word lookups go to native methods. Search fills a shared searchResult,
 * reusing its Candidate when one is there and giving it per-key shift flags, the caps-lock state,
 * a search type and the input context so it can shape its output. For Western languages it first
 * finds the longest input prefix that still has candidates and, if that is shorter than the input,
 * returns one guessed word instead. Linked words are recased to match the word they came from.
 */
package com.daltedex.smartinput.langpack.jni;

import com.daltedex.smartinput.R;
import com.daltedex.smartinput.engine.CInputContext;
import com.daltedex.smartinput.engine.ChsChtConvertWrapper;
import com.daltedex.smartinput.engine.Engine;
import com.daltedex.smartinput.engine.ICandidateItem;
import com.daltedex.smartinput.engine.IDictionary;
import com.daltedex.smartinput.engine.IInputContext;
import com.daltedex.smartinput.engine.InputCode;
import com.daltedex.smartinput.engine.Keycode;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import com.daltedex.smartinput.engine.Language;

public class Dictionary implements IDictionary
{
  
  /**
   * Set once the native library is loaded, after which initialize does nothing.
   */
  private static boolean initialized = false;
  
  public static int DICT_TYPE_WESTERN;
  
  public static int DICT_TYPE_PINYIN;
  
  public static int DICT_TYPE_BIHUA;
  
  public static int DICT_TYPE_ZHUYIN;
  
  static {
    // Runs before the type constants are assigned, so the library is loaded before any instance is
    // created or any native method is called.
    initialize();
    DICT_TYPE_WESTERN = 0;
    DICT_TYPE_PINYIN = 1;
    DICT_TYPE_BIHUA = 2;
    DICT_TYPE_ZHUYIN = 3;
  }
  
  /**
   * Kept apart from dicOpt: setOption stores the auto-learning flag here and afterWordSelected
   * reads it.
   */
  private boolean autoLearning = false;
  /**
   * Holds the channel ID given to the constructor and is passed to every Keycode case conversion
   * in this class.
   */
  int languageType;
  /**
   * Not assigned by any Java code in this class, so getHandle reports whatever value the native
   * side holds here.
   */
  private int jniDicHandle;
  /**
   * Bit set built from the option constants; it starts as mixed-language input only, and
   * clearOption restores that.
   */
  private int dicOpt;
  
  /**
   * Rejects a null descriptor array before any native setup. The channel ID goes to the native
   * instance and is also kept as languageType.
   */
  public Dictionary(int languageid, FileDescriptor[] binaryFd, int channelID) throws NullPointerException{
    if(binaryFd == null) throw new NullPointerException();
    jniInitInstance(languageid, binaryFd, channelID);
    languageType = channelID;
    dicOpt = MIXED_LANGUAGE_INPUT_OPTION;
  }
  
  /**
   * Loads the smartinput library and lets native code bind to this class, only on the first call.
   */
  public static void initialize(){
    if(!initialized){
      System.loadLibrary("smartinput");
      jniInitClass();
      initialized = true;
    }    
  }
  
  @Override
  public void close() {
      jniDeinit();
  }
  
  @Override
  public void finalize()
  {
    // Frees the native dictionary when the object is garbage-collected, through the same path as
    // an explicit close.
    close();
  }
  
  private native void jniInitInstance(int languageid, FileDescriptor[] binaryFd, int languagetype);
  
  private native void jniDeinit();
  
  public native boolean isValidDictionaryCode(short[] code, String word_code, short[] out);
  
  public native short[][] queryDictionaryCode(short[] code, String word_code);
  
  public native boolean isAbbreviationMatchingCode(short[] code, String word_code, short[] out);
  
  private native void jniSearch(IInputContext context, searchResult result);
  
  private native void jniSearchForward(IInputContext context, searchResult result);
  
  private native void jniAfterWordSelected(IInputContext context);
  
  public int getHandle(){
    return jniDicHandle;
  }

  public static final int MIXED_LANGUAGE_INPUT_OPTION = 0x01;
  public static final int CHINESE_SENTENCE_PREDICT_OPTION = 0x02;
  public static final int CHINESE_GB18030_OPTION = 0x04;
  public static final int WESTERN_SUPER_FETCH = 0x08;
  public static final int SPELL_CHECK_OPTION = 0x20;
  /**
   * Unlike the single-bit flags, this is a mask over bits 8 to 18 that setOption replaces as a
   * group with an Integer value.
   */
  public static final int CHINESE_MOHUYIN_OPTION = 0x7FF00;
  /**
   * Not a dicOpt bit: setOption routes it to the autoLearning field.
   */
  public static final int AUTO_LEARNING_OPTION = (1<<28);
  
  @Override
  public void setOption(int id, Object value) {
    // Clears every bit of the mask and then ORs in the given Integer; for example, dicOpt 0x301
    // with value 0x500 becomes 0x001 and then 0x501.
    if(id == CHINESE_MOHUYIN_OPTION) {
      dicOpt &= (~CHINESE_MOHUYIN_OPTION);
      dicOpt |= (Integer)value;
    }
    else if(id == AUTO_LEARNING_OPTION) {
      autoLearning = (Boolean) value;
    }
    else{
      // Any other id is a flag whose Boolean value sets or clears those bits; for example,
      // SPELL_CHECK_OPTION with true turns 0x01 into 0x21.
      if(((Boolean)value) == true){
        dicOpt |= id;
      }
      else{
        dicOpt &= ~id;
      }
    }
  }
  
  public void clearOption(){
    dicOpt = MIXED_LANGUAGE_INPUT_OPTION;
  }
  
  @Override
  public  void search(IInputContext context, searchResult result) throws Exception {
     List<InputCode> inputCodes = context.getInputCodes();
    // a lone symbol key (optionally after the arrow key) yields the fixed symbol list
    if(   (inputCodes.size()==1 && inputCodes.get(0).code==Keycode.KEYCODE_T9_SYMBOL)
        ||(inputCodes.size()==2 && inputCodes.get(0).code==57345 && inputCodes.get(1).code==Keycode.KEYCODE_T9_SYMBOL)){
      // Each symbol item consumes the whole input, which here is one or two codes.
      result.candidate = new SymbolsCandidate(inputCodes.size());
      // For pinyin the shown evidence becomes the ellipsis and any filter entries are dropped.
      if(Engine.getInst().getLanguage().getType()==Language.TYPE_CHS_PINYIN) {
        ArrayList<String> displayEvidences = new ArrayList<String>();
        displayEvidences.add("…");
        result.displayEvidences = displayEvidences;
        if(result.filterList != null) {
          result.filterList.clear();
        }
      }
      return;
    }
    if(Engine.getInst().getLanguage().getCategory() == Language.CATEGORY_WESTERN){
      // binary search for the longest input prefix that still has candidates
      int lbound =0; 
      // lbound is a prefix length taken to give candidates (0 at first) and hbound one known or
      // taken to give none. Starting hbound at size+1 lets the full input be tested first.
      int hbound = inputCodes.size()+1;
      CInputContext tempContext = (CInputContext)context.clone();
      for(int i = 0; i < inputCodes.size(); i++) {
        InputCode ic = inputCodes.get(i);
        tempContext.AppendInputCode(ic.code, ic.shift, (char)0);
      }
      // Replaces a SingleCandidate or SymbolsCandidate left by an earlier call so jniSearch has a
      // Candidate to fill; an existing Candidate is reused.
      if(!(result.candidate instanceof Candidate)) {
        result.candidate = new Candidate(this);
      }
      jniSearch(tempContext, result);
      // If the full input matches, lbound becomes size and the loop below is skipped, so control
      // falls through to the normal search at the end.
      if(result.candidate.hasNext()){
        lbound = inputCodes.size();
      }else{
          hbound = inputCodes.size();
      }
      // Bisects on prefix length and relies on a prefix with no candidates never gaining them when
      // longer. Example with 5 codes where only the first 2 match: hbound 5, then prefix 2 matches
      // (lbound 2) and prefix 3 fails (hbound 3), ending with lbound 2.
      while(hbound - lbound > 1){
        int newbound = (hbound + lbound )/2;
        tempContext = (CInputContext)context.clone();
        for(int i = 0; i < newbound; i++) {
          InputCode ic = inputCodes.get(i);
          tempContext.AppendInputCode(ic.code, ic.shift, (char)0);
        }
        if(!(result.candidate instanceof Candidate)) {
          result.candidate = new Candidate(this);
        }
        jniSearch(tempContext, result);
        if(result.candidate.hasNext()){
          lbound = newbound;      
        }else{
          hbound = newbound;
        }
      }
      
      // Only a partial match gets here; the longest matching prefix is searched again so its first
      // candidate can seed the guessed word.
      if(lbound < inputCodes.size())
      {
          tempContext = (CInputContext)context.clone();
          for(int i = 0; i < lbound; i++) {
            InputCode ic = inputCodes.get(i);
            tempContext.AppendInputCode(ic.code, ic.shift, (char)0);
          }
          
          if(!(result.candidate instanceof Candidate))
            result.candidate = new Candidate(this);

          jniSearch(tempContext, result);
          boolean[] shift = new boolean[inputCodes.size()];
          for(int i = 0; i < shift.length; i++)
          {
            shift[i] = inputCodes.get(i).shift;
          }
          ((Candidate)result.candidate).setShiftCapsLock(shift, context.isCapsLockToggled());
          ((Candidate)result.candidate).setSearchType(1);
          ((Candidate)result.candidate).ctx = context; 
            
        // Keeps the first lbound letters of the top candidate, clamped to its length, and appends
        // the raw display characters typed after them. Example: lbound 2, candidate "hello" and
        // display "heqxz" give "he" + "qxz".
        String partialWord = result.candidate.next().getWord();
        if(lbound > partialWord.length()) {
          lbound = partialWord.length();
        }
        partialWord = partialWord.substring(0, lbound);
        ((CInputContext)context).setPredictiveEvidence(null);
        partialWord += ((CInputContext)context).getDisplayString().toString().substring(lbound, inputCodes.size()); 
        // When the last key is the symbol key, its displayed character is dropped and the word is
        // offered with each symbol suffix; otherwise the guess is the only candidate. Either way
        // it claims all input codes.
        if(inputCodes.get(inputCodes.size()-1).code == Keycode.KEYCODE_T9_SYMBOL) {
          result.candidate = new SymbolsCandidate(partialWord.substring(0, partialWord.length() - 1),inputCodes.size());
        }else{
          result.candidate = new SingleCandidate(partialWord,inputCodes.size());
        }
        return;
      }

    }
    // Normal path, taken by non-Western languages and by Western input whose full sequence
    // matched.
    if(!(result.candidate instanceof Candidate)) {
      result.candidate = new Candidate(this);
    }
     jniSearch(context, result);
     // One shift flag per input code, in order, so the Candidate can recase each letter. Search
     // type 1 marks a regular search, as opposed to 2 for predictions.
     boolean[] shift = new boolean[inputCodes.size()];
        for(int i = 0; i < shift.length; i++)
        {
          shift[i] = inputCodes.get(i).shift;
        }
        ((Candidate)result.candidate).setShiftCapsLock(shift, context.isCapsLockToggled());
        ((Candidate)result.candidate).setSearchType(1);
        ((Candidate)result.candidate).ctx = context; 
  }
  
  @Override
  public searchResult createSearchResult() throws Exception{
    // Starts with an empty Candidate so search and searchForward can fill it without replacing it.
    searchResult result = new searchResult();
    result.candidate = new Candidate(this);
    return result;
  }
  
  @Override
  public void searchForward(IInputContext context, searchResult result) throws Exception {
    // Unlike search, this sets no shift flags, caps lock or context on the candidate.
    if(!(result.candidate instanceof Candidate)) {
      result.candidate = new Candidate(this);
    }
    jniSearchForward(context, result);
  }
  
  private native int JNIaddWordtoDictionary(String index, String word);
  @Override
  public boolean appendWord(String index, String word, int priority){
    // Both strings are lowercased for this language before storing. Priority and the native return
    // value are ignored, so the result is always true.
    index = Keycode.toLowerCase(index, languageType);
    word = Keycode.toLowerCase(word, languageType);
    JNIaddWordtoDictionary(index, word);
    return true;
  }
  
  private native void JNIattachSecondaryDictionary(Dictionary dic);
  private native void JNIdetachSecondaryDictionary(Dictionary dic);
  @Override
  public void addMixedInputDictionary(IDictionary dic) {
    // Only native-backed dictionaries can be attached as secondary sources for mixed input; other
    // IDictionary types are ignored.
    if(dic instanceof Dictionary)
      JNIattachSecondaryDictionary((Dictionary)dic);
  }
    
  @Override
  public void removeMixedInputDictionary(IDictionary dic) {
    if(dic instanceof Dictionary)
      JNIdetachSecondaryDictionary((Dictionary)dic);
  }
  
  /**
   * Does nothing and leaves result unchanged.
   */
  @Override
  public void searchPrecise(IInputContext context, searchResult result)
      throws Exception {
  }

  @Override
  public void afterWordSelected(IInputContext context, ICandidateItem item) {
    // Every selection nudges the word's priority relatively (absolutely false). Native learning
    // from the context runs only when auto-learning is on and the engine allows it.
    JNIadjustWordPriority(item.getWord(), false, 0);
    if(autoLearning) {
        if(Engine.getInst().checkLearning())
            jniAfterWordSelected(context);
    }
  }

  private native void JNIretrieveNextWordCandidates(IInputContext context, searchResult result);
  
  @Override
  public void getPredictiveResult(IInputContext context, searchResult result) {
    // Predictions are fetched only into an existing Candidate; with a SingleCandidate or
    // SymbolsCandidate in place, the result stays as it is. The empty shift array and type 2 mark
    // next-word results.
    if(result.candidate instanceof Candidate){
      JNIretrieveNextWordCandidates(context, result);
      ((Candidate)result.candidate).setShiftCapsLock(new boolean[0], context.isCapsLockToggled());
      ((Candidate)result.candidate).setSearchType(2);
    }
  }
  

  private native boolean JNIisUserDefinedWord(String word, int len);
  @Override
  public boolean isUserWord(ICandidateItem word){
    if(word instanceof CandidateItem){
      // Only CandidateItem instances are checked; the lowercased word is sent with the length of
      // the original.
      return JNIisUserDefinedWord(Keycode.toLowerCase(word.getWord(), languageType), word.getWord().length());
    }
    return false;
  }
  
  private native boolean JNIisWordExists(String index, String word);
  @Override
  public boolean isWordExist(String word, boolean inUseDicOnly) {
    // The same lowercased string serves as both index and word; inUseDicOnly is not used.
    String us_input = Keycode.toLowerCase(word, languageType);
    String us_word = us_input;
    return JNIisWordExists(us_input, us_word);
  }
  
  private native int JNIremoveWordfromDictionary(String word, int len);
  @Override
  public boolean removeWord(ICandidateItem word) throws Exception{
    int ret = JNIremoveWordfromDictionary(word.getWord(), word.getWord().length());
    // A negative native result is reported as an exception; any other value counts as success.
    if(ret < 0){
      throw new Exception();
    }
    return true;
  }
  
  private native int JNIretrieveWordPriority(String word, int len);
  @Override
  public int getWordPriority(IInputContext context, String word){
    return JNIretrieveWordPriority(word, word.length());
  }

  private native void JNIadjustWordPriority(String word, boolean absolutely, int absvalue);
  @Override
  public boolean adjustWordPriority(String word, int newpriority){
    // Sets the priority outright (absolutely true), unlike the relative bump in afterWordSelected.
    JNIadjustWordPriority(word, true, newpriority);
    return true;
  }

  private native String[] JNIgetLinkedWordsbyIndex(String word, int composeLevel);
  private native String[] JNIgetLinkedWords(String word);
  private native boolean JNIhasLinkedWords(String word, int len);
  
  /**
   * Copies the case of word onto st position by position. Letters past the end of word are
   * uppercased only when the input context is in the shift caps-lock state. Example: st "hello",
   * word "Hi", caps lock off gives "Hello".
   */
  private String convertCases(String st, String word)
  {
    StringBuffer sb = new StringBuffer();
    int i;
    for(i = 0; i < st.length() && i < word.length(); i++)
    {
      if(Character.isUpperCase(word.charAt(i)))
      {
        sb.append(Keycode.toUpperCase(st.charAt(i), languageType));
      }else
      {
        sb.append(st.charAt(i));
      }
    }
    for(; i < st.length(); i++)
    { 
      if(Engine.getInst().getInputContext().getCapsLock() == R.attr.state_shift_capslock) {
        sb.append(Keycode.toUpperCase(st.charAt(i), languageType));
      }else{
        sb.append(st.charAt(i));
      }
    }
    return sb.toString();
  }
  @Override
  public ICandidateItem getLeftShortcutWord(IInputContext context, ICandidateItem word) throws OutOfMemoryError{
    // composeLevel 0 serves the left shortcut, and the next two methods use 1 and 2. Only the
    // first result is used, recased like the source word, and null means there is none.
    String[] result = JNIgetLinkedWordsbyIndex(Keycode.toLowerCase(word.getWord(), languageType), 0);
    if(result.length == 0){
      return null;
    }
    String st = new String(result[0]);
    return new AssociateCandidateItem(convertCases(st, word.getWord()), word.getFromLanguage());
  }

  @Override
  public ICandidateItem getRightShortcutWord(IInputContext context, ICandidateItem word) throws OutOfMemoryError{
    String[] result = JNIgetLinkedWordsbyIndex(Keycode.toLowerCase(word.getWord(), languageType), 1);
    if(result.length == 0){
      return null;
    }
    String st = new String(result[0]);
    return new AssociateCandidateItem(convertCases(st, word.getWord()), word.getFromLanguage());
  }

  @Override
  public ICandidateItem getTopShortcutWord(IInputContext context, ICandidateItem word) throws OutOfMemoryError{
    String[] result = JNIgetLinkedWordsbyIndex(Keycode.toLowerCase(word.getWord(), languageType), 2);
    if(result.length == 0){
      return null;
    }
    String st = new String(result[0]);
    return new AssociateCandidateItem(convertCases(st, word.getWord()), word.getFromLanguage());
  }
  
  @Override
  public ICandidateItem[] getAssoicatedWords(IInputContext context, ICandidateItem word) throws OutOfMemoryError{
    String[] result = JNIgetLinkedWords(Keycode.toLowerCase(word.getWord(), languageType));
    // Every linked word is recased against the source word and tagged with its language.
    AssociateCandidateItem[] ret = new AssociateCandidateItem[result.length];
    for(int i = 0; i < ret.length; i++){
      String st = new String(result[i]);
      ret[i] = new AssociateCandidateItem(convertCases(st, word.getWord()), word.getFromLanguage());
    }
    return ret;
  }
  
  @Override
  public boolean hasAssoicatedWords(IInputContext context, ICandidateItem word) {
    return JNIhasLinkedWords(Keycode.toLowerCase(word.getWord(), languageType),word.getWord().length());
  }
  
  /**
   * Linked-word result that consumes as many evidence units as it has characters and always has
   * priority 0.
   */
  class AssociateCandidateItem implements ICandidateItem{

          protected String word;
          protected int fromLanguage;
          public AssociateCandidateItem(String word, int from){
            this.word = word;
            this.fromLanguage = from;
          }
          @Override
          public int getConsumedEvidenceCount() {
                  return word.length();
          }

          @Override
          public int getPriority() {
                  return 0;
          }

          @Override
          public String getWord() {
                  return word;
          }

          @Override
          public int getFromLanguage() {
            return fromLanguage;
          }
          
          @Override
          public int getSource() {
              return mSource;
          }
          
          @Override
          public boolean isWrapped() {
              return false;
          }
          @Override
          public void setSource(int s) {
              mSource = s;
          }

          @Override
          public void setClickable(boolean clickable) {
              mClickable = clickable;
          }

          @Override
          public boolean isClickable() {
              return mClickable;
          }

          @Override
          public boolean performClick() {
              if (isClickable() && (mOnClickListener != null)) {
                  mOnClickListener.onClick(this);
                  return true;
              }
              else
                  return false;
          }

          @Override
          public void setOnClickListener(OnClickListener l) {
              // implicitly set as clickable
              if (!isClickable())
                  setClickable(true);
              mOnClickListener = l;
          }

          @Override
          public OnClickListener getOnClickListener() {
              return mOnClickListener;
          }
          /**
           * Source starts at 0, while symbol items start at 4.
           */
          protected int mSource = 0;
          protected boolean mClickable = false;
          protected OnClickListener mOnClickListener;
  }

  private native int JNIgetDictionaryVersion();
  private native void JNIsetDictionaryVersion(int ver);
  @Override
  public int getDictionaryVersion() {
    return JNIgetDictionaryVersion();
  }

  @Override
  public void setDictionaryVersion(int ver) {
    JNIsetDictionaryVersion(ver);
  }
  
  public native boolean isCandidateFromDictionary(int handle);
  @Override
  public boolean isCandidateFromDictionary(ICandidateItem item) {
    // Strips any ChsChtConvertWrapper layers first. Only an item with source 1 is then treated as
    // a CandidateItem and checked by its native handle.
    while(item.isWrapped()){
      item = ((ChsChtConvertWrapper)item).getInnerItem();
    }
    if(item.getSource() != 1) return false;
    CandidateItem candidate = (CandidateItem)item;
    if(candidate != null) {
      return isCandidateFromDictionary(candidate.getDictionaryHandle());
    }
    return false;
  }
  
  @Override
  public int getMaxInputCount() {
    // Fixed cap of 35 input codes.
    return 35;
  }
  
  /**
   * Static native per-character conversion, paired with chs2cht below; it needs no instance, only
   * the loaded library.
   */
  public native static char cht2chs(char cht);
  
  public native static char chs2cht(char chs);
  
  /**
   * Called from initialize right after the library loads.
   */
  private static native void jniInitClass();
}
