/*
 * Builds one instance of each standard surface in the constructor and returns those same objects
 * from its getters, so repeated calls never create new surfaces. The number and symbol surfaces
 * are LocalSurface objects built from a layout and an XML resource, with their type set explicitly
 * after construction. The voice surface is the one exception and is created on its first request.
 */
package com.daltedex.smartinput.engine;

import com.daltedex.smartinput.R;

public class DefaultSurfaceManager {

    public DefaultSurfaceManager() {
        mNumberSurface=new LocalSurface(R.layout.eng_number, R.xml.eng_surface_number);
        ((LocalSurface)mNumberSurface).setType(ISurface.SURFACE_TYPE_NUMBER);
        // The symbol surfaces are handed out as an array, which here holds a single entry.
        mSymbolSurface = new ISurface[1];
        LocalSurface symbol = new LocalSurface(R.layout.eng_symbol, R.xml.eng_surface_symbol);
        symbol.setType(ISurface.SURFACE_TYPE_SYMBOL);
        mSymbolSurface[0] = symbol;
        mEMailSurface = new EmailSurface();
        mWebSurface=  new WebSurface();
        mKeyboardSurface = new KeyboardSurface();
        mEditSurface = new EditSurface();

        mHardwareSurface = new HardwareSurface();
        mCandidateSymbolSurface = new CandidateSymbolSurface();
        mPasswordSurface = new PasswordSurface();
        mCompletionSurface = new CompletionSurface();

        // Stays null until getVoiceSurface first runs; later calls reuse that instance.
        mVoiceSurface = null;
    }

    public ISurface getNumberSurface() {
        return mNumberSurface;
    }

    /**
     * The array itself is returned, so a change made through it by one caller is seen by every
     * later caller.
     */
    public ISurface[] getSymbolSurface() {
        return mSymbolSurface;
    }

    public ISurface getEmailSurface() {
        return mEMailSurface;
    }

    public ISurface getWebSurface() {
        return mWebSurface;
    }

    public ISurface getKeyboardSurface() {
        return mKeyboardSurface;
    }

    public ISurface getEditSurface() {
        return mEditSurface;
    }

    public ISurface getHardwareSurface() {
        return mHardwareSurface;
    }

    public ISurface getCandidateSymbolSurface() {
        return mCandidateSymbolSurface;
    }

    public ISurface getPasswordSurface() {
        return mPasswordSurface;
    }

    public ISurface getCompletionSurface() {
        return mCompletionSurface;
    }

    public ISurface getVoiceSurface() {
        if (mVoiceSurface == null)
            mVoiceSurface = new VoiceInputSurface();
        return mVoiceSurface;
    }

    protected ISurface mNumberSurface;
    protected ISurface[] mSymbolSurface;
    protected ISurface mEMailSurface;
    protected ISurface mWebSurface;
    protected ISurface mKeyboardSurface;
    protected ISurface mEditSurface;
    protected ISurface mHardwareSurface;
    protected ISurface mCandidateSymbolSurface;
    protected ISurface mPasswordSurface;
    protected ISurface mCompletionSurface;

    protected ISurface mVoiceSurface;
}
