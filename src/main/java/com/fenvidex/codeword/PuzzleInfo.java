/*
 * Abstract base for a word puzzle, holding its id, name, texts, timestamps and play counters in
 * public, mutable fields that callers fill in. buildLabel composes a display label from the
 * puzzle's position in a list and a hint count, adding hint text unless playState is 4. toString
 * gives a one-line dump of the main fields.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.content.res.Resources;

// generic information about a word puzzle.
public abstract class PuzzleInfo {

    // uniquely identify a puzzle.
    public int id;
    public String name;

    protected String imagePath = "";
    protected String soundPath = "";
    protected String iconPath = "";

    public String desc;

    public String startText = "";
    public String endText = "";

    public int type;
    public String category;
    public long createdTime;
    public long keepTime;

    public int unlockLevel;
    public int highestLevel;
    public int plays = 0;
    public int solves = 0;
    public int hints = 0;
    public int bestTime = -1;
    public int bestMoves = -1;

    public int playState = 0;

    // build label for a puzzle.
    public String buildLabel(Context ctx, int count, int index, int hints) {
        String puzzleLabel;
        Resources res = ctx.getResources();

        // Order matters here. With count 1, index 0 gets the first label, not the last. With count
        // 2, index 1 gets the last label rather than the index-1 label.
        if (index == 0) {
            // 1st puzzle.
            puzzleLabel = res.getString(StringIds.labelFirst);
        } else {
            if (index == count - 1) {
                // last puzzle.
                puzzleLabel = res.getString(StringIds.labelLast);

            } else if (index == 1) {
                // 2nd puzzle.
                puzzleLabel = res.getString(StringIds.labelOnly);

            } else {
                // Integer division picks the branch. For count 10, index 6 gives 1 and the
                // past-half text, while index 4 or 5 gives 2 and the middle text. Both texts show
                // index and count minus index, so index 6 of 10 shows 6 and 4. Index is at least 2
                // here, so no division by zero.
                int half = count / index;
                if (half < 2) {
                    // past the half-way point.
                    puzzleLabel = res.getString(StringIds.labelPartStart) + " " + (index) + " " + res.getString(StringIds.labelPartOf) + " " + (count - (index)) + " " + res.getString(StringIds.labelPartEnd);

                } else {
                    // still more than half left.
                    puzzleLabel = res.getString(StringIds.labelMiddleStart) + " " + (index) + " " + res.getString(StringIds.labelMiddleOf) + " " + (count - (index)) + " " + res.getString(StringIds.labelMiddleEnd);
                }
            }
        }

        // append puzzle state; solved puzzles (state 4) get no hint text.
        puzzleLabel += " ";
        if (playState != 4) {
            // The hints parameter decides this, not the field of the same name. At index 0, only a
            // hint count of 1 adds text. At a later index, 0 gives the none text, 1 the one text,
            // and 3 gives "\n3" plus the many text.
            if ((index > 0) && (hints == 0)) {
                puzzleLabel += "\n" + res.getString(StringIds.labelHintsNone);

            } else if (hints == 1) {
                puzzleLabel += "\n" + res.getString(StringIds.labelHintsOne);

            } else if (index > 0) {
                puzzleLabel += "\n" + hints + " " + res.getString(StringIds.labelHintsMany);
            }
        }
        return puzzleLabel;
    }

    @Override
    public String toString() {
        // Only some fields are included. The paths, level fields and counters other than plays are
        // left out.
        String text = " id = " + id;
        text += " name = " + name;
        text += " type = " + type;
        text += " category = " + category;
        text += " desc = " + desc;
        text += " playState = " + playState;
        text += " createdTime = " + createdTime;
        text += " keepTime = " + keepTime;
        text += " startText = " + startText;
        text += " endText = " + endText;
        text += " plays = " + plays;
        return text;
    }
}
