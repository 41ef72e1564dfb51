package com.fenvidex.codeword;

import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * Grids are indexed [row][col], and '.' marks a blank square. playState is 2 for untouched, 3 for
 * in progress and 4 for solved.
 */
public class Puzzle extends PuzzleCursor {

	public char[] cipherAlphabet; // the letters corresponding to the cipher
	// alphabet
	public char[] guessAlphabet; // what we currently think letters A to Z are
	public int columns; // number of columns
	public int rows;
	public char[][] cipherGrid; // grid of square characters
	public char[][] answerGrid; // grid of character guesses
	public String[][] numberGrid; // grid of corresponding numbers
	public String missingLetters; // letters missing in puzzle
	String gridText; // the grid text as read, rot13-decoded
	public String puzzleLetters; // letters given from the start, including the missing letters
	public int startRow;
	public int startCol = 1;

	private HashMap cellCache = new HashMap();
	GridCursor tracker;
	private int level = 0;

	// constructor
	public Puzzle(Context context) {
		super();
		super.type = 6;
	}

	public Puzzle() {
		super();
		super.type = 6;
	}

	// how to display cell in grid
	public String cellText(int i, int j) {
		char cell = answerGrid[i][j];

		if ((cell == '.') || (cell == ' ')) {
			return numberGrid[i][j];
		} else {
			return "" + cell;
		}
	}

	public char cipherCharAt(int i, int j) {
		// Positions off the grid read as blank, so callers can probe neighbours without their own
		// bounds checks.
		if ((i >= 0) && (j >= 0) && (i <= rows - 1) && (j <= columns - 1)) {
			return cipherGrid[i][j];
		} else {
			return '.';
		}
	}

	/**
	 * Returns the 1-based position of the cell's letter in cipherAlphabet. Both a blank square and
	 * a letter not found there give 0.
	 */
	public int cellNumber(int i, int j) {
		char letter = cipherGrid[i][j];
		if (letter == '.') {
			return 0;
		} else {
			int index = indexOfAlphabet(letter);
			return index + 1;
		}
	}

	public int getLevel() {
		return level;
	}

	// if the row and column are not negative
	// and in the board that position is blank
	// then return true
	public boolean isBlankCell(int row, int col) {
		// Only negative indices are guarded; a row or column past the end throws.
		if ((row >= 0) && (col >= 0)) {
			char c = cipherGrid[row][col];

			if (c == '.') {
				return true;
			}
		}

		return false;
	}

	// check if all 26 letters are set
	// and they all match the cipher alphabet
	public boolean checkSolved() {
		// When every slot matches, this also marks the puzzle solved.
		for (int i = 0; i < guessAlphabet.length; i++) {
			if (guessAlphabet[i] != cipherAlphabet[i]) {
				return false;
			}
		}

		playState = 4;
		return true;
	}

	public void ensureTracker() {
		if (tracker == null) {
			tracker = new GridCursor(this);
		}
	}

