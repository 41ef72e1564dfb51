/*
 * Hosts the puzzle screen for one puzzle, picked by the "packId" and "puzzleId" intent extras.
 * onCreate loads that puzzle and puts it in static fields that other code reaches through the
 * class: the grid view, the small keyboard, the layout and the puzzle itself. Input comes either
 * from an in-app small keyboard or from the system soft keyboard. Which one depends on the
 * keyboard preference, and onResume restarts the activity when that choice differs from the one
 * recorded at creation. onPause stores preferences and the current answer in the puzzle database.
 * A wrap-around scan finds the next incomplete puzzle in the pack.
 */
package com.fenvidex.codeword;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class CodewordActivity extends CodewordBaseActivity implements AdapterView.OnItemClickListener,
        Marker {
    private static final String logTag = CodewordActivity.class.getSimpleName();
    /**
     * Static, so the static showKeyboardView and other classes reach the view of the most recently
     * created instance.
     */
    protected static CodewordView codewordView;
    public static SmallKeyboard smallKeyboard;
    public static Puzzle puzzle;


    /**
     * Keyboard mode recorded in onCreate; onResume compares it with the current preference to
     * decide whether to restart.
     */
    public static boolean customMode = true;
    /**
     * Loaded lazily by getPuzzleCount and isPuzzleComplete, and reloaded by
     * findNextIncompletePuzzle.
     */
    ArrayList<Puzzle> puzzles;
    private static LinearLayout layout;
    /**
     * Zero-based index into the pack's puzzle list, taken from the launching intent.
     */
    int puzzleId;
    int packId;

    private int getPuzzleCount(int packId) {
        // Until the "passed" flag is set, the count comes from AppConfig rather than the loaded
        // list. Indices past the real list size then count as complete in isPuzzleComplete.
        SharedPreferences preferences = getSharedPreferences("myCustomSharedPrefs", 0);
        boolean passed = preferences.getBoolean("passed", false);

        if (!passed) {
            return AppConfig.getHintCount(packId);
        } else {
            if (puzzles == null) {
                puzzles = PuzzleRepository.getPuzzles(this, packId);
            }

            return puzzles.size();
        }

    }

    /**
     * The scan starts after excludedNumber, wraps round to the first puzzle and skips
     * excludedNumber itself. It returns -2 when every other puzzle is complete.
     */
    private int getNextIncompletePuzzleId(int packId, int excludedNumber) {
        int puzzleCount = getPuzzleCount(packId);
        Log.d(logTag, "XXX getNextIncompletePuzzleId mPackId: " + packId + ", puzzleCount: "
                + puzzleCount);
        // Example: 5 puzzles and excludedNumber 3 check indices 4, 0, 1, 2, then 3, which is
        // skipped. With a count of 0 the loop never runs, there is no modulo by zero, and -2 is
        // returned.
        for (int j = 1; j <= puzzleCount; j++) {
            int i = (excludedNumber + j) % puzzleCount;
            if (i != excludedNumber && !isPuzzleComplete(packId, i)) {
                return i;
            }
        }

        // There were no other incomplete puzzles.
        return -2;
    }

    int findNextIncompletePuzzle() {
        // Reloads the list so that play states saved since the last load are seen.
        puzzles = PuzzleRepository.getPuzzles(this, packId);
        return getNextIncompletePuzzleId(packId, puzzleId);
    }

    private void hideKeyboard() {
        // Acts only while softKeyboardShown is set. Clearing it lets showSoftKeyboard show the
        // keyboard again.
        if (softKeyboardShown) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(codewordView.getWindowToken(), 0);
            softKeyboardShown = false;
        }
    }

    /**
     * True for any preference value containing "custom", so both "custom1" and "custom2" count as
     * custom mode.
     */
    public boolean isCustomKeyboard() {
        return keyboard.contains("custom");
    }

    /**
     * Hides the current small keyboard and returns the one that matches the
     * keyboard preference, falling back to the default keyboard.
     *
     * @return the keyboard view
     */
    private SmallKeyboard findKeyboard() {
        if (smallKeyboard != null) {
            smallKeyboard.setVisibility(View.GONE);
        }

        // Keyboard choosen by keyboard preference, default is default linear keyboard
        int keyboardId = ViewIds.keyboard0;

        // Any value other than "custom1" or "custom2", including plain "custom", keeps the default
        // keyboard0. The view found is left as is; onResume decides whether it is shown.
        if (CodewordBaseActivity.keyboard.equals("custom1")) {
            keyboardId = ViewIds.keyboard1;
        }

        if (CodewordBaseActivity.keyboard.equals("custom2")) {
            keyboardId = ViewIds.keyboard2;
        }

        // May return null if the layout lacks that ID, which is why callers check for null.
        return findViewById(keyboardId);
    }

    private boolean isPuzzleComplete(int packId, int mPuzzleId) {
        try {
            if (puzzles == null) {
                puzzles = PuzzleRepository.getPuzzles(this, packId);
            }

            Puzzle mPuzzle = puzzles.get(mPuzzleId);
            Log.d(logTag, "XXX " + mPuzzleId + ": mPuzzle.playState = " + mPuzzle.playState);

            // Play state 4 marks a completed puzzle.
            if (mPuzzle.playState == 4) {
                return true;
            }
            return false;
        } catch (IndexOutOfBoundsException e) {
            // An index outside the list counts as complete, so the scan in
            // getNextIncompletePuzzleId passes over it.
            return true;
        }
    }

    /**
     * Displays an error dialog.
     *
     * @param errors
     * @param playState
     */
    private void showErrorDialog(String errors, int playState) {
        // Set up the alert box.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // errors is the text returned by Puzzle.checkAnswer; playState decides whether the hint
        // mode can be offered.
        builder.setMessage(errors) // TODO: stringify
                .setCancelable(true);
        if (playState == 4) {
            // Don't offer the 'show errors option', since the
            // puzzle is complete.
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            // Add a 'show errors' button for incomplete puzzles.

            builder
                    .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("Show Errors",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Actually enter the error showing mode.
                                    codewordView.enterHintMode();
                                }
                            });
        }

        // Create & display the alert dialog.
        currentDialog = builder.create();
        currentDialog.show();

    }

    /**
     * Show small keyboard view (null-pointer avoided)
     */
    public static void showKeyboardView() {
        // Only show the keyboard if it is hidden.
        if (smallKeyboard != null && smallKeyboard.getVisibility() != View.VISIBLE) {
            smallKeyboard.setVisibility(View.VISIBLE);

            smallKeyboard.postInvalidate();

            smallKeyboard.requestLayout();

            // Handle resizing of the puzzle
            codewordView.requestLayout();

            if (layout != null) {
                layout.requestLayout();
            }
        }
    }

    @Override
    protected void goBack() {
        // Up navigation behaves like the back key.
        onBackPressed();
    }

    /**
     * Finishes with RESULT_OK and a "result" extra of "show-inapp", which the launching activity
     * can read to open in-app billing.
     */
    public void returnShowInApp() {
        // Show the in-app billing
        Intent i = new Intent();
        i.putExtra("result", "show-inapp");
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before the keyboards are set up, because onResume restarts the activity when
        // this value no longer matches the preference.
        customMode = isCustomKeyboard();
        setContentView(LayoutIds.puzzleScreen);

        Bundle pack = getIntent().getExtras();
        puzzleId = pack.getInt("puzzleId");
        packId = pack.getInt("packId");

        codewordView = findViewById(ViewIds.codewordView);
        // puzzleId is used directly as the list index, so extras must hold a valid zero-based
        // index for the pack.
        puzzle = PuzzleRepository.getPuzzles(getApplicationContext(), packId).get(puzzleId);
        codewordView.setGridListener(this);
        codewordView.setPuzzleId(puzzleId);

        // Same view as crosswordLayout below. The static field is used by showKeyboardView and
        // onResume for relayout.
        layout = findViewById(ViewIds.crosswordLayout);

        CrosswordLayout crosswordLayout = findViewById(ViewIds.crosswordLayout);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        crosswordLayout.setCodewordActivity(this);

        Resources res = getResources();// Resources from the context.
        String puzzleString = (String) res.getText(StringIds.puzzle);

        // Set <Pack> <Pack #>:Puzzle <Puzzle #> in the title
        setTitle(res.getText(StringIds.titleFormat) + " " + (packId + 1) + ":" + puzzleString + " "
                + (puzzleId + 1));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResIds.menuGame, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Hides the zoom controls if they are showing, before the view is torn down.
        if (codewordView != null && codewordView.zoomController != null
                && codewordView.zoomController.isVisible()) {
            codewordView.zoomController.setVisible(false);
        }

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the grid view, whose return value decides whether the event is
        // consumed.
        return codewordView.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return codewordView.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == ViewIds.menuHints) {
            showHintMenu();
            return true;
        }
        if (itemId == ViewIds.menuCheck) {
            // checkAnswer supplies the dialog text; the play state, read afterwards, chooses the
            // buttons.
            showErrorDialog(puzzle.checkAnswer(getApplicationContext()), puzzle.playState);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        savePreferences();

        // A helper is opened per pause and closed once the answer is written.
        PuzzleDbHelper db = new PuzzleDbHelper(getApplicationContext());
        db.saveAnswer(getApplicationContext(), puzzle);
        db.close();

        // In custom mode the system keyboard is never shown by this activity, so only standard
        // mode needs it hidden.
        if (!isCustomKeyboard()) {
            if (softKeyboardShown) {
                hideKeyboard();
            }
        }

        if (codewordView != null) {
            codewordView.dismissDialog();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // May change the keyboard preference, so it runs before the mode comparison below.
        loadPreferences();

        applyStatusBarFlags();

        // Selection is reset only after the view has drawn once.
        if (CodewordView.firstDrawPending == false) {
            codewordView.resetSelection();
        }

        // Set up small keyboard
        smallKeyboard = findKeyboard();
        if (smallKeyboard != null) {
            // The small keyboard sends its key presses straight to the grid view.
            smallKeyboard.keyListener = codewordView;
        }

        if (isCustomKeyboard() != customMode) {
            // The keyboard mode changed, so restart the activity.
            Intent intent = new Intent(this, CodewordActivity.class);
            // CLEAR_TOP and NEW_TASK replace this instance with a fresh one, which records the new
            // mode in onCreate. The return skips the rest of setup for the instance being
            // replaced.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Bundle pack = getIntent().getExtras();
            int puzzleId = pack.getInt("puzzleId");
            int packId = pack.getInt("packId");

            intent.putExtra("puzzleId", puzzleId);
            intent.putExtra("packId", packId);

            startActivity(intent);
            return;

        } else {
            // Standard mode: the small keyboard is hidden and the window is relaid out for the
            // system keyboard.
            if (!isCustomKeyboard()) {
                if (!softKeyboardShown) {
                    if (smallKeyboard != null) {
                        smallKeyboard.setVisibility(View.GONE);
                    }

                    // Hide the soft keyboard in landscape, show it otherwise.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        hideKeyboard();

                    } else {

                        showSoftKeyboard();
                    }
                    codewordView.requestLayout();
                    if (layout != null) {
                        layout.requestLayout();
                    }

                }
            } else if (isCustomKeyboard() || !softKeyboardShown) {
                smallKeyboard.setVisibility(View.VISIBLE);

            }
        }

        // Redraws the grid whichever keyboard branch ran.
        codewordView.invalidate();
    }

    @Override
    public boolean onSearchRequested() {
        // Returning false blocks the search key on this screen.
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    void openPuzzleList(int packId) {
        // Return to pack selection
        final Intent i = new Intent(CodewordActivity.this, PuzzleListActivity.class);
        i.putExtra("packId", lastPackId);
        i.putExtra("puzzleId", packId);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        CodewordBaseActivity.returnedFromPuzzle = false;
        resultLauncher.launch(i);
    }

    // Shows the soft keyboard and resizes the window above it.
    public void showSoftKeyboard() {

        // toggleSoftInput would hide a keyboard that is already showing, so this flag guard keeps
        // repeated calls from closing it.
        if (softKeyboardShown) return;
        // Show the soft keyboard.

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        softKeyboardShown = true;
    }
}
