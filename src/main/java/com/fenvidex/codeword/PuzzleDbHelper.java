/*
 * Stores each puzzle's saved answer, timing and timestamps in SQLite, with one table per level:
 * "puzzles" for level 0 and "puzzles1" to "puzzles9" for levels 1 to 9. Every read and write picks
 * its table through tableName(level). bulkInsert runs insertWithDefaults for each row inside one
 * transaction; saveAnswer and clearAnswer update rows in place; queries go through
 * SQLiteQueryBuilder with the shared projectionMap. The write methods close the database when they
 * finish, so the next call reopens it.
 */
package com.fenvidex.codeword;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;

import v3.PuzzleContract;

public class PuzzleDbHelper extends SQLiteOpenHelper {

    // Placeholder salt; supply the application's own bytes.
    protected static final byte[] dataBytes = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

    /**
     * The framework calls onUpgrade when an installed database has a lower version than this;
     * onCreate runs only when the database file is new.
     */
    private static final int DATABASE_VERSION = 6;
    private static final String DATABASE_NAME = "codewordsPuzzles.db";

    /**
     * These names match the columns that onCreate and onUpgrade create.
     */
    public static String[] columns = {"_id", "answer", "puzzleId", "elapsedTime", "cheat", "created", "modified"};

    public static HashMap<String, String> projectionMap;
    static {
        // Each column maps to itself, so the query builder passes listed names through unchanged
        // and rejects any projected column not in this list.
        projectionMap = new HashMap<String, String>();
        for (int i=0;i<columns.length;i++) {
            projectionMap.put(columns[i], columns[i]);
        }
    }

    PuzzleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    /**
     * With a null where clause, this overwrites the answer column in every row of the level's
     * table with a dot string and stamps modified; puzzleId, elapsedTime and cheat keep their
     * values.
     */
    public void clearAnswer(int level) {

        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());

        values.put("answer", ".........................................................................................................................................................................");

        SQLiteDatabase db = this.getWritableDatabase();
        try {

            db.beginTransaction();
            db.update(tableName(level), values, null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The database is closed even when the update throws.
            db.close();
        }

    }

    /**
     * Level 0 gives "puzzles" and level 3 gives "puzzles3"; only levels 0 to 9 name tables that
     * this helper creates.
     */
    public String tableName(int level) {
        return level==0 ? "puzzles" : "puzzles"+level;
    }

    /**
     * Rows are only committed if the loop finishes, because setTransactionSuccessful comes after
     * it; an exception leaves the transaction unmarked, so endTransaction rolls back every row in
     * the batch.
     */
    public void bulkInsert(Context context, ArrayList<ContentValues> values,  int level) {

        SQLiteDatabase db = getWritableDatabase();

        try {
            db.beginTransaction();
            for (ContentValues row : values) {
                insertWithDefaults(db, context, row, level);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * The caller's values are copied and left unchanged, and any missing column is filled in, so
     * an input of only puzzleId "7" is stored with answer "", elapsedTime 0, cheat false and equal
     * created and modified times. The passed-in database is neither opened nor closed here, which
     * lets bulkInsert control the transaction.
     */
    public void insertWithDefaults(SQLiteDatabase db, Context context, ContentValues values, int level) {

        ContentValues myValues;
        if (values!=null) {
            myValues = new ContentValues(values);
        }else{
            myValues = new ContentValues();
        }

        // One timestamp is shared so that created and modified match on a new row.
        Long now = Long.valueOf(System.currentTimeMillis());
        if (!myValues.containsKey("created")) {
            myValues.put("created", now);
        }

        if (!myValues.containsKey("modified")) {
            myValues.put("modified", now);
        }

        if (!myValues.containsKey("answer")) {
            myValues.put("answer", "");
        }

        if (!myValues.containsKey("puzzleId")) {
            myValues.put("puzzleId", "");
        }

        if (!myValues.containsKey("elapsedTime")) {
            myValues.put("elapsedTime", 0);
        }

        if (!myValues.containsKey("cheat")) {
            myValues.put("cheat", false);
        }

        long rowId = db.insert(tableName(level), null, myValues);

        if (rowId > 0) {
            ContentUris.withAppendedId(PuzzleContract.CONTENT_URI, rowId);
        }

    }

    /**
     * A null db opens a readable database; a passed-in db is used as it is. Without a sort order,
     * rows come back with the least recently modified first.
     */
    public Cursor queryWithDatabase(SQLiteDatabase db, String[] projection,
                       String selection, String[] selectionArgs, String sortOrder, int level) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        if (db==null) {
            db = getReadableDatabase();
        }
        qb.setTables(tableName(level));
        qb.setProjectionMap(projectionMap);
        return qb.query(db, projection, selection, selectionArgs, null, null,
                sortOrder == null ? "modified asc" : sortOrder);
    }

    public Cursor queryPuzzles(String[] projection, String selection, String[] selectionArgs,
                               String sortOrder, int level) {
        return queryWithDatabase(null, projection, selection, selectionArgs, sortOrder, level);
    }



    /**
     * The row is matched by puzzleId equal to puzzle.id as text; if no row matches, nothing is
     * written and no row is inserted.
     */
    public void saveAnswer(Context context, Puzzle puzzle) {

        ContentValues values = new ContentValues();
        values.put("modified", System.currentTimeMillis());

        String answer = puzzle.buildAnswer();
        values.put("answer", answer);

        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {

            db.update(tableName(puzzle.getLevel()), values, "puzzleId" + "=?", new String[]{""+puzzle.id});
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String ddl = "CREATE TABLE "+"puzzles"+" (" +
                "_id"+ " INTEGER PRIMARY KEY," +
                "puzzleId"+ " TEXT," +
                "answer"+" TEXT," +
                "elapsedTime"+ " INTEGER," +
                "cheat"+ " BOOLEAN," +
                "created"+ " INTEGER," +
                "modified"+ " INTEGER" +");";
        db.execSQL(ddl);

        // Together with the base table, this loop creates ten level tables.
        for (int i=1;i<10;i++) {
            ddl = "CREATE TABLE "+"puzzles"+i+" (" +
                    "_id"+ " INTEGER PRIMARY KEY," +
                    "puzzleId"+ " TEXT," +
                    "answer"+" TEXT," +
                    "elapsedTime"+ " INTEGER," +
                    "cheat"+ " BOOLEAN," +
                    "created"+ " INTEGER," +
                    "modified"+ " INTEGER" +");";
            db.execSQL(ddl);
        }
    }

    /**
     * Only missing level tables are added, and IF NOT EXISTS keeps existing tables and their rows;
     * the base "puzzles" table and the column layout are not changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        for (int i=1;i<10;i++) {
            String ddl = "CREATE TABLE IF NOT EXISTS "+"puzzles"+i+" (" +
                    "_id"+ " INTEGER PRIMARY KEY," +
                    "puzzleId"+ " TEXT," +
                    "answer"+" TEXT," +
                    "elapsedTime"+ " INTEGER," +
                    "cheat"+ " BOOLEAN," +
                    "created"+ " INTEGER," +
                    "modified"+ " INTEGER" +");";
            db.execSQL(ddl);
        }
    }
}
