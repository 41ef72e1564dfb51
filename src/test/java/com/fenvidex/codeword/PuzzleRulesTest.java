/*
 * Checks the puzzle model, the cursor, the label wording, hint allowances, keyboard layout and
 * progress counts directly, without screens. make() serialises a 3x3 puzzle into the stream that
 * readPuzzle reads, so each test starts from the same fresh puzzle. setUp() resets shared state,
 * including the puzzle cache, before every test.
 */
package com.fenvidex.codeword;

import static org.junit.Assert.*;

import android.content.Context;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {
    /**
     * A row-major 3x3 grid with rows .AT, A.O and TEN, where '.' is a blank square. getBoardText()
     * uses the same index order, y*3+x.
     */
    static final String GRID = ".ATA.OTEN";
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        GameTestSupport.reset();
    }

    /** 3x3 grid .AT/A.O/TEN, alphabet Z..A, given letters Q and E. */
    static Puzzle make() throws IOException {
        // Writes two dimensions of 3, the rot13 form of GRID, an int 0, a 26-letter alphabet and
        // two given letters. The asserted board shows that readPuzzle reads the grid back as GRID.
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        o.writeInt(3);
        o.writeInt(3);
        o.writeUTF(new Puzzle().rot13(GRID));
        o.writeInt(0);
        for (char c = 'Z'; c >= 'A'; c--) o.writeChar(c);
        o.writeInt(2);
        o.writeChar('Q');
        o.writeChar('E');
        Puzzle p = new Puzzle();
        p.readPuzzle(new DataInputStream(new ByteArrayInputStream(b.toByteArray())), false);
        return p;
    }

    /** readPuzzle: given + missing letters, start cell, given letters pre-filled. */
    @Test
    public void readPuzzle() throws Exception {
        Puzzle p = make();
        // The given letter E, which occurs in the grid, comes first. Then comes every letter the
        // grid lacks, including the given Q.
        assertEquals("EBCDFGHIJKLMPQRSUVWXYZ", p.puzzleLetters);
        // Row 1, column 0 is the first letter cell met when scanning column 0 from the top.
        assertEquals(1, p.startRow);
        assertEquals(0, p.startCol);
        assertEquals(".......E.", p.getBoardText());
        // Alphabet slots for the grid's letters that aren't given are blanked: index 6 (T), 11
        // (O), 12 (N) and 25 (A). E is given, so it keeps its place at 21.
        assertEquals("ZYXWVU.SRQP..MLKJIHGFEDCB.", new String(p.guessAlphabet));
        assertEquals(2, p.playState);
    }

    /** applyLetter fills every cell of the cipher letter, refuses given cells, sets playState. */
    @Test
    public void applyLetter() throws Exception {
        Puzzle p = make();
        // Cell (1,0) holds A, so both A cells, indices 1 and 3, are filled. 25 is A's index in the
        // Z..A alphabet.
        assertEquals(25, p.applyLetter(1, 0, 'X'));
        assertEquals(".X.X...E.", p.getBoardText());
        assertEquals(3, p.playState);
        // (1,2) is the given E, so nothing changes and its alphabet slot keeps E.
        p.applyLetter(1, 2, 'Z');
        assertEquals(".X.X...E.", p.getBoardText());
        assertEquals('E', p.guessAlphabet[21]);
        // Blanking a letter of a solved puzzle writes spaces into both A cells and drops playState
        // back to 3.
        p.playState = 4;
        p.applyLetter(0, 1, ' ');
        assertEquals(". . ...E.", p.getBoardText());
        assertEquals(3, p.playState);
    }

    /** applySavedAnswer states and the buildAnswer round trip. */
    @Test
    public void savedAnswer() throws Exception {
        Puzzle p = make();
        p.playState = 3;
        // An empty answer resets the state to 2, even from 3. An answer holding only the given
        // letters is also 2, and the full grid is 4.
        p.applySavedAnswer("");
        assertEquals(2, p.playState);
        p = make();
        p.applySavedAnswer(".......E.");
        assertEquals(2, p.playState);
        p = make();
        p.applySavedAnswer(GRID);
        assertEquals(4, p.playState);
        p = make();
        // T at (2,0) fills indices 2 and 6, so the round trip must restore both the A cells and
        // the T cells.
        p.applyLetter(2, 0, 'T');
        p.applyLetter(1, 0, 'X');
        Puzzle q = make();
        q.applySavedAnswer(p.buildAnswer());
        assertEquals(".XTX..TE.", q.getBoardText());
        assertEquals(3, q.playState);
    }

    /** checkAnswer: label from counts of right and wrong letters, or solved. */
    @Test
    public void checkAnswer() throws Exception {
        Puzzle p = make();
        assertEquals("You have not found any letters yet. ", p.checkAnswer(app));
        // A right A at (1,0) and a wrong Q in a T cell give one found and one wrong. After T and
        // O, only N is left of the four letters to find, since E is given.
        p.applyLetter(1, 0, 'A');
        p.applyLetter(2, 0, 'Q');
        assertEquals("You have found one letter. \nOne letter is wrong.", p.checkAnswer(app));
        p.applyLetter(2, 0, 'T');
        p.applyLetter(2, 1, 'O');
        assertEquals("Only one letter left to find! \nNo letter is wrong so far.", p.checkAnswer(app));
        p.applyLetter(2, 2, 'N');
        assertEquals("Puzzle solved!", p.checkAnswer(app));
        assertEquals(4, p.playState);
    }

    /** GridCursor searches stop at the grid's edges and skip blank squares. */
    @Test
    public void cursorEdges() throws Exception {
        GridCursor c = new GridCursor(make());
        c.moveUp();
        c.moveLeft();
        assertEquals("1,0", c.getColumn() + "," + c.getRow());
        // Right from (1,0) reaches T at column 2, and a second right at the edge stays put.
        c.moveRight();
        c.moveRight();
        assertEquals(2, c.getColumn());
        // From (0,1), left meets the edge and up meets a blank with nothing beyond, so the cursor
        // stays. Right then skips the blank (1,1) to O at column 2.
        c.setPosition(0, 1);
        c.moveLeft();
        c.moveUp();
        assertEquals("0,1", c.getColumn() + "," + c.getRow());
        c.moveRight();
        assertEquals(2, c.getColumn());
        // Down from (1,0) skips the blank (1,1) to E at row 2 and stays at the bottom edge; up
        // then skips back to row 0.
        c.setPosition(1, 0);
        c.moveDown();
        assertEquals(2, c.getRow());
        c.moveDown();
        assertEquals(2, c.getRow());
        c.moveUp();
        assertEquals(0, c.getRow());
    }

    /** buildLabel branches and hint suffixes. */
    @Test
    public void buildLabel() throws Exception {
        Puzzle p = make();
        String none = " \nNo letter is wrong so far.";
        // The arguments act as total, found and wrong counts. 9 of 10 and 1 of 2 both give one
        // left, though 1 of 2 isn't past half way. 6 of 10 is past half way, while 5 of 10 takes
        // the middle wording.
        assertEquals("You have not found any letters yet. \nOne letter is wrong.", p.buildLabel(app, 10, 0, 1));
        assertEquals("Only one letter left to find!" + none, p.buildLabel(app, 10, 9, 0));
        assertEquals("Only one letter left to find!" + none, p.buildLabel(app, 2, 1, 0));
        assertEquals("You have found one letter. \n2 letters are wrong.", p.buildLabel(app, 10, 1, 2));
        assertEquals("Past half way! You have found 6 letters, and only 4 are left." + none, p.buildLabel(app, 10, 6, 0));
        String mid = "You have found 5 letters, and 5 are still to find. ";
        assertEquals(mid + "\nOne letter is wrong.", p.buildLabel(app, 10, 5, 1));
        // In state 4 the wrong-letter line is left out, even with 3 wrong.
        p.playState = 4;
        assertEquals(mid, p.buildLabel(app, 10, 5, 3));
    }

    /** Hint allowance per difficulty; anything else gets the default. */
    @Test
    public void hintCount() {
        // Difficulties 0 and 10 allow 20 hints, 1 to 3 allow 5, and 4 to 9 allow 2.
        int[] want = {20, 5, 5, 5, 2, 2, 2, 2, 2, 2, 20};
        for (int d = 0; d <= 10; d++) assertEquals(want[d], AppConfig.getHintCount(d));
        assertEquals(20, AppConfig.getHintCount(-1));
    }

    /** layoutRows: six rows of five keys sharing the given height, which getHeight keeps. */
    @Test
    public void keyboardRows() {
        GridKeyboard k = new GridKeyboard(app, XmlIds.keyboardLandscape);
        // The 28 keys fill five rows of five, with three in the sixth.
        assertEquals(28, k.getKeys().size());
        k.layoutRows(605);
        // Key i lies in row i/5, and the six rows share 605 pixels less five gaps. With a gap of
        // 5, for example, each key is (605-25)/6 = 96 high and key 27 sits at y = 5*101 = 505.
        int g = k.getVerticalGap(), h = (605 - 5 * g) / 6;
        for (int i = 0; i < 28; i++) {
            assertEquals(h, k.getKeys().get(i).height);
            assertEquals((h + g) * (i / 5), k.getKeys().get(i).y);
        }
        // The height stays at the 605 passed in, even though integer division can leave the rows a
        // few pixels short of it.
        assertEquals(605, k.getHeight());
    }

    /** getProgressCounts deducts hidden puzzles from not started (floored at 0) unless included; getPuzzles loads a level not yet loaded. */
    @Test
    public void progressCounts() {
        PuzzleRepository.loadLevel(app, 4);
        // Level 7 wasn't loaded, yet getPuzzles returns its five puzzles.
        assertEquals(5, PuzzleRepository.getPuzzles(app, 7).size());
        // The counts are untouched, started, solved and hidden. Pack 4 hides three of its five
        // puzzles unless they are included.
        assertArrayEquals(new Integer[]{2, 0, 0, 3}, PuzzleRepository.getProgressCounts(false, 4));
        assertArrayEquals(new Integer[]{5, 0, 0, 0}, PuzzleRepository.getProgressCounts(true, 4));
        int[] s = {4, 3, 3};
        // States 4, 3 and 3 give 1 solved and 2 started. Untouched becomes 5-3 = 2, and less 3
        // hidden that is -1, floored to 0.
        for (int i = 0; i < 3; i++) PuzzleRepository.puzzleCache.get("4").get(i).playState = s[i];
        assertArrayEquals(new Integer[]{0, 2, 1, 3}, PuzzleRepository.getProgressCounts(false, 4));
        assertArrayEquals(new Integer[]{2, 2, 1, 0}, PuzzleRepository.getProgressCounts(true, 4));
    }
}
