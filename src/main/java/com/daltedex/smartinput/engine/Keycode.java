/*
 * Defines the integer key codes the input engine passes around. Ordinary characters keep their own
 * values in the Basic Multilingual Plane, and most command codes sit between
 * KEYCODE_DALTEDEX_BEGIN and KEYCODE_DALTEDEX_END. Range helpers sort a code into a character,
 * private-use or expanded-key group. The case helpers first check a small table for the given
 * language number and otherwise fall back to Character's general mapping. The Language overloads
 * forward getType(), or -1 for null, to the int versions, and the String versions apply the char
 * version to each position through one shared static StringBuilder.
 */
package com.daltedex.smartinput.engine;

public class Keycode {
    /**
     * These command codes are written in decimal but fall between 0x10400 (66560, KEYCODE_TONE)
     * and 0x10590 (66960, KEYCODE_DPAD_RIGHT), so they all lie inside the KEYCODE_DALTEDEX band
     * and above the char range.
     */
    public static final int KEYCODE_TONE = 66560;
    public static final int KEYCODE_SWITCH_IME = 66944;
    public static final int KEYCODE_CAPSLOCK = 66945;
    public static final int KEYCODE_ALT = 66948;
    public static final int KEYCODE_SHIFT = 66947;
    public static final int KEYCODE_SYMBOL = 66946;
    public static final int KEYCODE_DPAD_UP = 66957;
    public static final int KEYCODE_DPAD_DOWN = 66958;
    public static final int KEYCODE_DPAD_RIGHT = 66960;
    public static final int KEYCODE_DPAD_LEFT = 66959;
    public static final int KEYCODE_CANDIDATE_UP = 66832;
    public static final int KEYCODE_CANDIDATE_DOWN = 66833;
    public static final int KEYCODE_CANDIDATE_LEFT = 66834;
    public static final int KEYCODE_CANDIDATE_RIGHT = 66835;
    public static final int KEYCODE_CANDIDATE_CENTER = 66836;
    public static final int KEYCODE_BACK = 66951;
    public static final int KEYCODE_DEL = 66952;
    public static final int KEYCODE_ENTER = 66949;
    public static final int KEYCODE_SPACE = 66950;
    public static final int KEYCODE_TAB = 66953;
    public static final int KEYCODE_BATCH_DEL = 66954;
    public static final int KEYCODE_SOFT_LEFT = 66955;
    public static final int KEYCODE_SOFT_RIGHT = 66956;


