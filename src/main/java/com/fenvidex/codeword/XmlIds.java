/*
 * Two fixed int constants, one named for each keyboard orientation.
 */
package com.fenvidex.codeword;

/** Hardcoded resource ids */
public final class XmlIds {

    public static final int keyboardPortrait = 2131951618;
    public static final int keyboardLandscape = 2131951619;
}
