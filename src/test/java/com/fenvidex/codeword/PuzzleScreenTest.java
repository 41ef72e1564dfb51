/*
 * Plays the puzzle screen end to end under Robolectric: typing through the small keyboard, D-pad
 * and touch moves, zoom, the hint and check menus, saving, settings, moving on to the next puzzle,
 * and the rate prompt. Helpers reach the running game through CodewordActivity's static puzzle,
 * view and keyboard fields, so they act on whichever activity was set up last. Each action is
 * followed by idle(), so dialogs and posted work settle before assertions read the latest dialog
 * or the grid. Most tests use pack 0, puzzle 0, whose solution BOARD spells out, and setUp() first
 * resets shared state and skips the first-run messages.
 */
package com.fenvidex.codeword;

import static com.fenvidex.codeword.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The puzzle screen: typing, moving, hints, checks, saving, settings and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleScreenTest {
    /** Level 0 puzzle 0, screen rows top to bottom (index y*5+x). */
    private static final String BOARD = "BEGUNA.I.ETERSEC.L.DHOSTS";
    /**
     * Keeps only S, I, C and the blanks, which is the board after a clear: this puzzle's given
     * letters.
     */
    private static final String GIVEN = BOARD.replaceAll("[^SIC.]", ".");

    @Before
    public void setUp() throws Exception {
        reset();
        skipFirstRunMessages();
    }

    /**
     * The running game holds its puzzle in a static field, so the helpers need no activity
     * reference.
     */
    private static Puzzle p() {
        return CodewordActivity.puzzle;
    }

    private static char at(int x, int y) {
        // answerGrid is indexed [x][y]. An untouched cell holds '.', and a cleared one holds ' '.
        return p().answerGrid[x][y];
    }

    /**
     * Moves the tracker to (x,y), then sends the code through the small keyboard's onKey as a key
     * press would. In these tests, -5 acts as Delete.
     */
    private static void type(int x, int y, int code) {
        p().tracker.setPosition(x, y);
        CodewordActivity.smallKeyboard.onKey(code, new int[] {code});
        idle();
    }

    /** Types the right letter in every open, not given cell, except the letters in skip. */
    private static void fill(String skip) {
        // Each cell's cipherGrid entry is the letter that belongs there, so typing it is always
        // right. Blanks, given cells and the letters in skip are passed over.
        for (int y = 0; y < p().columns; y++)
            for (int x = 0; x < p().rows; x++) {
                char c = p().cipherGrid[x][y];
                if (c != '.' && !p().isCellInPuzzle(x, y) && skip.indexOf(c) < 0) type(x, y, c);
            }
    }

    private static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String msg() {
        return shadowOf(latest()).getMessage().toString();
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    private static void key(CodewordActivity a, int code) {
        a.onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Cursor, selection and tracker positions as col,row pairs; the tests expect all three to move
     * together.
     */
    private static String cursor() {
        Puzzle q = p();
        return q.cursorCol + "," + q.cursorRow + " " + q.selectedCol + "," + q.selectedRow + " "
                + q.tracker.getColumn() + "," + q.tracker.getRow();
    }

    /** Draws the grid and gives the colour each letter was drawn in. */
    private static Map<Character, Integer> colours() {
        // A Canvas subclass records the paint colour of each drawText whose text starts with a
        // letter, and a letter drawn twice keeps its last colour. createBitmap needs the view laid
        // out with a non-zero size.
        Map<Character, Integer> m = new HashMap<>();
        CodewordView v = CodewordActivity.codewordView;
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String t, float x, float y, Paint paint) {
                if (Character.isLetter(t.charAt(0))) m.put(t.charAt(0), paint.getColor());
            }
        });
        return m;
    }

    /**
     * A depth-first search for a Button with exactly this text; it returns null if none is found.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && ((Button) v).getText().toString().equals(text)) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /**
     * A down and an up 50 ms later at the same point make a tap.
     */
    private static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /**
     * Checks the visibility of keyboard0, keyboard1 and keyboard2, in that order.
     */
    private static void assertKeyboards(CodewordActivity a, int... visibility) {
        int[] ids = {ViewIds.keyboard0, ViewIds.keyboard1, ViewIds.keyboard2};
        for (int i = 0; i < 3; i++) assertEquals("keyboard" + i, visibility[i], a.findViewById(ids[i]).getVisibility());
    }

    /** onLetter's branches: a letter fills its number; given letters, given cells and blanks refuse; Yes moves a placed letter; Delete clears. */
    @Test
    public void typingFillsRefusesReplacesAndDeletes() {
        startPuzzle(0, 0);
        // E at (1,0) fills all four cells of its number: (1,0), (4,1), (1,2) and (4,2).
        type(1, 0, 'E');
        assertEquals("EEEE", "" + at(1, 0) + at(4, 1) + at(1, 2) + at(4, 2));
        assertEquals(3, p().playState);
        // S is a given letter, so typing it into B's cell is refused. (3,2) already shows a given
        // S, so typing there is refused too.
        type(0, 0, 'S');
        assertEquals("We've given you S already!", msg());
        assertEquals('.', at(0, 0));
        type(3, 2, 'E');
        assertEquals("We filled that cell in for you.", msg());
        assertEquals('S', at(3, 2));
        AlertDialog before = latest();
        // (1,1) is a blank square: typing there changes nothing and shows no new dialog.
        type(1, 1, 'E');
        assertSame(before, latest());
        assertEquals('.', at(1, 1));
        // E is already placed, so Yes moves it to B's cells and clears its old cells, as (1,0) and
        // (4,2) show.
        type(0, 0, 'E');
        assertEquals("You've already entered E.\nReplace?", msg());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("E..", "" + at(0, 0) + at(1, 0) + at(4, 2));
        // Deleting leaves a space rather than the untouched '.', and E no longer counts as
        // revealed.
        type(0, 0, -5);
        assertEquals(' ', at(0, 0));
        assertFalse(p().isLetterRevealed('E'));
    }

    /** The last right letter offers Next puzzle, which goes back to the list, which opens the next unsolved puzzle, an earlier one after the last. */
    @Test
    public void lastLetterLeadsThroughTheListToTheNextUnsolvedPuzzle() {
        setPassed(true);
        // With passed set, tapping item 0 opens puzzle 0. Puzzle 1 is then marked solved in
        // memory, so the next unsolved puzzle is 2.
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, puzzleListIntent(0, -1)).setup().get();
        idle();
        ((GridView) list.findViewById(ViewIds.puzzleGrid)).performItemClick(null, 0, 0);
        idle();
        Intent open = shadowOf(list).getNextStartedActivity();
        PuzzleRepository.getPuzzles(app(), 0).get(1).snapshotState();
        CodewordActivity a = Robolectric.buildActivity(CodewordActivity.class, open).setup().get();
        idle();
        fill("");
        assertEquals(4, p().playState);
        assertEquals("Puzzle solved!", msg());
        // Next puzzle goes back to the list with CLEAR_TOP, pack 0 and puzzleId 2, skipping the
        // solved puzzle 1.
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(PuzzleListActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags());
        assertEquals("0 2", back.getIntExtra("packId", -9) + " " + back.getIntExtra("puzzleId", -9));
        // Given a puzzleId, the list starts that puzzle at once.
        PuzzleListActivity list2 = Robolectric.buildActivity(PuzzleListActivity.class, back).setup().get();
        idle();
        Intent next = shadowOf(list2).getNextStartedActivity();
        assertEquals(CodewordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0 2", next.getIntExtra("packId", -9) + " " + next.getIntExtra("puzzleId", -9));
        // With 0, 1, 3 and 4 solved, solving the last puzzle, 5, wraps round to the earliest
        // unsolved one, 2.
        for (int i = 3; i < 5; i++) PuzzleRepository.getPuzzles(app(), 0).get(i).snapshotState();
        CodewordActivity last = startPuzzle(0, 5);
        fill("");
        assertEquals("Puzzle solved!", msg());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, shadowOf(last).getNextStartedActivity().getIntExtra("puzzleId", -9));
    }

    /** Rule: with every puzzle solved the dialog says so; "passed" players get no button, others "Buy all packs", which returns show-inapp. */
    @Test
    public void lastPuzzleOfPackOffersNoNextPuzzle() {
        setPassed(true);
        CodewordActivity a = startPuzzle(0, 0);
        // Marking 1 to 5 solved leaves puzzle 0 as the last unsolved puzzle, so solving it reports
        // the whole pack done.
        for (int i = 1; i < 6; i++) PuzzleRepository.getPuzzles(app(), 0).get(i).snapshotState();
        fill("");
        assertEquals(app().getString(StringIds.allPuzzlesSolved), msg());
        assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        click(latest(), AlertDialog.BUTTON_NEGATIVE);
        // Without passed, the same dialog offers Buy all packs. That button finishes the game with
        // the result show-inapp, for the list to act on.
        setPassed(false);
        p().resetBoard();
        fill("");
        assertEquals(app().getString(StringIds.allPuzzlesSolved), msg());
        assertEquals("Buy all packs", latest().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("show-inapp", shadowOf(a).getResultIntent().getStringExtra("result"));
    }

    /** D-pad keys move the cursor over blank squares; a touch selects the cell under it; typing then fills that cell. */
    @Test
    public void dpadAndTouchMoveTheCursor() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        CodewordActivity a = startPuzzle(0, 0);
        assertEquals("0,0 0,0 0,0", cursor());
        // Right from (0,0) lands on (1,0). Down skips the blank (1,1) to (1,2), and up skips it
        // back to (1,0).
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(a, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("1,2 1,2 1,2", cursor());
        key(a, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1,0 1,0 1,0", cursor());
        CodewordView v = CodewordActivity.codewordView;
        // The grid is five cells of min(width, height)/5, centred in the view. The point 4.5 and
        // 3.5 cells from its corner falls in the middle of cell (4,3), which is a D.
        int cell = Math.min(v.getWidth(), v.getHeight()) / 5;
        assertTrue(cell > 0);
        float x = (v.getWidth() - 5 * cell) / 2 + 4.5f * cell, y = (v.getHeight() - 5 * cell) / 2 + 3.5f * cell;
        touch(v, x, y);
        assertEquals("4,3 4,3 4,3", cursor());
        CodewordActivity.smallKeyboard.onKey('D', new int[] {'D'});
        assertEquals('D', at(4, 3));
    }

    /** In landscape, a puzzle opened from the list settles, the grid at the left and the keyboard, as tall, at its right; a tap and a key fill every cell of the number. */
    @Test
    @Config(qualifiers = "w760dp-h360dp-land-xhdpi")
    public void landscapeKeyboardStandsBesideTheGrid() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        setPassed(true);
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, puzzleListIntent(0, -1)).setup().get();
        idle();
        ((GridView) list.findViewById(ViewIds.puzzleGrid)).performItemClick(null, 0, 0);
        idle();
        Robolectric.buildActivity(CodewordActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        idle();
        CodewordView v = CodewordActivity.codewordView;
        SmallKeyboard k = CodewordActivity.smallKeyboard;
        assertEquals(0, v.getLeft());
        assertTrue(v.getRight() <= k.getLeft() && v.getWidth() > k.getWidth());
        assertEquals(v.getHeight(), k.getHeight());
        // Here the grid starts at the view's top-left corner, so 1.5 and 0.5 cells land in the
        // middle of (1,0), an E cell. Touching the E key's centre then fills all four E cells.
        int cell = v.getHeight() / 5;
        touch(v, 1.5f * cell, 0.5f * cell);
        for (Keyboard.Key key : k.getKeyboard().getKeys())
            if (key.codes[0] == 'E') touch(k, key.x + key.width / 2f, key.y + key.height / 2f);
        assertEquals("EEEE", "" + at(1, 0) + at(4, 1) + at(1, 2) + at(4, 2));
    }

    /** Zoom: a two-finger pinch and the zoom buttons change the cell size, within minZoom and maxZoom. */
    @Test
    public void pinchAndZoomButtonsChangeTheCellSize() throws Exception {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
        startPuzzle(0, 0);
        CodewordView v = CodewordActivity.codewordView;
        // natural is the cell size before any zoom; the pinch and the buttons are measured as
        // multiples of it.
        int natural = v.cellSize;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // The first pointer is already down at (100,300). The second now goes down, with the two
        // fingers 100 pixels apart around x 150.
        v.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50));
        // pinch() stamps each event with the current uptime, so the sleep puts the move 150 ms
        // after the pointer-down.
        Thread.sleep(150);
        // Spreading the fingers to 200 pixels doubles the span, and the cell size with it.
        v.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_MOVE, 100));
        assertEquals((int) (natural * 2f), v.cellSize);
        // One zoom-in takes the size from 2x to 3x natural. Three zoom-outs from there end at
        // natural rather than below it.
        v.onZoom(true);
        assertEquals(natural * 3, v.cellSize);
        v.onZoom(false);
        v.onZoom(false);
        v.onZoom(false);
        assertEquals(natural, v.cellSize);
    }

    /** Two pointers on a row around x 150, halfWidth apart from the middle. */
    private static MotionEvent pinch(long t, int action, int halfWidth) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            props[i].id = i;
            coords[i].x = 150 + (i == 0 ? -halfWidth : halfWidth);
            coords[i].y = 300;
        }
        return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The hint menu reveals the cursor's letter, a random missing letter, clears (after confirm) and reveals the whole puzzle. */
    @Test
    public void hintMenuActions() {
        CodewordActivity a = startPuzzle(0, 0);
        // The hints menu opens a list dialog of four actions; hint() picks one by its index.
        shadowOf(a).clickMenuItem(ViewIds.menuHints);
        idle();
        assertArrayEquals(new String[] {"Reveal letter", "Reveal random letter", "Reveal whole puzzle", "Clear whole puzzle"},
                shadowOf(latest()).getItems());
        // The cursor moves to (1,0), so Reveal letter fills E's cells but not A's cell at (0,1).
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        hint(a, 0);
        assertEquals("EE.", "" + at(1, 0) + at(4, 2) + at(0, 1));
        // Every letter but O is filled, so the random reveal can only pick O, which completes the
        // board.
        fill("O");
        hint(a, 1);
        assertEquals("Letter revealed: O", ShadowToast.getTextOfLatestToast());
        assertEquals(BOARD, p().getBoardText());
        assertEquals(4, p().playState);
        // Clear asks first. No keeps the board, and Yes leaves only the given letters, with state
        // 2.
        AlertDialog clear = hint(a, 3);
        assertEquals(app().getString(StringIds.clearMessage), msg());
        click(clear, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(BOARD, p().getBoardText());
        click(hint(a, 3), AlertDialog.BUTTON_POSITIVE);
        assertEquals(GIVEN, p().getBoardText());
        assertEquals(2, p().playState);
        // Reveal whole puzzle also asks first, then fills the board and marks it solved.
        AlertDialog reveal = hint(a, 2);
        assertEquals(app().getString(StringIds.revealMessage), msg());
        click(reveal, AlertDialog.BUTTON_POSITIVE);
        assertEquals(BOARD, p().getBoardText());
        assertEquals(4, p().playState);
    }

    private static AlertDialog hint(CodewordActivity a, int which) {
        shadowOf(a).clickMenuItem(ViewIds.menuHints);
        idle();
        shadowOf(latest()).clickOnItem(which);
        idle();
        return latest();
    }

    /** Check answer reports progress; Show Errors draws the wrong letter in wrongLetterColor until the next letter; a solved puzzle offers no Show Errors. */
    @Test
    public void checkAnswerReportsProgressAndShowsErrors() {
        CodewordActivity a = startPuzzle(0, 0);
        // E at (1,0) is right, and A in B's cell at (0,0) is wrong.
        type(1, 0, 'E');
        type(0, 0, 'A');
        shadowOf(a).clickMenuItem(ViewIds.menuCheck);
        idle();
        assertEquals(a.getString(StringIds.labelOnly) + " \n" + a.getString(StringIds.labelHintsOne), msg());
        int right = a.getColor(ColorIds.letterColor), wrong = a.getColor(ColorIds.wrongLetterColor);
        // Before Show Errors, the wrong A is drawn like any letter. The positive button turns it
        // to wrongLetterColor, while E keeps letterColor.
        assertEquals(right, (int) colours().get('A'));
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        Map<Character, Integer> c = colours();
        assertEquals(wrong, (int) c.get('A'));
        assertEquals(right, (int) c.get('E'));
        // Typing a further letter drops the error marking.
        type(2, 0, 'G');
        assertEquals(right, (int) colours().get('A'));
        fill("");
        // On a solved puzzle the check dialog hides its Show Errors button.
        shadowOf(a).clickMenuItem(ViewIds.menuCheck);
        idle();
        assertEquals("Puzzle solved!", msg());
        assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
    }

    /** A started and a solved puzzle keep play state and letters after pausing and a fresh load from the database. */
    @Test
    public void progressSurvivesPauseAndReload() {
        PuzzleRepository.loadLevel(app(), 0);
        // Each pause saves the current puzzle, and forgetLoadedLevels then makes getPuzzles read
        // both back from the database.
        ActivityController<CodewordActivity> c = Robolectric.buildActivity(CodewordActivity.class, puzzleIntent(0, 0)).setup();
        idle();
        type(1, 0, 'E');
        c.pause();
        c = Robolectric.buildActivity(CodewordActivity.class, puzzleIntent(0, 1)).setup();
        idle();
        fill("");
        c.pause();
        forgetLoadedLevels();
        ArrayList<Puzzle> ps = PuzzleRepository.getPuzzles(app(), 0);
        assertEquals(3, ps.get(0).playState);
        assertEquals(BOARD.replaceAll("[^SICE.]", "."), ps.get(0).getBoardText());
        assertEquals(4, ps.get(1).playState);
        assertEquals(ps.get(1).gridText, ps.get(1).getBoardText());
        assertEquals(2, ps.get(2).playState);
    }

    /** pref_hints marks wrong letters at once; pref_keyboard shows its keyboard, and a value without "custom" restarts the screen with none. */
    @Test
    public void settingsPickHintsAndKeyboard() {
        // pref_hints shows a wrong letter at once, without the check menu. custom1 selects
        // keyboard1 as the small keyboard.
        prefs().edit().putBoolean("pref_hints", true).putString("pref_keyboard", "custom1").commit();
        CodewordActivity a = startPuzzle(0, 0);
        assertKeyboards(a, View.GONE, View.VISIBLE, View.GONE);
        assertSame(a.findViewById(ViewIds.keyboard1), CodewordActivity.smallKeyboard);
        type(0, 0, 'A');
        assertEquals(a.getColor(ColorIds.wrongLetterColor), (int) colours().get('A'));
        // A keyboard value without custom makes the screen restart itself, with CLEAR_TOP and
        // NEW_TASK, for the same pack and puzzle. The restarted screen starts nothing further and
        // shows no keyboard.
        prefs().edit().putString("pref_keyboard", "system").commit();
        CodewordActivity b = startPuzzle(0, 3);
        Intent restart = shadowOf(b).getNextStartedActivity();
        assertEquals(CodewordActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, restart.getFlags());
        assertEquals("0 3", restart.getIntExtra("packId", -9) + " " + restart.getIntExtra("puzzleId", -9));
        CodewordActivity c = Robolectric.buildActivity(CodewordActivity.class, restart).setup().get();
        idle();
        assertNull(shadowOf(c).getNextStartedActivity());
        assertKeyboards(c, View.GONE, View.GONE, View.GONE);
    }

    /** Solves before the fourth show "Puzzle solved!"; the fourth shows the rate prompt, each button stores its choice; dontshowagain stops it. */
    @Test
    public void ratePromptOnFourthSolveStoresEachChoice() {
        // The rate state lives in the apprater preferences. Starting from 2 solves, this solve
        // makes 3 and still shows Puzzle solved!.
        SharedPreferences rater = app().getSharedPreferences("apprater", 0);
        rater.edit().putInt("puzzleSolvedCount", 2).commit();
        CodewordActivity a = startPuzzle(0, 0);
        fill("");
        assertEquals(3, rater.getInt("puzzleSolvedCount", 0));
        assertEquals("Puzzle solved!", msg());
        String[] texts = {"Rate Codewords", "Remind me later", "No, thanks"};
        String[] stored = {"4 true", "0 false", "4 true"};
        // Each pass sets the count back to 3, so the next solve is the fourth, then presses one
        // rate button. Rate and No, thanks store 4 and set dontshowagain, while Remind me later
        // resets the count to 0.
        for (int i = 0; i < 3; i++) {
            rater.edit().clear().putInt("puzzleSolvedCount", 3).commit();
            p().resetBoard();
            fill("");
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(app().getString(StringIds.rateTitle), shadowOf(d).getTitle().toString());
            button(d.getWindow().getDecorView(), texts[i]).performClick();
            idle();
            assertFalse(d.isShowing());
            assertEquals(stored[i], rater.getInt("puzzleSolvedCount", -1) + " " + rater.getBoolean("dontshowagain", false));
        }
        // Only Rate starts an activity: the store page at AppConfig.fullUri, in the Play Store
        // package.
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.fullUri, store.getData());
        assertEquals("com.android.vending", store.getPackage());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With dontshowagain set, a further solve shows Puzzle solved! again and the count stays
        // at 4.
        AlertDialog before = latest();
        p().resetBoard();
        fill("");
        assertNotSame(before, latest());
        assertEquals("Puzzle solved!", msg());
        assertEquals(4, rater.getInt("puzzleSolvedCount", -1));
    }
}