    /**
     * Engine key codes begin just above KEYCODE_DALTEDEX_BEGIN (0x10000), past the char range, so
     * they never equal a BMP character passed as a key code.
     */
    public static final int KEYCODE_QWERTY_01 = 65537;
    /**
     * The QWERTY block is inclusive at both ends, giving 32 codes (65537 through 65568) that
     * isExpandKeycode accepts.
     */
    public static final int KEYCODE_QWERTY_END = 65568;
    /**
     * The T9 block runs directly after the QWERTY block, from 65569 to 65584 inclusive, so it
     * holds 16 codes. KEYCODE_T9_SYMBOL is the second-to-last of them.
     */
    public static final int KEYCODE_T9_01 = 65569;
    public static final int KEYCODE_T9_SYMBOL = 65583;
    public static final int KEYCODE_T9_END = 65584;
    public static final int KEYCODE_STROKE_HENG = 65585;
    public static final int KEYCODE_STROKE_SHU = 65586;
    public static final int KEYCODE_STROKE_PIE = 65587;
    public static final int KEYCODE_STROKE_NA = 65588;
    public static final int KEYCODE_STROKE_ZHE = 65589;
    public static final int KEYCODE_STROKE_WORD = 65590;
    public static final int KEYCODE_STROKE_ANY = 65591;
    public static final int KEYCODE_EDIT_COPY = 65601;
    public static final int KEYCODE_EDIT_PASTE = 65602;
    public static final int KEYCODE_EDIT_CUT = 65603;
    public static final int KEYCODE_EDIT_UP = 65604;
    public static final int KEYCODE_EDIT_DOWN = 65605;
    public static final int KEYCODE_EDIT_LEFT = 65606;
    public static final int KEYCODE_EDIT_RIGHT = 65607;
    public static final int KEYCODE_EDIT_PDOWN = 65608;
    public static final int KEYCODE_EDIT_PUP = 65609;
    public static final int KEYCODE_EDIT_HOME = 65610;
    public static final int KEYCODE_EDIT_END = 65611;
    public static final int KEYCODE_EDIT_SELECT = 65612;
    public static final int KEYCODE_EDIT_DEL = 65613;
    public static final int KEYCODE_EDIT_SELECTALL = 65614;
    public static final int KEYCODE_EDIT_SPACE = 65615;
    public static final int KEYCODE_EDIT_CONTACT = 65616;
    public static final int KEYCODE_EDIT_INTERNET = 65617;
    public static final int KEYCODE_EDIT_SMS = 65618;
    public static final int KEYCODE_EDIT_NOTEPAD = 65619;
    public static final int KEYCODE_EDIT_DONE = 65620;
    /**
     * The edit-key bounds reuse the values of KEYCODE_EDIT_COPY and KEYCODE_EDIT_DONE. A range
     * test from BEGIN to END therefore covers the twenty EDIT constants listed above.
     */
    public static final int KEYCODE_EDIT_KEY_BEGIN = 65601;
    public static final int KEYCODE_EDIT_KEY_END = 65620;
    public static final int KEYCODE_CLEAR_META = 65621;
    public static final int KEYCODE_FINISH_COMPOSITION = 65622;
    public static final int KEYCODE_EDIT_WWW = 65623;
    /**
     * The TPLUS block spans 65633 to 65663 inclusive, which is 31 codes.
     */
    public static final int KEYCODE_TPLUS_01 = 65633;
    public static final int KEYCODE_TPLUS_END = 65663;
    public static final int KEYCODE_NOT_PROCESS = 65680;
    public static final int KEYCODE_UPDATE_CURSOR = 65681;
    /**
     * This shares the value 65681 with KEYCODE_UPDATE_CURSOR, so isExpandKeycode returns true for
     * KEYCODE_UPDATE_CURSOR as well. The block then runs to 65919, giving 239 codes.
     */
    public static final int KEYCODE_MORE_QWERTY_01 = 65681;
    public static final int KEYCODE_MORE_QWERTY_END = 65919;

    /**
     * Engine command band from 0x10000 to 0x10620 inclusive. The END value equals
     * KEYCODE_WIZARD_END and KEYCODE_WIZARD_PREVIOUS_PAGE.
     */
    public static final int  KEYCODE_DALTEDEX_BEGIN = 0x10000;
    public static final int  KEYCODE_DALTEDEX_END = 0x10620;

    /**
     * The hardware-keyboard block starts at 65921 and ends at 66047, so it holds 127 codes. The
     * BEGIN and 01 constants share one value.
     */
    public static final int  KEYCODE_HARDKEYBOARD_BEGIN = 65921;
    public static final int  KEYCODE_HARDKEYBOARD_01 = 65921;
    public static final int  KEYCODE_HARDKEYBOARD_END = 66047;
    public static final int  KEYCODE_JPN_CONVERT    = 66048;
    public static final int  KEYCODE_JPN_EISUKANA   = 66049;
    public static final int  KEYCODE_FROM_HARDKEYBOARD = 0x10520;

    public static final int  KEYCODE_SYSTEM_KEY = 0x10530;
    /**
     * The candidate-selection codes span 0x10500 to 0x1050F, which is 16 slots. Only the first two
     * and the last one have names.
     */
    public static final int  KEYCODE_SELECT_CANDIDATE_0 = 0x10500;
    public static final int  KEYCODE_SELECT_CANDIDATE_1 = 0x10501;
    public static final int  KEYCODE_SELECT_CANDIDATE_LAST = 0x1050F;

    public static final int  KEYCODE_REPLACE_01 = 0x10300;
    public static final int  KEYCODE_REPLACE_END = 0x10305;

    /**
     * This value sits inside the private-use range from 0xE000 to 0xF8FF. As a result,
     * isDalteDexPUA returns true for it and isUnicodeBMPNonePUA returns false.
     */
    public static final int  KEYCODE_SEPARATOR = 0xE001;
    
