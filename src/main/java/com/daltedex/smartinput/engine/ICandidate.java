/*
 * Iterates over ICandidateItem results and adds reset alongside the standard Iterator methods.
 */
package com.daltedex.smartinput.engine;

import java.util.Iterator;

public interface ICandidate extends Iterator<ICandidateItem> {
    public void reset();
}
