/*
 * Gives each colour that the grid and the result toast draw with a constant holding its generated
 * R.color id, so callers refer to colours through ColorIds rather than through R.
 */
package com.fenvidex.codeword;

/**
 * Colour resource ids of the grid and the result toast.
 */
public final class ColorIds {

    /**
     * Each field is only an id; turning it into a colour value takes a Context, for example
     * Context.getColor(ColorIds.backgroundColor).
     */
    public static final int backgroundColor = R.color.background_color;
    public static final int borderColor = R.color.border_color;
    public static final int bubbleColor = R.color.bubble_color;
    public static final int bubbleTextColor = R.color.bubble_text_color;
    public static final int cellColor = R.color.cell_color;
    public static final int clueTextColor = R.color.clue_text_color;
    public static final int emptyCellColor = R.color.empty_cell_color;
    public static final int errorColor = R.color.error_color;
    public static final int gridLineColor = R.color.grid_line_color;
    public static final int letterColor = R.color.letter_color;
    public static final int matchedCellColor = R.color.matched_cell_color;
    public static final int revealedLetterColor = R.color.revealed_letter_color;
    public static final int selectionBorderColor = R.color.selection_border_color;
    public static final int selectionColor = R.color.selection_color;
    public static final int successColor = R.color.success_color;
    public static final int textColor = R.color.text_color;
    public static final int wrongLetterColor = R.color.wrong_letter_color;
}