    // Key codes for wizard mode
    public static final int  KEYCODE_WIZARD_START = 0x10600;
    public static final int  KEYCODE_WIZARD_END   = 0x10620;
    /**
     * The previous-page code is the same value as KEYCODE_WIZARD_END, so it is the top code of the
     * wizard range.
     */
    public static final int  KEYCODE_WIZARD_PREVIOUS_PAGE = 0x10620;
    public static final int  KEYCODE_WIZARD_KEYBOARD_SHOW = 0x10609;
    public static final int  KEYCODE_WIZARD_KEYBOARD_HIDE = 0x10610;
    public static final int  KEYCODE_WIZARD_SELECT_CANDIDATE = 0x10618;
    public static final int  KEYCODE_WIZARD_NEXT_PAGE = 0x10619;
    public static final int  KEYCODE_WIZARD_DEL = 0x10617;
    public static final int  KEYCODE_WIZARD_CLOSE_PREDICTION = 0x10616;
    public static final int  KEYCODE_WIZARD_OPEN_PREDICTION = 0x10615;
    public static final int  KEYCODE_WIZARD_EXIT_SYMBOL = 0x10614;
    public static final int  KEYCODE_WIZARD_ENTER_SYMBOL = 0x10613; 
    public static final int  KEYCODE_WIZARD_EXIT_SETTINGS = 0x10612;
    public static final int  KEYCODE_WIZARD_ENTER_SETTINGS = 0x10611;
    public static final int  KEYCODE_WIZARD_SINGLE_CLICK = 0x10601;
    public static final int  KEYCODE_WIZARD_LONG_PRESS = 0x10602;
    public static final int  KEYCODE_WIZARD_SLIDE_LEFT = 0x10603;
    public static final int  KEYCODE_WIZARD_SLIDE_RIGHT = 0x10604;
    public static final int  KEYCODE_WIZARD_SLIDE_UP = 0x10605;
    public static final int  KEYCODE_WIZARD_SLIDE_DOWN = 0x10606;
    public static final int  KEYCODE_WIZARD_SWIPE_LEFT = 0x10607;
    public static final int  KEYCODE_WIZARD_SWIPE_RIGHT = 0x10608;
    
    public static final int KEYCODE_DALTEDEX_PUA_BEGIN = 0xE000;
    public static final int KEYCODE_DALTEDEX_PUA_END = 0xF8FF;
    
    public static final int KEYCODE_BASIC_MULTILLINGUAL_PLANE_BEGIN = 0x0;
    public static final int KEYCODE_BASIC_MULTILLINGUAL_PLANE_END = 0xFFFF;
    
    /**
     * One builder is shared by both String case conversions. Each of them sets its length to zero
     * before appending and copies the result out with toString before returning.
     */
    static private StringBuilder sb = new StringBuilder();

    /**
     * Returns true when the key falls in any of the five inclusive blocks: QWERTY, T9, TPLUS,
     * MORE_QWERTY or HARDKEYBOARD. Codes between the blocks, such as the EDIT keys, return false.
     */
    public static boolean isExpandKeycode(int key) {
        return (key >= KEYCODE_QWERTY_01 && key <= KEYCODE_QWERTY_END) ||
               (key >= KEYCODE_T9_01 && key <= KEYCODE_T9_END) ||
               (key >= KEYCODE_TPLUS_01 && key <= KEYCODE_TPLUS_END) ||
               (key >= KEYCODE_MORE_QWERTY_01 && key <= KEYCODE_MORE_QWERTY_END) ||
               (key >= KEYCODE_HARDKEYBOARD_01 && key <= KEYCODE_HARDKEYBOARD_END);
    }
    
    public static boolean isAlphabet(int keyCode) {
        // Codes outside the BMP, and codes in the private-use range, are rejected before the cast
        // to char. This keeps the narrowing cast from wrapping an engine code into an unrelated
        // character.
        if(!isUnicodeBMPNonePUA(keyCode)) return false;
        char c = (char)keyCode;
        // A character counts as a letter only when its lower and upper forms differ. For example,
        // 'a' gives 'a' and 'A', so the result is true, while '1' and a CJK ideograph map to
        // themselves, so the result is false.
        return Character.toLowerCase(c) != Character.toUpperCase(c);
    }
    
