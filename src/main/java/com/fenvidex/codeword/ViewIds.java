/*
 * Maps view and menu item ids to constants that code passes to findViewById or to menu clicks;
 * PackListActivity finds its two lists through packList and promoList.
 */
package com.fenvidex.codeword;

/**
 * View and menu item ids.
 */
public final class ViewIds {

    public static final int helpScroll = R.id.help_scroll;
    public static final int syncLabel = R.id.sync_label;
    public static final int syncKey = R.id.sync_key;
    public static final int syncPin = R.id.sync_pin;
    public static final int syncTitle = R.id.sync_title;
    /**
     * helpWeb is the WebView that MenusTest expects to load help.html; buyButton and rateButton
     * are found on that same help screen.
     */
    public static final int helpWeb = R.id.help_web;
    /**
     * A single menu item id; PackListActivity instead inflates MenuResIds.menuBackup, which is a
     * whole menu resource.
     */
    public static final int menuBackup = R.id.menu_backup;
    public static final int menuCheck = R.id.menu_check;
    public static final int menuFeedback = R.id.menu_feedback;
    /**
     * MenusTest clicks menuHelp, menuSettings, menuShare and menuFeedback on the pack list and
     * checks the intent each one starts.
     */
    public static final int menuHelp = R.id.menu_help;
    public static final int menuRestore = R.id.menu_restore;
    public static final int menuHints = R.id.menu_hints;
    public static final int menuSettings = R.id.menu_settings;
    public static final int menuShare = R.id.menu_share;
    public static final int purchaseBuy = R.id.purchase_buy;
    public static final int purchaseTitle = R.id.purchase_title;
    public static final int buyButton = R.id.buy_button;
    public static final int keyboard0 = R.id.keyboard0;
    public static final int keyboard1 = R.id.keyboard1;
    public static final int keyboard2 = R.id.keyboard2;
    public static final int codewordView = R.id.codeword_view;
    public static final int crosswordLayout = R.id.crossword_layout;
    public static final int rateButton = R.id.rate_button;
    public static final int bodyText = R.id.body_text;
    public static final int markerView = R.id.marker_view;
    /**
     * message points at restore_message, not at a view named message.
     */
    public static final int message = R.id.restore_message;
    public static final int okButton = R.id.ok_button;
    public static final int packList = R.id.pack_list;
    public static final int packName = R.id.pack_name;
    public static final int promoButton = R.id.promo_button;
    public static final int promoImage = R.id.promo_image;
    public static final int promoList = R.id.promo_list;
    public static final int promoTitle = R.id.promo_title;
    public static final int puzzleGrid = R.id.puzzle_grid;
    public static final int puzzleIcon = R.id.puzzle_icon;
    public static final int puzzleTitle = R.id.puzzle_title;
    public static final int stat1 = R.id.stat1;
    public static final int stat2 = R.id.stat2;
    public static final int stat3 = R.id.stat3;
    public static final int stat4 = R.id.stat4;
    public static final int titleText = R.id.title_text;
    public static final int toastContainer = R.id.toast_container;
    public static final int toastText = R.id.toast_text;
}
