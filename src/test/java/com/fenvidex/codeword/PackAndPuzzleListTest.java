/*
 * Drives the pack launcher and the per-pack puzzle list under Robolectric. It checks what the rows
 * show, where taps lead, how locks and purchase offers depend on the passed flag and on product
 * details, and how billing results are recorded. play() saves puzzle progress to the database, and
 * forgetLoadedLevels() then makes the screens read it back rather than the puzzles changed in
 * memory. Activities are built with Robolectric, and idle() runs their posted work before any
 * assertion. setUp() resets shared state and the log before every test, since assertions read
 * static fields such as skuDetails and logged events.
 */
package com.fenvidex.codeword;

import static com.fenvidex.codeword.GameTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PackAndPuzzleListTest {
    /**
     * Drawable resource ids. icons() compares them with the id that each row's icon drawable was
     * created from.
     */
    private static final int OPEN = DrawableIds.iconOpen, PART = DrawableIds.iconPartial,
            SOLVED = DrawableIds.iconSolved, LOCK = DrawableIds.iconLocked;

    /**
     * Resets shared static state and skips the first-run messages. It also clears the log, so
     * events() and the billing log check see only this test's entries.
     */
    @Before
    public void setUp() throws Exception {
        reset();
        skipFirstRunMessages();
        ShadowLog.clear();
    }

    /** The launcher lists ten packs with their four counts and the promo rows; a pack tap opens its list, whose menu has no Restore. */
    @Test
    public void launcherShowsPacksAndOpensPack() {
        // Pack 0 gets two started puzzles and one solved one. Its row therefore expects 3
        // untouched, 2 started, 1 solved and 0 in the fourth count, six puzzles in all.
        play(0, 0, false);
        play(0, 1, false);
        play(0, 2, true);
        // Drops the loaded puzzles, so the launcher counts come from the saved answers rather than
        // from the puzzles play() changed in memory.
        forgetLoadedLevels();
        PackListActivity home = launcher();
        ListView packs = home.findViewById(ViewIds.packList);
        // Each row appends its name and four counts, ending with a comma, so one assertEquals
        // compares all ten rows; the first row gives "Pack 1 3 2 1 0,".
        StringBuilder want = new StringBuilder(), got = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            want.append("Pack ").append(i + 1).append(i == 0 ? " 3 2 1 0," : " 5 0 0 0,");
            // A null convertView makes the adapter build a fresh row for each position.
            View row = packs.getAdapter().getView(i, null, packs);
            for (int id : new int[]{ViewIds.packName, ViewIds.stat1, ViewIds.stat2, ViewIds.stat3, ViewIds.stat4}) {
                got.append(text(row, id)).append(id == ViewIds.stat4 ? "," : " ");
            }
        }
        assertEquals(10, packs.getAdapter().getCount());
        assertEquals(want.toString(), got.toString());
        ListView promos = home.findViewById(ViewIds.promoList);
        assertEquals(2, promos.getAdapter().getCount());
        // The second of the two promo rows is titled Sudoku, with the button text Get it.
        View promo = promos.getAdapter().getView(1, null, promos);
        assertEquals("Sudoku Get it", text(promo, ViewIds.promoTitle) + " " + text(promo, ViewIds.promoButton));

        // Tapping position 3 opens the list for pack id 3, named Pack 4. The puzzleId of -1
        // differs from the default of 0, which proves the extra is set to ask for no puzzle.
        Intent open = tap(packs, 3, home);
        assertEquals(PuzzleListActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("packId", 0));
        assertEquals("Pack 4", open.getStringExtra("pack"));
        assertEquals(-1, open.getIntExtra("puzzleId", 0));
        // The puzzle list's options menu has Help but no Restore item.
        Menu menu = optionsMenu(Robolectric.buildActivity(PuzzleListActivity.class, open).setup().get());
        assertNotNull(menu.findItem(ViewIds.menuHelp));
        assertNull(menu.findItem(ViewIds.menuRestore));
    }

    /** Open, started and solved icons from the saved answers; without "passed" the lock from the free count on. */
    @Test
    public void puzzleListShowsStateAndLockIcons() {
        // Pack 1 keeps all five puzzles open. Pack 4 shows the lock from its third puzzle on,
        // which hides even the solved puzzle 2 until passed is set.
        play(1, 0, false);
        play(1, 1, true);
        play(4, 0, false);
        play(4, 2, true);
        forgetLoadedLevels();
        assertEquals(Arrays.asList(PART, SOLVED, OPEN, OPEN, OPEN), icons(list(1, -1)));
        assertEquals(Arrays.asList(PART, OPEN, LOCK, LOCK, LOCK), icons(list(4, -1)));
        // With passed set, the lock gives way to the saved state, so puzzle 2 shows as solved.
        setPassed(true);
        assertEquals(Arrays.asList(PART, OPEN, SOLVED, OPEN, OPEN), icons(list(4, -1)));
    }

    /** Without "passed" even a free puzzle's tap shows buy dialog 2 and opens nothing; with it the tap opens the puzzle. */
    @Test
    public void puzzleTapNeedsPassed() {
        PuzzleListActivity list = list(4, -1);
        AdapterView<?> grid = list.findViewById(ViewIds.puzzleGrid);
        // Puzzle 0 of pack 4 is not locked in the icons test, yet the tap starts nothing and shows
        // the buy dialog instead.
        assertNull(tap(grid, 0, list));
        AlertDialog buy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock all puzzles", shadowOf(buy).getTitle().toString());
        // The dialog's positive button opens AppConfig.fullUri with ACTION_VIEW.
        buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.fullUri, store.getData());

        // Once passed is set, the same grid opens CodewordActivity with the pack and with the
        // tapped position as puzzleId.
        setPassed(true);
        Intent open = tap(grid, 3, list);
        assertEquals(CodewordActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("packId", 0));
        assertEquals(3, open.getIntExtra("puzzleId", 0));
    }

    /** A promo's button and its row each open promo.target and log select_promotion. */
    @Test
    public void promoTapOpensTargetAndLogs() {
        PackListActivity home = launcher();
        ListView promos = home.findViewById(ViewIds.promoList);
        View row = promos.getAdapter().getView(0, null, promos);
        // Both the button and the whole row are clicked, so two view intents and two
        // select_promotion events are expected.
        row.findViewById(ViewIds.promoButton).performClick();
        row.performClick();
        for (int i = 0; i < 2; i++) {
            Intent view = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.wordsearch"), view.getData());
        }
        // The trailing space in the prefix keeps only messages whose first word is exactly
        // select_promotion.
        assertEquals(2, events("select_promotion ").size());
    }

    /** showPurchaseIfNeeded: a puzzle's "show-inapp" result offers dialog 2, or with a product the price dialog whose buy button starts billing. */
    @Test
    public void showInAppResultOffersPurchase() throws Exception {
        // The launcher is built first, so the static billingClient is set before the list runs.
        PackListActivity home = launcher();
        assertNotNull(CodewordBaseActivity.billingClient);
        // A puzzleId of 2 makes the list start that puzzle at once. This gives the request intent
        // that receiveResult answers below.
        PuzzleListActivity list = list(4, 2);
        Intent puzzle = shadowOf(list).getNextStartedActivity();
        assertEquals(2, puzzle.getIntExtra("puzzleId", 0));
        CodewordActivity game = Robolectric.buildActivity(CodewordActivity.class, puzzle).setup().get();
        // returnShowInApp sets RESULT_OK and a result intent; passing both to the list through
        // receiveResult acts as the game finishing.
        game.returnShowInApp();
        Intent result = shadowOf(game).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(game).getResultCode());

        // With skuDetails empty, the list falls back to the plain buy dialog.
        shadowOf(list).receiveResult(puzzle, Activity.RESULT_OK, result);
        idle();
        assertEquals("Unlock all puzzles", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // With a product in skuDetails, the same result shows the dialog fragment tagged FOO
        // instead. Its title is the product's formattedPrice, and it logs one buy_dialog event
        // labelled codewords_all.
        PackListActivity.skuDetails.add(product());
        shadowOf(list).receiveResult(puzzle, Activity.RESULT_OK, result);
        idle();
        DialogFragment offer = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("FOO");
        assertEquals("0,99 €", text(offer.getDialog().getWindow().getDecorView(), ViewIds.purchaseTitle));
        assertEquals(1, events("buy_dialog ").stream().filter(m -> m.contains("label=codewords_all")).count());
        offer.getDialog().findViewById(ViewIds.purchaseBuy).performClick();
        idle();
        // Robolectric's billing service is unavailable, so the flow ends in an error the game drops; only the dismissal shows.
        assertNull(list.getSupportFragmentManager().findFragmentByTag("FOO"));
    }

    /** Launcher: the what's-new message shows once, and is remembered. */
    @Test
    public void whatsNewShowsOnce() {
        // Setting whatsNew3 to false in the default preferences file makes the launcher show the
        // what's-new fragment.
        app().getSharedPreferences(app().getPackageName() + "_preferences", 0).edit().putBoolean("whatsNew3", false).commit();
        PackListActivity home = launcher();
        android.app.DialogFragment news = (android.app.DialogFragment) home.getFragmentManager().findFragmentByTag("whatsNew");
        assertEquals(home.getString(StringIds.whatsNewTitle), text(news.getDialog().getWindow().getDecorView(), ViewIds.titleText));
        // OK removes the fragment.
        news.getDialog().findViewById(ViewIds.okButton).performClick();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("whatsNew"));
        // With the static flag reset, only the stored preference can stop a second showing, so the
        // relaunch proves the choice was saved.
        CodewordBaseActivity.whatsNewShown = false;
        assertNull(launcher().getFragmentManager().findFragmentByTag("whatsNew"));
    }

    /** Launcher billing: unpaid here; only an acknowledged purchase of purchaseId is recorded. */
    @Test
    public void billingIsUnpaidUntilAPurchaseIsRecorded() throws Exception {
        PackListActivity home = launcher();
        // idleUntil keeps running posted work until the launcher has logged. Robolectric's billing
        // service is unavailable, so that first line reports it and no product details are loaded.
        idleUntil(() -> !ShadowLog.getLogsForTag("PackListActivity").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PackListActivity").get(0).msg.startsWith("billing unavailable"));
        assertTrue(PackListActivity.skuDetails.isEmpty());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Neither purchase counts: one has another product id, and the other has purchaseState 4.
        // The next call differs only by state 0, and that purchase is recorded.
        home.onPurchasesUpdated(ok, Arrays.asList(purchase("other", 0, true), purchase("codewords_all", 4, true)));
        assertFalse(PackListActivity.hasPurchased(home));
        home.onPurchasesUpdated(ok, Arrays.asList(purchase("codewords_all", 0, true)));
        assertTrue(PackListActivity.hasPurchased(home));
    }

    /**
     * Builds a Purchase from its JSON. The token and signature are fixed values that these tests
     * never check.
     */
    private static Purchase purchase(String product, int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"productId\":\"" + product + "\",\"purchaseState\":" + state + ",\"acknowledged\":" + acknowledged
                + ",\"purchaseToken\":\"t\"}", "sig");
    }

    /**
     * Saves one puzzle's progress to the database. With solve set it uses snapshotState, which the
     * list tests then show as solved. Otherwise it types A into the first letter cell that isn't
     * given, scanning columns left to right and each column top to bottom. That marks the puzzle
     * started whether or not A is right.
     */
    private static void play(int pack, int id, boolean solve) {
        PuzzleRepository.loadLevel(app(), pack);
        Puzzle p = PuzzleRepository.getPuzzles(app(), pack).get(id);
        if (solve) {
            p.snapshotState();
        } else {
            outer:
            for (int x = 0; x < p.columns; x++) {
                for (int y = 0; y < p.rows; y++) {
                    if (p.cipherGrid[x][y] != '.' && !p.isCellInPuzzle(x, y)) {
                        p.applyLetter(x, y, 'A');
                        // The labelled break leaves both loops after one letter.
                        break outer;
                    }
                }
            }
        }
        // saveAnswer stores the puzzle's answer, which the screens read back after
        // forgetLoadedLevels().
        new PuzzleDbHelper(app()).saveAnswer(app(), p);
    }

    private static PackListActivity launcher() {
        // Starting from the package's launch intent also checks that the manifest's launcher
        // activity is PackListActivity.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(PackListActivity.class.getName(), launch.getComponent().getClassName());
        PackListActivity home = Robolectric.buildActivity(PackListActivity.class, launch).setup().get();
        idle();
        return home;
    }

    private static PuzzleListActivity list(int pack, int puzzleId) {
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, puzzleListIntent(pack, puzzleId)).setup().get();
        idle();
        return list;
    }

    /**
     * Collects, for each grid position, the resource id that the row's icon drawable was created
     * from, for comparison with OPEN, PART, SOLVED and LOCK.
     */
    private static List<Integer> icons(PuzzleListActivity list) {
        AdapterView<?> grid = list.findViewById(ViewIds.puzzleGrid);
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            ImageView icon = grid.getAdapter().getView(i, null, grid).findViewById(ViewIds.puzzleIcon);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    /**
     * Clicks the row at position with an id equal to position, then idles. It returns the next
     * started activity's intent, or null when the tap started none.
     */
    private static Intent tap(AdapterView<?> view, int position, Activity activity) {
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Analytics events are read from the log under the FirebaseAnalytics tag, keeping only
     * messages that begin with prefix.
     */
    private static List<String> events(String prefix) {
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().map(l -> l.msg)
                .filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    /**
     * ProductDetails has no public constructor, so reflection opens its private String constructor
     * to parse this JSON. 990000 micros is 0.99 EUR, and formattedPrice is the text the dialog
     * shows.
     */
    private static ProductDetails product() throws Exception {
        Constructor<ProductDetails> k = ProductDetails.class.getDeclaredConstructor(String.class);
        k.setAccessible(true);
        return k.newInstance("{\"productId\":\"codewords_all\",\"type\":\"inapp\",\"name\":\"All packs\",\"title\":\"All packs\","
                + "\"description\":\"d\",\"oneTimePurchaseOfferDetails\":{\"priceAmountMicros\":990000,"
                + "\"priceCurrencyCode\":\"EUR\",\"formattedPrice\":\"0,99 €\"}}");
    }
}
