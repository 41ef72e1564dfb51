/*
 * Drives the pack list's options menu through Robolectric and checks where each item leads: Help
 * starts HelpActivity, Settings the preference screen, Share a chooser and Feedback a mail intent.
 * click selects an item on the shadow activity and returns the intent it started, and a test
 * builds the target screen from that intent when it needs to inspect it.
 */
package com.fenvidex.codeword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The options menu's screens and intents, reached from the launcher as a player reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    private PackListActivity packList;

    @Before
    public void setUp() throws Exception {
        // Static state is reset and the first-run messages are marked seen, so no dialog covers
        // the launcher.
        GameTestSupport.reset();
        GameTestSupport.skipFirstRunMessages();
        packList = GameTestSupport.startLauncher();
    }

    private Intent click(int itemId) {
        ShadowActivity shadow = shadowOf(packList);
        // The assertion fails if the menu did not handle the item; getNextStartedActivity then
        // takes the next started intent off the shadow's queue, or null if none was started.
        assertTrue(shadow.clickMenuItem(itemId));
        return shadow.getNextStartedActivity();
    }

    /** Help opens help.html, hides the buy button in the full build, and Rate opens the developer page. */
    @Test
    public void helpShowsTheHelpPageAndRateOpensTheDeveloperPage() {
        Intent help = click(ViewIds.menuHelp);
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, help).setup().get();

        WebView web = activity.findViewById(ViewIds.helpWeb);
        assertEquals("file:///android_asset/help.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(ViewIds.buyButton).getVisibility());
        assertEquals("Help", activity.getTitle());

        activity.findViewById(ViewIds.rateButton).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate opens the developer page URI and is pinned to the store app's package, so the
        // system does not offer other viewers.
        assertEquals(AppConfig.devPageUri, rate.getData());
        assertEquals("com.android.vending", rate.getPackage());
    }

    /** Settings opens the preference screen with the keyboard choice and two check boxes, nothing else. */
    @Test
    public void settingsShowThePreferences() {
        Intent settings = click(ViewIds.menuSettings);
        CodewordPrefActivity activity = Robolectric.buildActivity(CodewordPrefActivity.class, settings).setup().get();

        ListPreference keyboard = (ListPreference) activity.findPreference("pref_keyboard");
        // The list preference reports four values with custom0 as the current one; the screen
        // holds three preferences in all, that list and the two check boxes checked below.
        assertEquals(4, keyboard.getEntryValues().length);
        assertEquals("custom0", keyboard.getValue());
        assertEquals(3, activity.getPreferenceScreen().getPreferenceCount());
        for (String key : new String[] {"pref_hints", "pref_showstatusbar"}) {
            // The cast also fails, with ClassCastException, if either key names some other
            // preference type.
            assertNotNull(key, (CheckBoxPreference) activity.findPreference(key));
        }
    }

    /** Share sends the game's title and store link; Feedback sends a mail naming the device and version. */
    @Test
    public void shareAndFeedbackSendTheirIntents() {
        Intent chooser = click(ViewIds.menuShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(packList.getString(StringIds.appDescription), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is "Codewords" joined to AppConfig.liteUri with no space between them.
        assertEquals("Codewords" + AppConfig.liteUri, share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = click(ViewIds.menuFeedback);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("info@puzzles.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
        // Only the subject's two ends are fixed; the part inside the parentheses is left
        // unchecked.
        assertTrue(subject, subject.startsWith("Codewords feedback (") && subject.endsWith(") codeword 1.0 gm"));
    }
}