	/**
	 * Each language case returns early for the characters it lists. Any other character, or any
	 * unlisted language number such as -1, reaches the general Character.toUpperCase at the end.
	 */
	public static char toUpperCase(char c, int language) {
		switch (language) {
		case 17: {
			// Turkish dotted capital I
			switch (c) {
			// Here 'i' becomes U+0130 rather than 'I'. This mapping is not the inverse of the one
			// in toLowerCase, where 'I' becomes U+0131.
			case 'i':
				return 0x0130;
			}
			break;
		}
		case 768: {
			// Korean jamo
			switch (c) {
			case 0x3142: return 0x3143;
			case 0x3148: return 0x3149;
			case 0x3137: return 0x3138;
			case 0x3131: return 0x3132;
			case 0x3145: return 0x3146;
			case 0x3150: return 0x3152;
			case 0x3154: return 0x3156;
			}
			break;
		}
		case 20: {
			// Greek characters without a distinct upper case
			switch (c) {
			// Returning c here skips the general mapping. For U+03C2, Character.toUpperCase would
			// otherwise give U+03A3.
			case 0x0390: return c;
			case 0x03B0: return c;
			case 0x03C2: return c;
			}
			break;
		}
		case 26: {
			// Thai keyboard shift mapping
			switch (c) {
			// This table maps shifted keys as well as letters, so a non-letter such as 0x005F is
			// changed too. Every entry has a reverse entry in toLowerCase's table for the same
			// language number, so a round trip returns the starting character.
			case 0x005F: return 0x0025;
			case 0x0e45: return 0x002B;
			case 0x002F: return 0x0E51;
			case 0x002D: return 0x0E52;
			case 0x0E20: return 0x0E53;
			case 0x0E16: return 0x0E54;
			case 0x0E38: return 0x0E39;
			case 0x0e36: return 0x0e3f;
			case 0x0E04: return 0x0E55;
			case 0x0E15: return 0x0E56;
			case 0x0E08: return 0x0E57;
			case 0x0E02: return 0x0E58;
			case 0x0E0A: return 0x0E59;
			case 0x0e46: return 0x0e50;
			case 0x0e44: return 0x0022;
			case 0x0e33: return 0x0e0e;
			case 0x0e1e: return 0x0e11;
			case 0x0e30: return 0x0e18;
			case 0x0e31: return 0x0e4d;
			case 0x0e35: return 0x0e4a;
			case 0x0e23: return 0x0e13;
			case 0x0e19: return 0x0e2f;
			case 0x0e22: return 0x0e0d;
			case 0x0e1a: return 0x0e10;
			case 0x0e25: return 0x002C;
			case 0x0E03: return 0x0E05;
			case 0x0E1F: return 0x0E24;
			case 0x0E2B: return 0x0E06;
			case 0x0E01: return 0x0E0F;
			case 0x0E14: return 0x0E42;
			case 0x0E40: return 0x0E0C;
			case 0x0e49: return 0x0e47;
			case 0x0E48: return 0x0E4B;
			case 0x0e32: return 0x0e29;
			case 0x0e2a: return 0x0e28;
			case 0x0e27: return 0x0e0b;

			//Punctuations
			case 0x0E07: return  0x002E;
			case 0x0E1C: return  0x0028;
			case 0x0E1B: return  0x0029;

			case 0x0e41: return 0x0e09;
			case 0x0e2d: return 0x0e2e;
			case 0x0e34: return 0x0e3a;
			case 0x0e37: return 0x0e4c;
			case 0x0e17: return 0x003F;
			case 0x0e21: return 0x0e12;
			case 0x0e43: return 0x0e2c;
			case 0x0e1d: return 0x0e26;
			}
			break;
		}
		case 29: {
            // Hindi keyboard shift mapping
            switch (c) {
            // Each entry here is reversed by the matching table in toLowerCase, with the same 33
            // pairs.
            case 0x094C: return 0x0914;
            case 0x0948: return 0x0910;
            case 0x093E: return 0x0906;
            case 0x0940: return 0x0908;
            case 0x0942: return 0x090A;
            case 0x092C: return 0x092D;
            case 0x0939: return 0x0919;
            case 0x0917: return 0x0918;
            case 0x0926: return 0x0927;
            case 0x091C: return 0x091D;
            case 0x0921: return 0x0922;
            case 0x093C: return 0x091E;
            case 0x094B: return 0x0913;
            case 0x0947: return 0x090F;
            case 0x094D: return 0x0905;
            case 0x093F: return 0x0907;
            case 0x0941: return 0x0909;
            case 0x092A: return 0x092B;
            case 0x0930: return 0x0931;
            case 0x0915: return 0x0916;
            case 0x0924: return 0x0925;
            case 0x091A: return 0x091B;
            case 0x091F: return 0x0920;
            case 0x0949: return 0x0911;
            case 0x0903: return 0x0945;
            case 0x0902: return 0x0901;
            case 0x092E: return 0x0923;
            case 0x0928: return 0x0933;
            case 0x0935: return 0x0936;
            case 0x0932: return 0x0937;
            case 0x0938: return 0x0964;
            case 0x092F: return 0x095F;
            case 0x0943: return 0x090B;
            }
            break;
        }
		}
		// This is reached by unlisted characters after a language case breaks, and by every
		// character when the language number has no case.
		return Character.toUpperCase(c);
	}
	
