/*
 * Robolectric tests that each check one small piece of the game: a foreground service's
 * notification and stop, the round trip of saved font modes, the listener list that makes
 * activities recreate themselves, result delivery through CallbackReceiver, and the self-inverse
 * text coding of TextDecoder. setUp calls GameTestSupport.reset before every test, and the
 * listener test depends on that because it expects the list to hold only the activity it just
 * built.
 */
package com.fenvidex.codeword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndPrefsTest {
    private final Context app = GameTestSupport.app();

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
    }

    /** CheckExistsService goes to the foreground, removes its notification and stops itself. */
    @Test
    public void checkExistsServiceNotifiesThenStops() {
        // create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and start
        // id 1, and the checks below expect the service to have posted, dropped and stopped by the
        // time get() returns.
        CheckExistsService s = Robolectric.buildService(CheckExistsService.class).create().startCommand(0, 1).get();
        ShadowService ss = shadowOf(s);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow keeps the id passed to startForeground, so it can still be read although the
        // notification is gone by now.
        assertEquals(1337, ss.getLastForegroundNotificationId());
        // getNotificationChannel returns null if no channel "ID" was created, and this line would
        // then throw instead of failing the assertion.
        assertEquals("Name", nm.getNotificationChannel("ID").getName());
        assertTrue(ss.isForegroundStopped() && ss.getNotificationShouldRemoved());
        // An empty manager confirms that stopping the foreground state really removed the posted
        // notification.
        assertEquals(0, shadowOf(nm).size());
        assertTrue(ss.isStoppedBySelf());
    }

    /** Saved font modes load back as the original values. */
    @Test
    public void fontModesLoadAsSaved() {
        // The names hold a space, an underscore and parentheses, so any loss of spaces or
        // punctuation in storage would make the two sets differ.
        Set<String> saved = new HashSet<>(Arrays.asList("Serif 12", "mono_(8)"));
        FontModePrefs.saveFontModes(app, saved);
        Set<String> loaded = new HashSet<>();
        // loadFontModes fills the set it is given rather than returning one, so an empty set goes
        // in and is compared afterwards.
        FontModePrefs.loadFontModes(app, loaded);
        assertEquals(saved, loaded);
    }

    /** notifyListeners makes a registered puzzle list recreate itself. */
    @Test
    public void notifyListenersRecreatesPuzzleList() {
        // setup() takes the activity through onCreate, onStart and onResume, after which it is
        // expected to be in the listener list.
        ActivityController<PuzzleListActivity> c = Robolectric.buildActivity(PuzzleListActivity.class, GameTestSupport.puzzleListIntent(0, -1)).setup();
        PuzzleListActivity first = c.get();
        assertEquals(Collections.singletonList(first), CodewordBaseActivity.listeners);
        first.notifyListeners();
        // Idling the main looper lets work posted by notifyListeners run before the checks.
        GameTestSupport.idle();
        assertTrue(first.isDestroyed());
        assertNotSame(first, c.get());
        // The recreated activity is the second entry, so the list still holds an entry ahead of it
        // after the first activity was destroyed.
        assertSame(c.get(), CodewordBaseActivity.listeners.get(1));
    }

    /** CallbackReceiver hands a sent result to its listener. */
    @Test
    public void callbackReceiverForwardsResult() {
        CallbackReceiver r = new CallbackReceiver(new Handler(Looper.getMainLooper()));
        // A one-element array lets the lambda store the bundle, since a lambda can only capture
        // effectively final locals.
        Bundle[] got = new Bundle[1];
        // Only result code 7 keeps the bundle; any other code leaves null, and the last assertion
        // would then throw.
        r.setListener((code, data) -> got[0] = code == 7 ? data : null);
        Bundle b = new Bundle();
        b.putString("k", "v");
        r.send(7, b);
        // With a Handler given, delivery can be posted to the main looper, so it is idled before
        // got is read.
        GameTestSupport.idle();
        assertEquals("v", got[0].getString("k"));
    }

    /** Rule: decodeText rot13s letters, swaps digits with their paired symbols and undoes itself. */
    @Test
    public void decodeTextUndoesItself() {
        String x = "Serif Bold 1234567890 @!#$^*)([]_?";
        String e = TextDecoder.decodeText(x);
        // In the expected text the digits 1234567890 and the symbols @!#$^*)([] trade places one
        // by one, _ and ? swap, and spaces stay.
        assertEquals("Frevs Obyq @!#$^*)([] 1234567890?_", e);
        // Decoding twice gives back the input, which holds only if every mapping used is its own
        // inverse.
        assertEquals(x, TextDecoder.decodeText(e));
    }
}
