package com.fenvidex.codeword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests: resets the game's static state, which outlives a test in Robolectric's
 * sandbox, and starts screens as the game starts them.
 */
final class GameTestSupport {

    private GameTestSupport() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts every static field that the game keeps back to its first value. */
    static void reset() throws Exception {
        forgetLoadedLevels();
        setStatic(PuzzleRepository.class, "dbHelper", null);
        setStatic(RequestManager.class, "instance", null);
        CodewordBaseActivity.prefilled = true;
        CodewordBaseActivity.showUnused = true;
        CodewordBaseActivity.keyboard = "custom";
        CodewordBaseActivity.answersAsGrid = true;
        CodewordBaseActivity.hintsEnabled = false;
        CodewordBaseActivity.whatsNewShown = false;
        CodewordBaseActivity.returnedFromPuzzle = false;
        CodewordBaseActivity.softKeyboardShown = false;
        CodewordBaseActivity.showStatusBar = false;
        CodewordBaseActivity.welcomePopupShown = false;
        CodewordBaseActivity.syncKey = "";
        CodewordBaseActivity.syncPin = "";
        CodewordBaseActivity.listeners.clear();
        CodewordBaseActivity.billingClient = null;
        CodewordActivity.puzzle = null;
        CodewordActivity.smallKeyboard = null;
        CodewordActivity.codewordView = null;
        CodewordActivity.customMode = true;
        CodewordView.firstDrawPending = true;
        PackListActivity.skuDetails.clear();
        PackListActivity.analytics = null;
    }

    /** Marks the one-time welcome and what's-new messages as seen, so they do not cover a screen. */
    static void skipFirstRunMessages() {
        app().getSharedPreferences(app().getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("whatsNew3", true).putBoolean("welcomePopupShownKey2", true).commit();
    }

    /** Sets or clears the "passed" flag that lets a full-build player open puzzles. */
    static void setPassed(boolean passed) {
        app().getSharedPreferences("myCustomSharedPrefs", Context.MODE_PRIVATE).edit().putBoolean("passed", passed).commit();
    }

    static Intent puzzleIntent(int packId, int puzzleId) {
        Intent intent = new Intent(app(), CodewordActivity.class);
        intent.putExtra("packId", packId);
        intent.putExtra("puzzleId", puzzleId);
        return intent;
    }

    static Intent puzzleListIntent(int packId, int puzzleId) {
        return new Intent(app(), PuzzleListActivity.class).putExtra("packId", packId)
                .putExtra("pack", "Pack " + (packId + 1)).putExtra("puzzleId", puzzleId);
    }

    /** Starts the pack list, the game's first screen. */
    static PackListActivity startLauncher() {
        PackListActivity activity = Robolectric.buildActivity(PackListActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Drops the loaded levels, so the next load reads the saved answers back from the database. */
    static void forgetLoadedLevels() {
        PuzzleRepository.puzzleCache.clear();
        PuzzleRepository.labelCache.clear();
    }

    static CodewordActivity startPuzzle(int packId, int puzzleId) {
        PuzzleRepository.loadLevel(app(), packId);
        CodewordActivity activity = Robolectric.buildActivity(CodewordActivity.class, puzzleIntent(packId, puzzleId)).setup().get();
        idle();
        return activity;
    }

    /** The options menu of the screen's action bar, as the player opens it. */
    static Menu optionsMenu(Activity activity) {
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, for work that other threads hand back (network, AsyncTask). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
