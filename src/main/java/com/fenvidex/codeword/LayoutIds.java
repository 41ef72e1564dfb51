/*
 * Collects layout ids, plus one xml resource id, behind readable names; PackListActivity inflates
 * packList as its content and packRow and promoRow as its list rows.
 */
package com.fenvidex.codeword;

/**
 * Layout resource ids, and the settings screen's xml.
 */
public final class LayoutIds {

    public static final int syncDialog = R.layout.sync_dialog;
    public static final int purchaseDialog = R.layout.purchase_dialog;
    public static final int puzzleScreen = R.layout.puzzle_screen;
    public static final int help = R.layout.help;
    public static final int preferences = R.xml.preferences;
    public static final int messageDialog = R.layout.message_dialog;
    public static final int packList = R.layout.pack_list;
    public static final int packRow = R.layout.pack_row;
    public static final int promoRow = R.layout.promo_row;
    public static final int puzzleList = R.layout.puzzle_list;
    /**
     * puzzleListItem and puzzleRow hold the same id, so both inflate the puzzle_row layout.
     */
    public static final int puzzleListItem = R.layout.puzzle_row;
    public static final int puzzleRow = R.layout.puzzle_row;
    public static final int restoreDialog = R.layout.restore_dialog;
    public static final int toast = R.layout.result_toast;
}
