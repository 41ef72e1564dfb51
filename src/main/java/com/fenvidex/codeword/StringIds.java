/*
 * Maps string resources to constants passed to getString; PackListActivity uses titleFormat for
 * pack titles and the two whatsNew ids for its one-time dialog.
 */
package com.fenvidex.codeword;

/**
 * String resource ids.
 */
public final class StringIds {

    /**
     * syncMissingTitle, further down, shares the sync_missing prefix with this message.
     */
    public static final int syncMissingMessage = R.string.sync_missing_message;
    /**
     * Holds R.string.pack; PackListActivity appends a space and the one-based pack number, so pack
     * index 2 reads as that text followed by " 3".
     */
    public static final int titleFormat = R.string.pack;
    public static final int puzzle = R.string.puzzle;
    public static final int restoreButton = R.string.restore_button;
    public static final int restoreLabel = R.string.restore_label;
    public static final int restoreTitle = R.string.restore_title;
    public static final int appName = R.string.app_name;
    public static final int appDescription = R.string.app_description;
    public static final int revealButton = R.string.reveal_button;
    public static final int revealMessage = R.string.reveal_message;
    public static final int backupButton = R.string.backup_button;
    public static final int fullGameMessage = R.string.full_game_message;
    public static final int fullGameTitle = R.string.full_game_title;
    public static final int syncMissingTitle = R.string.sync_missing_title;
    /**
     * Some fields differ from their resource names: buyLabel is buy, cancelButton is cancel,
     * notNowLabel is not_now and dismissLabel is dismiss.
     */
    public static final int buyLabel = R.string.buy;
    public static final int cancelButton = R.string.cancel;
    public static final int clearButton = R.string.clear_button;
    public static final int clearMessage = R.string.clear_message;
    public static final int notNowLabel = R.string.not_now;
    public static final int feedbackSubject = R.string.feedback_subject;
    public static final int feedbackBody = R.string.feedback_body;
    public static final int help = R.string.help;
    public static final int allPuzzlesSolved = R.string.all_puzzles_solved;
    public static final int backupSummaryFormat = R.string.backup_summary_format;
    public static final int buyMessage = R.string.buy_message;
    public static final int buyTitle = R.string.buy_title;
    public static final int completeText = R.string.restore_complete;
    public static final int dismissLabel = R.string.dismiss;
    /**
     * Of the Format fields, backupSummaryFormat, errorFormat, successFormat and warningFormat name
     * resources ending in _format; titleFormat does not.
     */
    public static final int errorFormat = R.string.error_format;
    public static final int genericError = R.string.generic_error;
    public static final int incompleteWarning = R.string.incomplete_warning;
    /**
     * The label ids come in sets: labelFirst, labelLast and labelOnly, plus labelMiddle and
     * labelPart, each with Start, Of and End forms.
     */
    public static final int labelFirst = R.string.label_first;
    /**
     * Hint labels come in three separate resources: None, One and Many.
     */
    public static final int labelHintsMany = R.string.label_hints_many;
    public static final int labelHintsNone = R.string.label_hints_none;
    public static final int labelHintsOne = R.string.label_hints_one;
    public static final int labelLast = R.string.label_last;
    public static final int labelMiddleEnd = R.string.label_middle_end;
    public static final int labelMiddleOf = R.string.label_middle_of;
    public static final int labelMiddleStart = R.string.label_middle_start;
    public static final int labelOnly = R.string.label_only;
    public static final int labelPartEnd = R.string.label_part_end;
    public static final int labelPartOf = R.string.label_part_of;
    public static final int labelPartStart = R.string.label_part_start;
    public static final int liteMessage = R.string.lite_message;
    public static final int liteTitle = R.string.lite_title;
    public static final int needPackMessage = R.string.need_pack_message;
    public static final int needPackTitle = R.string.need_pack_title;
    public static final int promoButtonText = R.string.promo_button;
    public static final int puzzleSolved = R.string.puzzle_solved;
    public static final int rateMessage = R.string.rate_message;
    public static final int rateTitle = R.string.rate_title;
    /**
     * successFormat and successText point at backup_success_format and backup_success, while
     * completeText points at restore_complete.
     */
    public static final int successFormat = R.string.backup_success_format;
    public static final int successText = R.string.backup_success;
    public static final int warningFormat = R.string.warning_format;
    public static final int welcomeMessage = R.string.welcome_message;
    /**
     * Read by PackListActivity.onResume when whatsNewShown is false.
     */
    public static final int whatsNewMessage = R.string.whats_new_message;
    public static final int whatsNewTitle = R.string.whats_new_title;
}
