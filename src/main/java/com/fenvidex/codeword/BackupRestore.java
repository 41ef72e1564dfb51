/*
 * Backs up puzzle progress to a remote server and restores it, using Volley for the network calls
 * and static fields for the state that one operation shares across its callbacks. A backup builds
 * a JSON document in buildBackupJson, holding each cached pack's completed ids and started grids,
 * and posts it under a SHA-256 token made from the key and pin. A restore fetches the document
 * with the same token and shows a summary in showRestoreDialog; on confirmation it hands the
 * document to RestoreTask, while applyRestore writes saved states back into the puzzles and the
 * database. Local pack 0 travels as server packs 0 and 1, and every other pack is shifted up by
 * one, so both directions must map ids the same way.
 */
package com.fenvidex.codeword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

class BackupRestore {
    private static final String TAG = "BackupRestore";
    /**
     * Set by readPackageInfo from the package manager; if the lookup fails they keep their earlier
     * values, starting at "" and "0".
     */
    private static String packageName = "";
    private static String versionName = "0";
    /**
     * Outcome code shared by both operations: buildBackupJson sets 1 or -1, applyRestore sets 2 or
     * -2, and the response handlers overwrite it; showResultToast picks its wording from the same
     * codes.
     */
    private static int resultCode;
    /**
     * Set by the progress dialog's Cancel button; the restore response handler returns early while
     * it is true.
     */
    private static boolean cancelled;
    /**
     * Set by dismissProgress; the delayed runnable in showProgressDialog shows the dialog only
     * while this is false, so an operation that ends within the delay never shows it.
     */
    private static boolean finished;
    /**
     * Stays null until showProgressDialog first runs.
     */
    private static ProgressDialog progressDialog;
    private static int mode;//0 is backup mode

    /**
     * Same as dismissProgress, so it also marks the operation finished.
     */
    static void hideProgress() {
        dismissProgress();
    }

