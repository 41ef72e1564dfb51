package com.fenvidex.codeword;

/**
 * The cursor and the selection that the grid view, the D-pad and the hint menu move. A cursor of -1
 * means no position has been saved yet.
 */
public abstract class PuzzleCursor extends PuzzleInfo {

    public int cursorRow = -1;
    public int cursorCol = -1;
    public int selectedRow;
    public int selectedCol;
}
