/*
 * A Keyboard whose reported height is kept in its own field and can be set from outside, and whose
 * keys can be re-laid in six evenly sized rows of five to fill a given height.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.inputmethodservice.Keyboard;

class GridKeyboard extends Keyboard {

    private int keyboardHeight;

    GridKeyboard(Context context, int layoutId) {
        super(context, layoutId);
        // Starts from the height the layout resource produced, until layoutRows or
        // setKeyboardHeight replaces it.
        this.keyboardHeight = super.getHeight();
    }

    public void layoutRows(int keyboardHeight) {
        int verticalGapSize = getVerticalGap();
        int rowCount = 6;
        // Integer division of the height left after five gaps, e.g. 630 with gap 6 gives (630 -
        // 30) / 6 = 100.
        int keyHeight = (keyboardHeight - (rowCount - 1) * verticalGapSize ) / rowCount;
        int rowNumber = 0;
        int cellNumber = 0;
        // five keys to a row
        for (Key key : getKeys()) {
            key.height = keyHeight;
            // With key 100 and gap 4, row 0 gets y 0, row 1 y 104 and row 2 y 208.
            key.y = key.height * rowNumber + rowNumber * verticalGapSize;
            cellNumber++;
            if(cellNumber == 5){
                rowNumber++;
                cellNumber = 0;
            }
        }
        setKeyboardHeight(keyHeight * rowCount + (rowCount - 1) * verticalGapSize);
        setKeyboardHeight(keyboardHeight);//value passed in is the one kept
    }

    public void setKeyboardHeight(int value) {
        this.keyboardHeight = value;
    }

    @Override
    public int getHeight() {
        return keyboardHeight;
    }

    @Override
    public int getKeyHeight() {
        return super.getKeyHeight();
    }

    @Override
    public int getVerticalGap() {
        return super.getVerticalGap();
    }

}