    /**
     * Starts the backup: builds the backup JSON and posts it to the server.
     */
    static void startBackup(final CodewordBaseActivity activity, String syncKey, String syncPin) {
        // Set before the dialog is prepared because the delayed text and the Cancel button both
        // read mode to choose backup or restore wording and codes.
        mode = 0;
        showProgressDialog(activity);
        readPackageInfo(activity);
        String token;
        try {
            // A failure here ends the backup before any request is built, with an error toast that
            // also closes the progress dialog.
            token = createToken(syncKey, syncPin);
        } catch (NoSuchAlgorithmException e) {
            showResultToast(activity, -1, "Unable to create secure token, sorry");
            return;
        } catch (UnsupportedEncodingException e) {
            showResultToast(activity, -1, "Unable to create secure token, sorry");
            return;
        }

        // A new queue is made for each backup; VolleyLog.DEBUG is a static flag, so it turns on
        // Volley's debug logging process-wide.
        final RequestQueue queue = Volley.newRequestQueue(activity);
        VolleyLog.DEBUG = true;
        JSONObject json = buildBackupJson(activity);
        // A backup that could not be built whole is not sent.
        if (resultCode == -1) {
            showResultToast(activity, resultCode, "Unable to build the backup, sorry");
            return;
        }
        // The token is appended as a path segment, i.e. backup/ followed by 64 hex digits.
        String url = AppConfig.backupServerUrl + "backup/" + token;
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, json,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        // The success toast reports started plus completed puzzles on the device,
                        // counted when the response arrives, e.g. 3 started and 12 completed gives
                        // "15".
                        int started = countStarted(activity);
                        int completed = countCompleted(activity);
                        resultCode = 1;
                        showResultToast(activity, resultCode, "" + (started + completed));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "XXX Error 1: " + error.getMessage());
                Log.e(TAG, "XXX Error 2: " + error.getCause());
                Log.e(TAG, "XXX Error 3: " + error.getClass());
                // Only an error carrying an HTTP 200 response shows its own message, which
                // parseNetworkError below may have replaced with the response body; any other
                // failure shows the generic error text.
                if ((error.networkResponse != null) && (error.networkResponse.statusCode == 200)) {
                    hideProgress();
                    resultCode = -1;
                    String message = error.getMessage();
                    if (message == null) {
                        //falls back to the error's class name when there is no message
                        message = error.getClass().getSimpleName();
                    }
                    showResultToast(activity, resultCode, message);
                } else {
                    showResultToast(activity, -1, activity.getResources().getString(StringIds.genericError));
                }
            }
        }) {
            /**
             * Uses the body of the error response, when there is one, as the error message.
             */
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                // Turning the body bytes into the message lets the error listener show the
                // server's text; new String(byte[]) decodes with the platform default charset.
                if ((volleyError.networkResponse != null) && (volleyError.networkResponse.data != null)) {
                    return new VolleyError(new String(volleyError.networkResponse.data));
                }
                return volleyError;
            }
        };


        // Sending is asynchronous: startBackup returns at once, and the listeners above finish the
        // operation on the main thread.
        queue.add(jsObjRequest);
    }

    /**
     * Indexed by a 4-bit value from 0 to 15, giving its lowercase hex digit.
     */
    protected static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Writes two hex digits per byte, high nibble first, so n bytes give 2n characters; for
     * example the bytes 0x0A and 0xFF become "0aff".
     */
    private static String toHex(byte[] buf) {
        char[] chars = new char[2 * buf.length];
        for (int i = 0; i < buf.length; ++i) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so the shift below
            // yields 15 rather than an out-of-range index.
            int ch = buf[i] & 0xFF;
            chars[2 * i] = HEX_DIGITS[ch >>> 4];
            chars[2 * i + 1] = HEX_DIGITS[ch & 0xF];
        }
        return new String(chars);
    }

    /**
     * Shows a summary of the downloaded backup and restores it when the user confirms.
     */
    private static void showRestoreDialog(final CodewordBaseActivity activity, final JSONObject backupJson) {
        // Counts on this device, compared below with the counts found in the backup.
        int numStarted = countStarted(activity);
        int numCompleted = countCompleted(activity);
        Date backupDate = null;
        String channel = "";
        int startedCount = 0;
        int completedCount = 0;
        try {
            long date = backupJson.getLong("date");
            backupDate = new Date(date);
            // Both values are discarded; the reads only make a backup that lacks either key end
            // the parsing through the catch below.
            backupJson.getString("packageName");
            backupJson.getString("versionCode");
            channel = backupJson.getString("channelId");

            channel = channelName(channel);
            JSONArray packArray = backupJson.getJSONArray("packs");
            for (int i = 0; i < packArray.length(); i++) {
                JSONObject packJson = packArray.optJSONObject(i);
                // Server packs 0 and 1 both map to local pack 0, and server pack n above 1 maps to
                // n-1, the reverse of buildBackupJson.
                int packId = packJson.getInt("id");
                if (packId > 0) {
                    packId--; //server ids above 0 are one higher than the client's pack ids
                }
                //only packs present on this device are counted
                if (PuzzleRepository.puzzleCache.get("" + packId) != null) {
                    JSONArray startedArray = packJson.getJSONArray("started");
                    startedCount += startedArray.length();
                    // Completed ids arrive as one comma-separated string; split drops the trailing
                    // empty piece, so "3,7," counts 2, and an empty string is skipped because
                    // splitting it would count 1.
                    String completedCSV = packJson.getString("completed");
                    if (!completedCSV.isEmpty()) {
                        List<String> completedArray = Arrays.asList(completedCSV.split(","));
                        completedCount += completedArray.size();
                    }
                }
            }
        } catch (JSONException e) {
            // A parse failure is only logged; the dialog is built from whatever values were read
            // before it.
            e.printStackTrace();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(LayoutIds.restoreDialog, null);
        builder.setView(dialogView);
        String dateString = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(backupDate);
        String warningMessage = "";
        // Warns when the device holds more started plus completed puzzles than the backup, e.g. 20
        // local against 15 in the backup.
        if ((numCompleted + numStarted) > (completedCount + startedCount)) {
            warningMessage = activity.getResources().getString(StringIds.incompleteWarning);
        }
        TextView messageView = dialogView.findViewById(ViewIds.message);
        // The format string receives, in order, the warning, date, channel name, the backup's
        // completed and started counts, then the local completed and started counts.
        messageView.setText(String.format(
                activity.getResources().getString(StringIds.backupSummaryFormat),
                        warningMessage, dateString, channel, completedCount,
                        startedCount, numCompleted, numStarted));

        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false).setPositiveButton(activity.getString(StringIds.restoreButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                new RestoreTask(activity).execute(backupJson);//do it in background
            }
        }).setNegativeButton(activity.getString(StringIds.cancelButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates the token as the hex SHA-256 digest of the two strings joined.
     *
     * @param syncKey first part of the token input
     * @param syncPin second part of the token input
     * @return the token in lower-case hex
     * @throws UnsupportedEncodingException
     * @throws NoSuchAlgorithmException
     */
    public static String createToken(String syncKey, String syncPin) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String alg = "SHA-256";
        String charset = "UTF-8";

        // SHA-256 always yields 32 bytes, so the token is 64 lowercase hex characters.
        MessageDigest digest = MessageDigest.getInstance(alg);
        // Key and pin are joined with no separator and encoded as UTF-8, so the same key and pin
        // always give the same token.
        byte[] bytes = (syncKey + syncPin).getBytes(charset);
        digest.update(bytes, 0, bytes.length);
        byte[] digested = digest.digest();
        return toHex(digested);
    }

    /**
     * Counts puzzles with playState 4 across every pack key in the cache; each key must parse as
     * an integer, or Integer.parseInt throws NumberFormatException.
     */
    public static int countCompleted(Context context) {
        int count = 0;
        for (String levelNum : PuzzleRepository.puzzleCache.keySet()) {
            int n = Integer.parseInt(levelNum);
            ArrayList<Puzzle> puzzles = PuzzleRepository.getPuzzles(context, n);
            for (Puzzle p : puzzles) {
                if (p.playState == 4) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Same walk as countCompleted, but counts playState 3 and skips packs for which getPuzzles
     * returns null.
     */
    public static int countStarted(Context context) {
        int count = 0;
        for (String levelNum : PuzzleRepository.puzzleCache.keySet()) {
            int n = Integer.parseInt(levelNum);
            ArrayList<Puzzle> puzzles = PuzzleRepository.getPuzzles(context, n);
            if (puzzles != null) {
                for (Puzzle p : puzzles) {
                    if (p.playState == 3) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Refreshes the shared packageName and versionName fields, which buildBackupJson and the
     * restore URL read afterwards.
     */
    private static String readPackageInfo(Context activity) {
        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            packageName = pInfo.packageName;
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns the package name up to its last dot, e.g. "a.b.c" gives "a.b"; the callers shown
        // here ignore it.
        return packageName.substring(0, packageName.lastIndexOf("."));
    }

    /**
     * Change the channelId to a human-readable name
     *
     * @param channelId channelId retrieved from the backup data
     * @return human-readable channel name
     */
    private static String channelName(String channelId) {
        // Maps the four known ids to display names; any other id, e.g. "xyz", is returned
        // unchanged.
        String channel = channelId;
        if (channelId.equals("gm")) {
            channel = "Google Android";
        } else if (channelId.equals("ios")) {
            channel = "Apple iOS";
        } else if (channelId.equals("azp")) {
            channel = "Amazon";
        } else if (channelId.equals("azu")) {
            channel = "Amazon Underground";
        }
        return channel;
    }

    /**
     * Returns the document even on failure, so callers must check resultCode, which is -1 when any
     * step threw and 1 otherwise.
     */
    private static JSONObject buildBackupJson(Context context) {
        readPackageInfo(context);
        JSONObject json = new JSONObject();
        try {
            // Epoch milliseconds, which showRestoreDialog later turns back into a Date.
            long time = System.currentTimeMillis();
            json.put("date", time);
            json.put("packageName", BackupRestore.packageName);
            json.put("versionCode", versionName);
            // This client always reports "gm". A restore sends its channelId argument
            // instead.
            json.put("channelId", "gm");
            JSONArray packArray = new JSONArray();
            // Server pack ids: local 0 becomes 0 and 1, and local n above 0 becomes n+1, e.g.
            // local 2 goes out as 3.
            for (String levelNum : PuzzleRepository.puzzleCache.keySet()) {
                int n = Integer.parseInt(levelNum);
                ArrayList<Puzzle> puzzles = PuzzleRepository.getPuzzles(context, n);
                JSONObject packJson = new JSONObject();

                if (levelNum.equals("0")) {
                    /** The first set of levels is split into two server packs */
                    packJson.put("id", Integer.parseInt(levelNum));
                } else {
                    packJson.put("id", Integer.parseInt(levelNum) + 1);
                }
                StringBuilder completedCSV = new StringBuilder();
                JSONArray startedArray = new JSONArray();
                // Local pack 0 is split by list position, not by id: positions 1 to 105 go to
                // server pack 0.
                if (levelNum.equals("0")) {
                    /** Get the first 105 as pack 0 */
                    int position = 0;
                    Iterator<Puzzle> listIterator = puzzles.iterator();
                    while (listIterator.hasNext()) {
                        Puzzle p = listIterator.next();
                        position++;
                        if (position > 105) {
                            break; //do the first 105 levels in pack 0
                        }
                        JSONObject puzzleJson = new JSONObject();
                        // A state-4 puzzle contributes only its id followed by a comma, e.g. ids 3
                        // and 7 give "3,7,"; a state-3 puzzle carries its board text as the grid;
                        // other states are left out.
                        if (p.playState == 4) {
                            completedCSV.append(p.id);//add an ID #
                            completedCSV.append(",");//string buffer
                        } else if (p.playState == 3) {
                            puzzleJson.put("id", p.id);
                            puzzleJson.put("grid", p.getBoardText());//id, answer
                            startedArray.put(puzzleJson);
                        }
                    }
                    packJson.put("completed", completedCSV);
                    packJson.put("started", startedArray);
                    packArray.put(packJson);//save the record

                    //The rest of pack 0 goes out as pack 1, with ids counted from 0
                    packJson = new JSONObject();
                    // levelNum is "0" here, so "0" + "1" parses to 1.
                    packJson.put("id", Integer.parseInt(levelNum + "1"));
                    completedCSV = new StringBuilder();
                    startedArray = new JSONArray();
                    position = 0; //begin another counting sequence
                    for (Puzzle p : puzzles) {
                        position++;
                        if (position > 105) {
                            JSONObject puzzleJson = new JSONObject();
                            if (p.playState == 4) {
                                // Ids in server pack 1 are sent 105 lower, e.g. puzzle 107 goes
                                // out as 2; applyRestore adds the 105 back.
                                int tmpId = p.id - 105;
                                completedCSV.append(tmpId);//add an ID #
                                completedCSV.append(",");//string buffer
                            } else if (p.playState == 3) {
                                int tmpId = p.id - 105;
                                puzzleJson.put("id", tmpId);
                                puzzleJson.put("grid", p.getBoardText());
                                startedArray.put(puzzleJson);
                            }
                        }
                    }
                    packJson.put("completed", completedCSV);
                    packJson.put("started", startedArray);
                    packArray.put(packJson);//save the second record
                } else {
                    // Every other pack goes out as one server pack with its ids unchanged.
                    for (Puzzle p : puzzles) {
                        JSONObject puzzleJson = new JSONObject();
                        if (p.playState == 4) {
                            completedCSV.append(p.id);//add an ID #
                            completedCSV.append(",");//string buffer
                        } else if (p.playState == 3) {
                            puzzleJson.put("id", p.id);
                            puzzleJson.put("grid", p.getBoardText());
                            startedArray.put(puzzleJson);
                        }
                    }
                    packJson.put("completed", completedCSV);
                    packJson.put("started", startedArray);
                    packArray.put(packJson);
                }
            }
            json.put("packs", packArray);
            // Reached only when every pack was written without an exception.
            resultCode = 1;
        } catch (Exception e) {
            Log.e(TAG, "XXX: JSON failed");
            e.printStackTrace();
            resultCode = -1;//notification of failure to build the backup
        }
        return json;
    }


    /**
     * Ends the progress indicator.  Calls dialog.dismiss() and
     * sets the 'finished' flag.
     */
    private static void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Set even when no dialog exists yet, so the runnable queued by showProgressDialog will
        // not show a dialog for an operation that has already ended.
        finished = true;
    }


    /**
     * Applies the backup data to the puzzles on this device and saves them.
     *
     * @return 2 on success, -2 when the data could not be read
     */
    public static int applyRestore(CodewordBaseActivity context, JSONObject json) {
        // Used for the whole restore and closed once the packs are processed or a JSONException is
        // caught.
        final PuzzleDbHelper db = new PuzzleDbHelper(context.getApplicationContext());
        try {
            JSONArray packsArray = json.getJSONArray("packs");
            for (int i = 0; i < packsArray.length(); i++) {
                JSONObject packJson = packsArray.optJSONObject(i);
                // serverId is kept beside packId because server pack 1 needs its ids shifted back
                // by 105, even though it maps to the same local pack as server pack 0.
                int serverId = packJson.getInt("id");
                int packId = serverId;
                if (packId > 0) {
                    packId--; //server ids above 0 are one higher than the client's pack ids
                }
                //only packs present on this device are restored
                if (PuzzleRepository.puzzleCache.get("" + packId) != null) {
                    JSONArray startedArray = packJson.getJSONArray("started");
                    Map<Integer, String> started = new HashMap<Integer, String>();
                    for (int j = 0; j < startedArray.length(); j++) {
                        JSONObject puzzle = startedArray.optJSONObject(j);
                        int id = puzzle.getInt("id");
                        // E.g. id 2 in server pack 1 becomes 107, undoing the shift made in
                        // buildBackupJson.
                        if (serverId == 1) {
                            id += 105;//translate id 0-104 to 105-209
                        }
                        String answer = puzzle.getString("grid");
                        started.put(id, answer);
                    }

                    String completedCSV = packJson.getString("completed");
                    // Arrays.asList gives a fixed-size list whose set still works, which the loop
                    // below uses to rewrite ids in place.
                    List<String> completed = Arrays.asList(completedCSV.split(","));
                    if (serverId == 1) {
                        //translate numbers from 0-104 to 105-209
                        int n;
                        for (int j = 0; j < completed.size(); j++) {
                            // An empty completed string splits into one empty element, which is
                            // skipped rather than parsed.
                            if (!completed.get(j).equals("")) {
                                n = Integer.parseInt(completed.get(j)) + 105;
                                completed.set(j, n + "");
                            }
                        }
                    }
                    // Local pack 0 is visited once for server pack 0 and once for server pack 1;
                    // each pass touches only the ids in that pack's lists.
                    ArrayList<Puzzle> puzzles = PuzzleRepository.getPuzzles(context, packId);
                    for (Puzzle p : puzzles) {
                        // A completed listing wins over a started grid with the same id; puzzles
                        // in neither list keep their current state and are not saved.
                        if (completed.contains(p.id + "")) {
                            p.snapshotState();
                            db.saveAnswer(context.getApplicationContext(), p);
                        } else if (started.get(p.id) != null) {
                            p.loadAnswer(started.get(p.id));
                            db.saveAnswer(context.getApplicationContext(), p);
                        }
                    }
                }
            }
            // Set only after every pack was applied; a JSONException part-way leaves earlier packs
            // saved and returns -2.
            resultCode = 2;
        } catch (JSONException e1) {
            e1.printStackTrace();
            resultCode = -2;
        }
        db.close();
        return resultCode;
    }

    /**
     * Starts the restore by requesting the backup from the server.
     */
    static void startRestore(final CodewordBaseActivity activity, String syncKey, String syncPin, String channelId) {
        // A Cancel from an earlier backup must not drop this restore's response.
        cancelled = false;
        // Refreshes the package fields before they go into the query string.
        readPackageInfo(activity);
        String token;
        try {
            token = createToken(syncKey, syncPin);
        } catch (NoSuchAlgorithmException e) {
            showResultToast(activity, -2, "Unable to create secure token, sorry");
            return;
        } catch (UnsupportedEncodingException e) {
            showResultToast(activity, -2, "Unable to create secure token, sorry");
            return;
        }
        // The token, the current package and version, and the given channelId are all sent as
        // query parameters.
        String url = AppConfig.backupServerUrl + "restore?token=" + token +
                "&package=" + packageName + "&versionCode=" + versionName +
                "&channelId=" + channelId;
        // A StringRequest built without a method uses GET; the body is parsed by hand below so
        // that a status field can be checked first.
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (cancelled) return;
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // A non-empty status field means the server reported a problem, shown
                            // as a warning with its text; otherwise the response is the backup
                            // itself.
                            String issue = jsonResponse.optString("status");
                            if (!issue.equals("")) {
                                showResultToast(activity, -2, issue);
                            } else {
                                displayRestore(activity, jsonResponse);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast's message is null here, so the warning format receives
                            // null as its text.
                            resultCode = -2;
                            showResultToast(activity, resultCode, null);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "XXX Error 4: " + error.getMessage());
                Log.e(TAG, "XXX Error 5: " + error.getCause());
                Log.e(TAG, "XXX Error 6: " + error.getClass());
                // No parseNetworkError override is set on this request, so the message comes from
                // Volley itself; code -1 here picks the error format, while other failures use -2
                // and the warning format.
                if ((error.networkResponse != null) && (error.networkResponse.statusCode == 200)) {
                    hideProgress();
                    resultCode = -1;
                    String message = error.getMessage();
                    if (message == null) {
                        //falls back to the error's class name when there is no message
                        message = error.getClass().getSimpleName();
                    }
                    showResultToast(activity, resultCode, message);
                } else {
                    showResultToast(activity, -2, activity.getResources().getString(StringIds.genericError));
                }
            }
        });
        new RequestTask().doInBackground(activity, request);
    }


    /**
     * Shows the restore dialog for the downloaded backup data.
     */
    private static void displayRestore(final CodewordBaseActivity activity, JSONObject response) {
        showRestoreDialog(activity, response);
    }

    /**
     * Shows a progress dialog after a short delay, unless the operation has already finished.
     * The dialog's button cancels the operation.
     *
     * @param activity The calling activity.
     */
    private static void showProgressDialog(final CodewordBaseActivity activity) {
        cancelled = false;
        finished = false;
        // A Handler built with no arguments binds to the calling thread's Looper, so this must run
        // on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        // Created now, not inside the runnable, so that dismissProgress can close it during the
        // delay.
        progressDialog = new ProgressDialog(activity);
        // The 50 ms delay keeps fast operations from flashing a dialog: if dismissProgress has run
        // by then, finished is true and nothing is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    progressDialog.setMessage(mode == 0 ? "Backing up..." : "Restoring...");
                    // Back cannot close it; only the Cancel button or dismissProgress does.
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            cancelled = true;//a restore response already on its way is ignored
                            if (mode == 0) {
                                showResultToast(activity, -1, "Cancelled");//code parameter affects toast appearance
                            } else {
                                showResultToast(activity, -2, "Cancelled");
                            }
                        }
                    });
                    progressDialog.show();
                }
            }
        }, 50);
    }

    /**
     * Shows the user a message based on the outcome of a Backup or Restore.
     *
     * @param code   integer code indicating the success or failure of the operation
     * @param msgStr text inserted into the message
     */
    public static void showResultToast(final CodewordBaseActivity activity, int code, String msgStr) {
        // Closing the progress dialog here means any path that reports a result also marks the
        // operation finished.
        dismissProgress();
        String msg;
        // Code 1 uses the success format with msgStr, or plain success text when msgStr is null; 2
        // uses the completion text; -1 uses the error format; any other code, such as -2, uses the
        // warning format.
        if (code == 1) {
            if (msgStr != null) {
                msg = String.format(activity.getResources().getString(StringIds.successFormat), msgStr);
            } else {
                msg = activity.getResources().getString(StringIds.successText);
            }
        } else if (code == 2) {
            msg = activity.getResources().getString(StringIds.completeText);
        } else if (code == -1) {
            msg = String.format(activity.getResources().getString(StringIds.errorFormat), msgStr);
        } else {
            msg = String.format(activity.getResources().getString(StringIds.warningFormat), msgStr);
        }
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(LayoutIds.toast,
                activity.findViewById(ViewIds.toastContainer));
        TextView text = layout.findViewById(ViewIds.toastText);
        text.setText(msg);
        // Codes 1 and 2 get the success background and colour; every other code gets the error
        // ones.
        if ((code == 1) || (code == 2)) {
            layout.setBackgroundResource(DrawableIds.successBackground);
            text.setTextColor(activity.getResources().getColor(ColorIds.successColor));
        } else {
            layout.setBackgroundResource(DrawableIds.errorBackground);
            text.setTextColor(activity.getResources().getColor(ColorIds.errorColor));
        }
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


}