	/**
	 * This mirrors the upper-case method. It has no case for language 20, so those three
	 * characters take the general Character.toLowerCase path.
	 */
	public static char toLowerCase(char c, int language) {
		switch (language) {
		case 17: {
			// Turkish dotless small i
			switch (c) {
			case 'I':
				return 0x0131;
			}
			break;
		}
		case 768: {
			// Korean jamo
			switch (c) {
			// The pairs here reverse the seven entries in toUpperCase's table for language 768.
			case 0x3143: return 0x3142;
			case 0x3149: return 0x3148;
			case 0x3138: return 0x3137;
			case 0x3132: return 0x3131;
			case 0x3146: return 0x3145;
			case 0x3152: return 0x3150;
			case 0x3156: return 0x3154;
			}
			break;
		}
		// These 47 pairs invert toUpperCase's table for this language entry by entry. For example,
		// 0x0025 maps back to 0x005F.
		case 26: {
			// Thai keyboard unshift mapping
			switch (c) {
			case 0x0025: return  0x005F;
			case 0x002b: return  0x0e45;
			case 0x0e51: return  0x002f;
			case 0x0e52: return  0x002d;
			case 0x0E53: return  0x0E20; 
			case 0x0E54: return  0x0E16; 
			case 0x0E39: return 0x0E38;
			case 0x0e3f: return 0x0e36;
			case 0x0E55: return  0x0E04; 
			case 0x0E56: return  0x0E15; 
			case 0x0E57: return  0x0E08; 
			case 0x0E58: return  0x0E02; 
			case 0x0E59: return  0x0E0A; 
			case 0x0e50: return  0x0e46;
			case 0x0022: return  0x0e44;
			case 0x0e0e: return  0x0e33;
			case 0x0e11: return  0x0e1e;
			case 0x0e18: return  0x0e30;
			case 0x0e4d: return  0x0e31;
			case 0x0e4a: return  0x0e35;
			case 0x0e13: return  0x0e23;
			case 0x0e2f: return  0x0e19;
			case 0x0e0d: return  0x0e22;
			case 0x0e10: return  0x0e1a;
			case 0x002C: return  0x0e25;
			case 0x0E05: return  0x0E03;
			case 0x0E24: return  0x0E1F;
			case 0x0E06: return  0x0E2B;
			case 0x0E0F: return  0x0E01;
			case 0x0E42: return  0x0E14;
			case 0x0E0C: return  0x0E40;
			case 0x0E47: return 0x0e49;
			case 0x0E4B: return 0x0e48;
			case 0x0e29: return   0x0e32;
			case 0x0e28: return   0x0e2a;
			case 0x0e0b: return   0x0e27;

			//Punctuation
			case 0x002E: return  0x0E07;
			case 0x0028: return  0x0E1C;
			case 0x0029: return  0x0E1B;
			
			case 0x0e09: return 0x0e41;
			case 0x0e2e: return 0x0e2d;
			case 0x0e3a: return 0x0e34;
			case 0x0e4c: return 0x0e37;
			case 0x003F: return 0x0e17;
			case 0x0e12: return 0x0e21;
			case 0x0e2c: return 0x0e43;
			case 0x0e26: return 0x0e1d;
			}
			break;
		}
		case 29: {
            // Hindi keyboard unshift mapping
            switch (c) {
            case 0x0914: return 0x094C;
            case 0x0910: return 0x0948;
            case 0x0906: return 0x093E;
            case 0x0908: return 0x0940;
            case 0x090A: return 0x0942;
            case 0x092D: return 0x092C;
            case 0x0919: return 0x0939;
            case 0x0918: return 0x0917;
            case 0x0927: return 0x0926;
            case 0x091D: return 0x091C;
            case 0x0922: return 0x0921;
            case 0x091E: return 0x093C;
            case 0x0913: return 0x094B;
            case 0x090F: return 0x0947;
            case 0x0905: return 0x094D;
            case 0x0907: return 0x093F;
            case 0x0909: return 0x0941;
            case 0x092B: return 0x092A;
            case 0x0931: return 0x0930;
            case 0x0916: return 0x0915;
            case 0x0925: return 0x0924;
            case 0x091B: return 0x091A;
            case 0x0920: return 0x091F;
            case 0x0911: return 0x0949;
            case 0x0945: return 0x0903;
            case 0x0901: return 0x0902;
            case 0x0923: return 0x092E;
            case 0x0933: return 0x0928;
            case 0x0936: return 0x0935;
            case 0x0937: return 0x0932;
            case 0x0964: return 0x0938;
            case 0x095F: return 0x092F;
            case 0x090B: return 0x0943;
            }
            break;
        }
		}
		return Character.toLowerCase(c);
	}
	
