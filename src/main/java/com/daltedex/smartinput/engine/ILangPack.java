/*
 * Pairs a language's dictionary with its character traits.
 */
package com.daltedex.smartinput.engine;

public interface ILangPack {
    IDictionary getDictionary();
    CharTraits getCharTraits();
}
