/*
 * Tracks a cursor position on a puzzle grid and moves it between cells, skipping cells whose
 * cipher character is '.'. Each move searches recursively from the neighbouring cell in its
 * direction and leaves the cursor where it is when the search returns -1. typeLetter passes the
 * cursor's current cell to the board.
 */
package com.fenvidex.codeword;

public class GridCursor {

    private int row = 0;

    private int column;

    public boolean horizontal = true; // cursor direction

    private Puzzle board;

    int lastRow = 0;

    int lastCol = 0;

    int anchorCol = 0;
    int anchorRow = 0;

    public GridCursor(Puzzle board) {
        this.board = board;
        this.column = board.startRow;
        this.row = board.startCol;
        if (isSkipBackward()) {
            horizontal = false;
        }
        if(isSkipForward()) {
            horizontal = true;
        }
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean isSkipForward() {
        return false;
    }

    public boolean isSkipBackward() {
        return false;
    }

    public void moveDown() {
        // E.g. from row 2, with row 3 holding '.' and row 4 a letter, searchDown(column, 3)
        // recurses to 4 and the cursor moves to row 4.
        int y = searchDown(column, row + 1);
        if (y != -1) {
            row = y;
        }
    }

    public void moveLeft() {
        int x = searchLeft(column - 1, row);
        if (x != -1) {
            column = x;
        }
    }

    public void moveRight() {
        int x = searchRight(column + 1, row);
        if (x != -1) {
            column = x;
        }
    }

    public void moveUp() {
        int y = searchUp(column, row - 1);
        if (y != -1) {
            row = y;
        }
    }

    /**
     * Returns the first y, from the given one onward, whose cell is not '.', or -1 once y reaches
     * board.columns.
     */
    public int searchDown(int x, int y) {
        if (board.cipherCharAt(x, y) != '.') {
            return y;
        } else {
            if (y >= board.columns) {
                return -1;
            } else {
                return searchDown(x, y + 1);
            }
        }
    }

    public int searchLeft(int x, int y) {
        if (board.cipherCharAt(x, y) != '.') {
            return x;
        } else {
            if (x < 0) {
                return -1;
            } else {
                return searchLeft(x - 1, y);
            }
        }
    }

    public int searchRight(int x, int y) {
        if (board.cipherCharAt(x, y) != '.') {
            return x;
        } else {
            if (x >= board.rows) {
                return -1;
            } else {
                return searchRight(x + 1, y);
            }
        }
    }

    public int searchUp(int x, int y) {
        if (board.cipherCharAt(x, y) != '.') {
            return y;
        } else {
            if (y < 0) {
                return -1;
            } else {
                return searchUp(x, y - 1);
            }
        }
    }

    /**
     * Sets the position directly, with no bounds check and no skipping of '.' cells.
     */
    public void setPosition(int x, int y) {
        this.column = x;
        this.row = y;
    }

    public void typeLetter(char character) {
        board.applyLetter(column, row, character);
    }

}