	// set all cells which contain a letter to that letter
	public void revealLetter(char letter) {
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				char c = cipherGrid[row][col];

				if (c == letter) {
					applyLetter(row, col, letter);
					playState = 3;
				}
			}
		}
	}

	// set a cell - if it is not already set - to the correct guess
	public void revealCell(int row, int col) {
		if (isBlankCell(row, col)) {
			return;
		}

		// Cells holding given letters are never rewritten. The letter is cleared everywhere first,
		// so no other clue number keeps it as a guess.
		if (!isCellInPuzzle(row, col)) {
			char letter = cipherGrid[row][col];

			clearLetter(letter);
			applyLetter(row, col, letter);
			playState = 3;
		}
	}

	// utility function to get index of cipher letter
	private int indexOfAlphabet(char letter) {
		for (int i = 0; i < cipherAlphabet.length; i++) {
			if (cipherAlphabet[i] == letter) {
				return i;
			}
		}

		return -1;
	}

	// fill the board with the correct letters
	public void snapshotState() {
		for (int i = 0; i < 26; i++) {
			guessAlphabet[i] = cipherAlphabet[i];
		}

		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				answerGrid[row][col] = cipherGrid[row][col];
			}
		}

		playState = 4;
	}

	// create a string representation of the answers
	public String buildAnswer() {
		StringBuilder builder = new StringBuilder();

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				char c = answerGrid[col][row];

				if (c != '.') {
					builder.append(c);
				} else {
					builder.append('.');
				}
			}
		}

		String puzzleGrid = builder.toString();

		for (int i = 0; i < gridText.length(); i++) {
			if (gridText.charAt(i) == '.') {
				puzzleGrid.charAt(i);
			}
		}

		return puzzleGrid;
	}

	// build the starting board with the puzzle letters filled in
	public void resetBoard() {
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				answerGrid[row][col] = '.';
			}
		}

		for (int i = 0; i < 26; i++) {
			guessAlphabet[i] = '.';
		}

		// Fill in the cells whose letter is a puzzle letter
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				int index = puzzleLetters.indexOf(cipherGrid[row][col]);

				if (index != -1) {
					answerGrid[row][col] = cipherGrid[row][col];
				} else {
					answerGrid[row][col] = '.';
				}
			}
		}

		// Mark each puzzle letter as guessed
		for (int i = 0; i < puzzleLetters.length(); i++) {
			char letter = puzzleLetters.charAt(i);

			// Each given letter must occur in cipherAlphabet, or the index is -1 and the write
			// throws.
			int index = indexOfAlphabet(letter);

			guessAlphabet[index] = letter;
		}

		playState = 2;
	}

	// remove a specific letter from the grid
	void clearLetter(char letter) {
		// clear it from the board
		for (int i = 0; i < guessAlphabet.length; i++) {
			if (guessAlphabet[i] == letter) {
				guessAlphabet[i] = '.';
			}
		}

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				if (answerGrid[row][col] == letter) {
					answerGrid[row][col] = '.';
				}
			}
		}
	}

	// check if a letter is currently guessed
	public boolean isLetterRevealed(char letter) {
		for (int i = 0; i < guessAlphabet.length; i++) {
			if (guessAlphabet[i] == letter) {
				return true;
			}
		}

		return false;
	}

	// check if a character is one of the puzzle letters
	public boolean isPuzzleLetter(char letter) {
		for (int i = 0; i < puzzleLetters.length(); i++) {
			if (puzzleLetters.charAt(i) == letter) {
				return true;
			}
		}

		return false;
	}

	// check if a cell holds one of the puzzle letters
	public boolean isCellInPuzzle(int row, int col) {
		return puzzleLetters.indexOf(cipherGrid[row][col]) != -1;
	}

	/**
	 * An empty answer means no saved progress. Otherwise playState keeps what resetBoard set
	 * unless an entry is found (3) or every letter cell matches (4).
	 */
	public void applySavedAnswer(String answer) {
		if (answer.equals("")) {
			playState = 2;
		} else {
			boolean foundInvalidLetter = false;
			boolean solved = true;

			for (int col = 0; col < columns; col++) {
				for (int row = 0; row < rows; row++) {
					char guessedLetter = answer.charAt(columns * col + row);
					char correctLetter = gridText.charAt(columns * col + row);

					if (correctLetter == '.') {
						continue;
					}

					if (guessedLetter != '.') {
						int index = cellNumber(row, col);
						guessAlphabet[index - 1] = guessedLetter;
						answerGrid[row][col] = guessedLetter;

						// A letter other than the given ones can only come from the player, so the
						// puzzle counts as started.
						if (!isPuzzleLetter(guessedLetter)) {
							foundInvalidLetter = true;
						}
					} else {
						solved = false;
						continue;
					}

					if (guessedLetter != correctLetter) {
						solved = false;
					}
				}
			}

			if (foundInvalidLetter) {
				playState = 3;
			}

			// Checked last so that a fully correct answer overrides 3.
			if (solved) {
				playState = 4;
			}
		}
	}

	public String getBoardText() {
		StringBuilder builder = new StringBuilder();

		// Column-major order: all rows of column 0 come first.
		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				char c = answerGrid[row][col];
				builder.append(c);
			}
		}

		return builder.toString();
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void readPuzzle(DataInputStream dis, boolean inAssets)
			throws IOException {
		StringBuffer dataString = new StringBuffer();

		// Stream layout: rows, columns, rot13 grid text, an unused int, 26 alphabet chars, then a
		// count and that many given letters.
		rows = dis.readInt();
		dataString.append(rows + "\n");

		columns = dis.readInt();
		dataString.append(columns + "\n");

		gridText = rot13(dis.readUTF());
		dataString.append(gridText + "\n");

		dis.readInt();

		cipherAlphabet = new char[26];
		guessAlphabet = new char[26];

		for (int i = 0; i < 26; i++) {
			cipherAlphabet[i] = dis.readChar();
			dataString.append(cipherAlphabet[i] + "\n");
		}

		int givenCount = dis.readInt();

		String givenLetters = new String();
		for (int i = 0; i < givenCount; i++) {
			char nextChar = dis.readChar();
			givenLetters += nextChar;
		}

		dataString.append(givenLetters + "\n");

		missingLetters = new String();
		// Letters that never appear in the grid.
		for (char c = 'A'; c <= 'Z'; c++) {
			if (gridText.indexOf(c) == -1) {
				missingLetters += c;
			}
		}

		puzzleLetters = new String();

		// Given letters that are also missing are dropped here and re-added once below, so none
		// appears twice. Example: given "QE" and missing "QZ" give "EQZ".
		for (int i = 0; i < givenLetters.length(); i++) {
			int index = missingLetters.indexOf(givenLetters.charAt(i));

			if (index == -1) {
				puzzleLetters = puzzleLetters + givenLetters.charAt(i);
			}
		}

		puzzleLetters += missingLetters;

		cipherGrid = new char[rows][columns];
		numberGrid = new String[rows][columns];
		answerGrid = new char[rows][columns];

		boolean setGridPos = false;

		for (int col = 0; col < columns; col++) {
			for (int row = 0; row < rows; row++) {
				cipherGrid[row][col] = gridText.charAt(columns * col + row);
				numberGrid[row][col] = ""
						+ (indexOfAlphabet(gridText.charAt(columns * col + row)) + 1);

				// The start cell is the first numbered cell found when scanning column by column.
				if (!setGridPos && !numberGrid[row][col].equals("0")) {
					startRow = row;
					startCol = col;
					setGridPos = true;
				}
			}
		}

		resetBoard();
	}

	public String checkAnswer(Context context) {
		// Only letters not given at the start count toward the score.
		int remain = 26 - puzzleLetters.length();
		int correct = 0;
		int wrong = 0;

		for (int i = 0; i < guessAlphabet.length; i++) {
			char c = guessAlphabet[i];

			if (c == cipherAlphabet[i]) {
				correct++;
			} else {
				if ((c == '.') || (c == ' ')) {
					// blank
				} else {
					wrong++;
				}
			}
		}

		// Given letters always match, so they are taken out of the count. Example: 3 given letters
		// and a fully correct board give 26 - 3 = 23, equal to remain.
		correct -= puzzleLetters.length();
		
		if (correct == remain) {
			playState = 4;
			return context.getResources().getString(R.string.puzzle_solved);

		} else {
			return buildLabel(context, remain, correct, wrong);
		}
	}

	// apply a character to a grid cell
	public int applyLetter(int row, int col, char letter) {
		char gridChar = cipherGrid[row][col];
		int index = indexOfAlphabet(gridChar);

		// Cells holding given letters are locked. A guess fills every cell with the same cipher
		// letter, so the grid stays consistent.
		if (!isCellInPuzzle(row, col)) {
			for (int x = 0; x < columns; x++) {
				for (int y = 0; y < rows; y++) {
					if (cipherGrid[y][x] == gridChar) {
						answerGrid[y][x] = letter;
					}
				}
			}

			guessAlphabet[index] = letter;

			// If this change alters puzzle state
			if ((letter != '.') && (letter != ' ')) {
				playState = 3;
			} else if ((letter == ' ') && (playState == 4)) {
				playState = 3;
			}
		}

		return index;
	}

	// Compute a simple rot13 encryption on the string
	public String rot13(String in) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			// Only ASCII letters shift, so applying this twice gives the input back. Example:
			// "Abz!" becomes "Noa!".
			if (c >= 'a' && c <= 'm')
				c += 13;
			else if (c >= 'A' && c <= 'M')
				c += 13;
			else if (c >= 'n' && c <= 'z')
				c -= 13;
			else if (c >= 'N' && c <= 'Z')
				c -= 13;
			out.append(c);
		}

		return out.toString();
	}

	public void loadAnswer(String answer) {
		applySavedAnswer(answer);
	}
}
