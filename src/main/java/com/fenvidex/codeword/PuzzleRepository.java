/*
 * Loads each level's puzzles from a raw resource stream, merges saved answers from a database, and
 * caches the puzzle and label lists per level, keyed by the level number as a string. getPuzzles
 * and getLabels load a level on first request; loadLevel parses every puzzle, applies stored
 * answers from the query cursor, then inserts rows for puzzles the database lacks. The maps and
 * the helper are static and shared by all callers.
 */
package com.fenvidex.codeword;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Static cache of the loaded puzzles and their labels per level
public class PuzzleRepository {
	/**
	 * Only the first 210 puzzles of a level get a label, so a label list can be shorter than its
	 * puzzle list.
	 */
	private static int maxLabeledPuzzles = 210;

	static Map<String, ArrayList<Puzzle>> puzzleCache = new HashMap<String, ArrayList<Puzzle>>();
	static Map<String, ArrayList<String>> labelCache = new HashMap<String, ArrayList<String>>();
	private static PuzzleDbHelper dbHelper = null;

	public static void reloadAllLevels(Context context) {
		Set<String> levelKeys = puzzleCache.keySet();

		// Clear and reload each loaded level
		for (String level : levelKeys) {
			// Putting null on an existing key leaves the key set unchanged, so the loop keeps
			// iterating, and the null makes loadLevel's cache check fail so the level is reread.
			puzzleCache.put(level, null);
			loadLevel(context, Integer.parseInt(level));
		}
	}

	public static void closeDatabase() {
		if (dbHelper != null) {
			dbHelper.close();
		}
	}

	public static ArrayList<Puzzle> getPuzzles(Context context, int level) {

		// Loads the level when it is not cached yet, as getLabels does.
		if (puzzleCache.get("" + level) == null) {
			loadLevel(context, level);
		}

		return puzzleCache.get("" + level);
	}

	public static ArrayList<String> getLabels(Context context, int level) {
		if (labelCache.get("" + level) == null) {
			loadLevel(context, level);
		}

		return labelCache.get("" + level);
	}

	/**
	 * Returns counts in the order not started, partly solved, completed, hidden; the level must
	 * already be cached, or the loop throws on the missing list.
	 */
	public static Integer[] getProgressCounts(boolean includeHidden, int level) {
		Integer[] result = new Integer[4];

		int completedCount = 0;
		int notStartedCount = 0;
		int partiallySolvedCount = 0;
		int extraHiddenCount = 0;

		ArrayList<Puzzle> puzzles = PuzzleRepository.puzzleCache.get(""
				+ level);

		for (Puzzle puzzle : puzzles) {
			int playState = puzzle.playState;

			if (playState == 4) {
				completedCount++;
			} else if (playState == 2) {
				notStartedCount++;
			} else if (playState == 3) {
				partiallySolvedCount++;
			}
		}

		if (!includeHidden) {
			int pre = AppConfig.defaultCount;

			if (level == 1) {
				pre = AppConfig.hintCount1;
			} else if (level == 2) {
				pre = AppConfig.hintCount2;
			} else if (level == 3) {
				pre = AppConfig.hintCount3;
			} else if (level == 4) {
				pre = AppConfig.hintCount4;
			} else if (level == 5) {
				pre = AppConfig.hintCount5;
			} else if (level == 6) {
				pre = AppConfig.hintCount6;
			} else if (level == 7) {
				pre = AppConfig.hintCount7;
			} else if (level == 8) {
				pre = AppConfig.hintCount8;
			} else if (level == 9) {
				pre = AppConfig.hintCount9;
			}

			// Puzzles beyond the level's configured count are hidden: 300 puzzles with a count of
			// 200 give 100 hidden, and then 250 not started drops to 150.
			extraHiddenCount = puzzles.size() - pre;
		}

		notStartedCount -= extraHiddenCount;

		if (notStartedCount < 0) {
			notStartedCount = 0;
		}

		result[0] = notStartedCount;
		result[1] = partiallySolvedCount;
		result[2] = completedCount;
		result[3] = extraHiddenCount;

		return result;
	}

	public static void loadLevel(Context context, int level) {
		// A cached level returns at once, even one whose earlier load failed, because the finally
		// block caches whatever was read.
		if (puzzleCache.get("" + level) != null) {
			return;
		}

		if (dbHelper == null) {
			dbHelper = new PuzzleDbHelper(context);
		}

		ArrayList<Puzzle> puzzles = new ArrayList<Puzzle>();
		ArrayList<String> labels = new ArrayList<String>();
		HashMap<Integer, Puzzle> lookup = new HashMap<Integer, Puzzle>();
		DataInputStream dis = null;
		int puzzlesCount = 0;

		try {
			// A level outside 0 to 9 leaves dis null, so the first read throws, the catch prints
			// it and empty lists are cached.
			if (level == 0) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level0));
			} else if (level == 1) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level1));
			} else if (level == 2) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level2));
			} else if (level == 3) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level3));
			} else if (level == 4) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level4));
			} else if (level == 5) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level5));
			} else if (level == 6) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level6));
			} else if (level == 7) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level7));
			} else if (level == 8) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level8));
			} else if (level == 9) {
				dis = new DataInputStream(context.getResources()
						.openRawResource(RawResourceIds.level9));
			}

			// Stream layout: a UTF header, a puzzle count, then per puzzle a skipped int, the
			// puzzle id and the body parsed by readPuzzle.
			dis.readUTF();

			puzzlesCount = dis.readInt();

			ArrayList<Puzzle> toAdd = new ArrayList<Puzzle>();

			for (int i = 0; i < puzzlesCount; i++) {
				Puzzle puzzle = new Puzzle(context);

				puzzle.setLevel(level);

				dis.readInt();
				int puzzleId = dis.readInt();

				puzzle.readPuzzle(dis, false);

				puzzles.add(puzzle);

				if (i < maxLabeledPuzzles) {
					String puzzleLabel = "Puzzle " + (i + 1);
					labels.add(puzzleLabel);
				}

				puzzle.id = puzzleId;
				lookup.put(puzzleId, puzzle);
				toAdd.add(puzzle);
			}

			Cursor c = dbHelper.queryPuzzles(PuzzleDbHelper.columns, null,
					new String[0], null, level);

			// Each row matching a parsed puzzle restores its saved answer and drops that puzzle
			// from toAdd; rows whose id has no puzzle are ignored.
			while (c.moveToNext()) {
				int currentPuzzleId = c.getInt(2);
				String res = c.getString(1);
				Puzzle puzzle = lookup.get(currentPuzzleId);

				if (puzzle != null) {
					toAdd.remove(puzzle);

					puzzle.applySavedAnswer(res);

					toAdd.remove(puzzle);
				}
			}

			c.close();

			// Puzzles left in toAdd have no stored row, so one is inserted with their current
			// answer string.
			if ((toAdd.size() != 0)) {
				ArrayList<ContentValues> result = new ArrayList<ContentValues>();

				for (int i = 0; i < toAdd.size(); i++) {
					ContentValues value = new ContentValues();

					Puzzle puzzle = toAdd.get(i);
					String answer = puzzle.buildAnswer();

					value.put("puzzleId", "" + puzzle.id);
					value.put("answer", answer);
					result.add(value);
				}

				dbHelper.bulkInsert(
						context.getApplicationContext(), result, level);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Caching here keeps the puzzles parsed before any exception, so getPuzzles and
			// getLabels do not retry a failed load.
			puzzleCache.put("" + level, puzzles);
			labelCache.put("" + level, labels);

			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