	/**
	 * A null language becomes -1, which matches no case, so only the general Character mapping
	 * applies.
	 */
	public static char toUpperCase(char c, Language language) {
		return toUpperCase(c, language == null ? -1 : language.getType());
	}

	public static char toLowerCase(char c, Language language) {
		return toLowerCase(c, language == null ? -1 : language.getType());
	}
	
	/**
	 * Converts one char at a time, so the result always has the same length as s. A null s fails
	 * at s.length().
	 */
	public static String toUpperCase(String s, int language) {
		sb.setLength(0);
		for (int i=0;i<s.length();i++) sb.append(toUpperCase(s.charAt(i), language));
		return sb.toString();
	}
	
	/**
	 * This follows the same per-character path as the upper-case String version and empties the
	 * shared builder first.
	 */
	public static String toLowerCase(String s, int language) {
		sb.setLength(0);
		for (int i=0;i<s.length();i++) sb.append(toLowerCase(s.charAt(i), language));
		return sb.toString();
	}
	
	public static String toUpperCase(String s, Language language) {
	    return toUpperCase(s, language == null ? -1 : language.getType());
	}
	
	public static String toLowerCase(String s, Language language) {
	    return toLowerCase(s, language == null ? -1 : language.getType());
	}
	
	/**
	 * The test is inclusive at both ends, 0xE000 through 0xF8FF, which is the BMP private-use
	 * area.
	 */
	public static boolean isDalteDexPUA(int keyCode) {
	    return (keyCode >= KEYCODE_DALTEDEX_PUA_BEGIN && keyCode <= KEYCODE_DALTEDEX_PUA_END);
	}

	/**
	 * This accepts 0 through 0xDFFF and 0xF900 through 0xFFFF. Negative values, private-use values
	 * and every engine code from 0x10000 upward return false.
	 */
	public static boolean isUnicodeBMPNonePUA(int keyCode) {
	    return (keyCode >= KEYCODE_BASIC_MULTILLINGUAL_PLANE_BEGIN && keyCode < KEYCODE_DALTEDEX_PUA_BEGIN) ||
	            (keyCode > KEYCODE_DALTEDEX_PUA_END && keyCode <= KEYCODE_BASIC_MULTILLINGUAL_PLANE_END);
	}
	
	/**
	 * This is an inclusive range check over 0x4E00 to 0x9FA5. Ideographs above 0x9FA5 return
	 * false.
	 */
	public static boolean isChsCharacter(int keyCode) {
	    return (keyCode >= 0x4E00 && keyCode <= 0x9FA5);
	}
}
