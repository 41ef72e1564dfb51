package com.fenvidex.codeword;

/**
 * Receives each typed letter together with its key code.
 */
public interface LetterListener {
    /**
     * @param primaryCode the letter
     * @param keyCode     the key code
     */
    void onLetter(char primaryCode, int keyCode);
}
