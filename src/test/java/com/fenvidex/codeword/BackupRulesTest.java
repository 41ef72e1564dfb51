/*
 * Checks how BackupRestore maps the game's packs onto server packs and back: restore is fed
 * handmade JSON, while backup is sent to a local SyncServer and read back through its restore URL.
 * Each test starts from reset static state and a launched pack list, and compares play states
 * expecting 4 for completed, 3 for started and 2 for untouched.
 */
package com.fenvidex.codeword;

import static org.junit.Assert.*;

import android.database.Cursor;
import java.net.URL;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import syncserver.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class BackupRulesTest {
    PackListActivity act;

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
        GameTestSupport.skipFirstRunMessages();
        act = GameTestSupport.startLauncher();
    }

    @After
    public void tearDown() {
        // Puts back the server URL that backupSplitsPackZero replaces with its local server's URL.
        AppConfig.backupServerUrl = "https://backup.example/backup/api/1.0/";
    }

    static List<Puzzle> pack(int n) {
        return PuzzleRepository.puzzleCache.get("" + n);
    }

    /**
     * Returns gridText with every copy of its first character that is neither '.' nor a puzzle
     * letter turned into '.', or null if there is none; for "AXBX" where only X fails
     * isPuzzleLetter, the result is "A.B.".
     */
    static String started(Puzzle p) {
        for (char c : p.gridText.toCharArray())
            if (c != '.' && !p.isPuzzleLetter(c)) return p.gridText.replace(c, '.');
        return null;
    }

    static JSONObject entry(int id, String done, int sid, String grid) throws JSONException {
        JSONObject s = new JSONObject().put("id", sid).put("grid", grid);
        return new JSONObject().put("id", id).put("completed", done).put("started", new JSONArray().put(s));
    }

    /**
     * Reads column 1 of the saved row for that puzzle id in that level, failing if no row exists;
     * try-with-resources closes the cursor.
     */
    String row(int level, int id) {
        try (Cursor c = new PuzzleDbHelper(act).queryPuzzles(PuzzleDbHelper.columns, "puzzleId=?", new String[]{"" + id}, null, level)) {
            assertTrue(c.moveToNext());
            return c.getString(1);
        }
    }

    /** applyRestore maps server packs 0 and 1 to pack 0 (ids +105 for 1) and server pack n to n-1. */
    @Test
    public void restoreMapsPacks() throws Exception {
        String g0 = started(pack(0).get(2)), g2 = started(pack(2).get(0));
        JSONObject json = new JSONObject().put("packs", new JSONArray()
                .put(entry(0, "1,", 2, g0))
                .put(entry(1, "0,", 3, started(pack(0).get(3))))
                .put(entry(3, "2,", 0, g2)));
        // Server pack 0 lands on pack 0 with puzzle 1 completed and 2 started; server pack 1 adds
        // 105 to its ids, so they fall beyond the six puzzles checked; server pack 3 lands on pack
        // 2 with 2 completed and 0 started.
        assertEquals(2, BackupRestore.applyRestore(act, json));
        int[] s0 = new int[6], s2 = new int[5];
        for (int i = 0; i < 6; i++) s0[i] = pack(0).get(i).playState;
        for (int i = 0; i < 5; i++) s2[i] = pack(2).get(i).playState;
        assertArrayEquals(new int[]{2, 4, 3, 2, 2, 2}, s0);
        assertArrayEquals(new int[]{3, 2, 4, 2, 2}, s2);
        for (Puzzle p : pack(1)) assertEquals(2, p.playState);
        // Rows of untouched puzzles keep their own gridText, and started rows hold the grid that
        // was sent.
        assertEquals(pack(0).get(1).gridText, row(0, 1));
        assertEquals(g0, row(0, 2));
        assertEquals(pack(2).get(2).gridText, row(2, 2));
        assertEquals(g2, row(2, 0));
    }

    /** Backup splits pack 0 at 105 puzzles into server packs 0 and 1; restore joins them back. */
    @Test
    public void backupSplitsPackZero() throws Exception {
        ArrayList<Puzzle> list = new ArrayList<>();
        for (int i = 0; i < 108; i++) {
            Puzzle p = PuzzleRulesTest.make();
            p.id = i;
            list.add(p);
        }
        PuzzleRepository.puzzleCache.put("0", list);
        // Puzzles 3, 104, 105 and 106 are snapshotted, and 4 and 107 get a letter, so both kinds
        // fall on each side of the split at 105.
        for (int i : new int[]{3, 104, 105, 106}) list.get(i).snapshotState();
        list.get(4).applyLetter(1, 0, 'A');
        list.get(107).applyLetter(2, 0, 'A');
        SyncServer s = SyncServer.start(0);
        try {
            AppConfig.backupServerUrl = s.baseUrl();
            BackupRestore.startBackup(act, "k", "p");
            // Runs the main looper for up to ten seconds until the backup shows a toast.
            GameTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
            URL url = new URL(s.baseUrl() + "restore?token=" + BackupRestore.createToken("k", "p"));
            JSONObject json = new JSONObject(new Scanner(url.openStream(), "UTF-8").useDelimiter("\\A").next());
            Map<Integer, String> packs = new HashMap<>();
            JSONArray a = json.getJSONArray("packs");
            for (int i = 0; i < a.length(); i++) {
                JSONObject o = a.getJSONObject(i);
                JSONArray st = o.getJSONArray("started");
                packs.put(o.getInt("id"), o.getString("completed") + (st.length() > 0 ? st.getJSONObject(0).getInt("id") : ""));
            }
            // Server pack 0 covers ids 0 to 104: completed "3," and "104," followed by started id
            // 4; server pack 1 covers 105 to 107 as 0 to 2: completed "0,1," and started 2 for
            // puzzle 107.
            assertEquals("3,104,4", packs.get(0));
            assertEquals("0,1,2", packs.get(1));
            assertEquals(11, a.length());
            for (Puzzle p : list) p.resetBoard();
            BackupRestore.applyRestore(act, json);
            for (Puzzle p : list) {
                int id = p.id;
                assertEquals("id " + id, id == 3 || id >= 104 && id <= 106 ? 4 : id == 4 || id == 107 ? 3 : 2, p.playState);
            }
            assertEquals("..A...A..", list.get(107).getBoardText().replace('E', '.'));
        } finally {
            // The server stops even when an assertion fails.
            s.stop();
        }
    }
}
