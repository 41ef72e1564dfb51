/*
 * End-to-end tests of the pack list's backup and restore menu items against an in-process
 * SyncServer, driven through the sync dialog, the toasts and the restore summary dialog. setUp
 * starts the server on a free port and points the static AppConfig.backupServerUrl at it; tearDown
 * stops it and sets a fixed URL back so later tests don't keep a dead port. The helpers open a
 * menu item, fill in key and PIN, confirm, and then wait for the toast or dialog that the
 * asynchronous request brings. Progress is seeded by changing Puzzle objects from PuzzleRepository
 * directly.
 */
package com.fenvidex.codeword;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncBackupRestoreTest {
    /**
     * Created anew for each test; its backups live only in memory, so none carry over between
     * tests.
     */
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
        GameTestSupport.skipFirstRunMessages();
        // Port 0 lets the system pick a free port, which baseUrl then reports.
        server = SyncServer.start(0);
        AppConfig.backupServerUrl = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.backupServerUrl = "https://backup.example/backup/api/1.0/";
    }

    private static void begin(Puzzle p) {
        // Reveals the first letter from A upward for which isPuzzleLetter is false, e.g. C when A
        // and B are puzzle letters; the tests use it to give a puzzle some progress.
        char c = 'A';
        while (p.isPuzzleLetter(c)) c++;
        p.revealLetter(c);
    }

    /**
     * Idles only once after OK, so results that arrive later over the network are waited for by
     * toast or summary; the sync dialog is returned so summary can wait for a newer one.
     */
    private static Dialog sync(PackListActivity a, int menuId, String key, String pin) {
        assertTrue(GameTestSupport.optionsMenu(a).performIdentifierAction(menuId, 0));
        // The latest dialog is taken to be the sync dialog the menu action just opened.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.sync_key)).setText(key);
        ((EditText) d.findViewById(R.id.sync_pin)).setText(pin);
        ((AlertDialog) d).getButton(BUTTON_POSITIVE).performClick();
        GameTestSupport.idle();
        return d;
    }

    private static String toast() throws Exception {
        // The toast follows a network round trip, hence the wait; reset clears it so the next call
        // waits for a new toast rather than finding this one again.
        GameTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        Toast t = ShadowToast.getLatestToast();
        ShadowToast.reset();
        // The toast carries its own view, so the text is read from R.id.toast_text.
        return ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static AlertDialog summary(Dialog prev) throws Exception {
        // The comparison is by identity, so this returns the first dialog shown after the sync
        // dialog.
        GameTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != prev);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String row(PackListActivity a) {
        ListView list = a.findViewById(R.id.pack_list);
        // Row 0 is built straight from the adapter, so it does not depend on the list having been
        // laid out.
        View r = list.getAdapter().getView(0, null, list);
        // The four stats are joined without separator, e.g. 6, 0, 0, 0 gives "6000"; this stays
        // unambiguous only while each stat is one character.
        return text(r, R.id.stat1) + text(r, R.id.stat2) + text(r, R.id.stat3) + text(r, R.id.stat4);
    }

    /** Backup menu, sync dialog, POST to the server, count toast; empty key alert. */
    @Test
    public void backupPostsProgressAndShowsCount() throws Exception {
        PackListActivity a = GameTestSupport.startLauncher();
        // A key of a single space counts as missing, and the alert is a framework AlertDialog,
        // unlike the appcompat sync dialog.
        sync(a, ViewIds.menuBackup, " ", "1234");
        android.app.AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Key or PIN missing", shadowOf(alert).getTitle());
        assertEquals("Please enter both a key and a PIN.", shadowOf(alert).getMessage());
        ArrayList<Puzzle> ps = PuzzleRepository.getPuzzles(a, 0);
        // One snapshotted and one begun puzzle are the two that the backup toast counts.
        ps.get(0).snapshotState();
        begin(ps.get(1));
        sync(a, ViewIds.menuBackup, "key", "1234");
        assertEquals("Backup complete: 2 puzzles saved.", toast());
    }

    /** A backup from one install restores onto a wiped one (summary, warning, counts, grids). */
    @Test
    public void restoreBringsBackupOntoWipedInstall() throws Exception {
        PackListActivity a = GameTestSupport.startLauncher();
        ArrayList<Puzzle> ps = PuzzleRepository.getPuzzles(a, 0);
        PuzzleDbHelper db = new PuzzleDbHelper(a);
        // saveAnswer also writes the changed puzzles to the database, whose rows the wipe later
        // clears.
        ps.get(0).snapshotState();
        db.saveAnswer(a, ps.get(0));
        begin(ps.get(1));
        db.saveAnswer(a, ps.get(1));
        // Kept to check that the restore brings back the revealed letter, not just the counts.
        String board = ps.get(1).getBoardText();
        // t is taken just before the backup and t2 just after; replacing t2 with t in the message
        // keeps a minute that ticks over during the backup from failing the test.
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
        String t = f.format(new Date());
        sync(a, ViewIds.menuBackup, "key", "1234");
        toast();
        String t2 = f.format(new Date());
        // Started after the backup, so the device now has 2 started against the backup's 1, which
        // triggers the warning.
        begin(ps.get(2));
        AlertDialog d = summary(sync(a, ViewIds.menuRestore, "key", "1234"));
        assertEquals("This device holds more progress than the backup!\n\nBackup of " + t
                + " (Google Android)\nIn the backup: 1 completed, 1 started.\nOn this device: 1 completed, 2 started.",
                text(d.getWindow().getDecorView(), R.id.restore_message).replace(t2, t));
        // Negative declines the restore and leaves local progress as it is.
        d.getButton(BUTTON_NEGATIVE).performClick();

        // Clears saved answers 0 to 9 in the database, and reset drops the in-memory state, so the
        // relaunched list starts from nothing.
        for (int i = 0; i < 10; i++) db.clearAnswer(i);
        GameTestSupport.reset();
        PackListActivity b = GameTestSupport.startLauncher();
        // In the order StartGame prints them: six not started, none started, solved or hidden.
        assertEquals("6000", row(b));
        d = summary(sync(b, ViewIds.menuRestore, "key", "1234"));
        // The wiped device holds less progress, so no warning comes first and the message opens
        // with the backup line.
        assertEquals("Backup of", text(d.getWindow().getDecorView(), R.id.restore_message).substring(0, 9));
        d.getButton(BUTTON_POSITIVE).performClick();
        assertEquals("Restore complete.", toast());
        // After the restore: four not started, one started, one solved.
        assertEquals("4110", row(b));
        // Reset again so that getPuzzles below reflects what the restore wrote.
        GameTestSupport.reset();
        ps = PuzzleRepository.getPuzzles(b, 0);
        assertEquals(4, ps.get(0).playState);
        assertEquals(3, ps.get(1).playState);
        // Equal board text shows the revealed letter itself came back with the backup.
        assertEquals(board, ps.get(1).getBoardText());
    }

    /** An unknown key and PIN shows the server's status as a warning toast. */
    @Test
    public void restoreOfUnknownKeyWarns() throws Exception {
        // The server answers an unknown token with HTTP 200 and a status message, which the app
        // shows after "Warning: ".
        sync(GameTestSupport.startLauncher(), ViewIds.menuRestore, "nobody", "0000");
        assertEquals("Warning: No backup was found for this key and PIN.", toast());
    }

    /** After a Cancel, a backup cancelled from its progress dialog leaves the next restore answered. */
    @Test
    public void restoreAfterCancelledBackupStillAnswers() throws Exception {
        PackListActivity a = GameTestSupport.startLauncher();
        // A socket that never accepts keeps the backup in flight until it closes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // With backlog 1 and no accept, the connection is only queued, so the request waits
            // for a response that never comes.
            AppConfig.backupServerUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            sync(a, ViewIds.menuBackup, "key", "1234");
            // Advancing the looper by 50 ms lets the progress dialog appear before its Cancel
            // button is pressed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_NEGATIVE).performClick();
            assertEquals("Error: Cancelled", toast());
            AppConfig.backupServerUrl = server.baseUrl();
            // The restore must get its own answer, showing that the abandoned backup request does
            // not block the next one.
            sync(a, ViewIds.menuRestore, "nobody", "0000");
            assertEquals("Warning: No backup was found for this key and PIN.", toast());
        }
        // Closing the silent socket ends the abandoned connection, whose failure still produces a
        // generic error toast after the cancel.
        assertEquals("Error: " + a.getString(StringIds.genericError), toast());
    }

    /** Rule: createToken is the lower-case hex SHA-256 of the UTF-8 inputs joined without separator. */
    @Test
    public void tokenIsSha256OfJoinedInputs() throws Exception {
        byte[] h = MessageDigest.getInstance("SHA-256").digest("clé1234".getBytes(StandardCharsets.UTF_8));
        // %064x pads with leading zeros that BigInteger drops, and signum 1 keeps a high top byte
        // from making the number negative.
        String hex = String.format("%064x", new BigInteger(1, h));
        assertEquals(hex, BackupRestore.createToken("clé", "1234"));
        // Moving a character from key to PIN gives the same token, because the two are joined
        // without separator.
        assertEquals(hex, BackupRestore.createToken("clé1", "234"));
    }
}
