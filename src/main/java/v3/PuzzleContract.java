package v3;

import android.net.Uri;

/**
 * Content URI of the saved puzzle rows.
 */
public final class PuzzleContract {

    public static final Uri CONTENT_URI = Uri.parse("content://com.fenvidex.codeword/puzzles");
}
