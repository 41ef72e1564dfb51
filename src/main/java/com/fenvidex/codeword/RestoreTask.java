/*
 * Restores progress from a JSON backup. onPreExecute shows a progress dialog. doInBackground
 * clears the stored answers of every pack, reloads the levels and applies the first JSON argument,
 * returning a count. onPostExecute dismisses the dialog, shows a result toast and refreshes the
 * pack list. The activity is held through a WeakReference, so each phase skips its work once the
 * activity is gone.
 */
package com.fenvidex.codeword;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RestoreTask extends AsyncTask<JSONObject, Void, Integer> {

    private WeakReference<CodewordBaseActivity> activityRef;
    /**
     * Created on the UI thread in onPreExecute and read in onPostExecute. It stays null if the
     * activity was gone before the task started.
     */
    private ProgressDialog progressDialog;

    RestoreTask(CodewordBaseActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @Override
    protected Integer doInBackground(JSONObject... jsons) {
        // The task returns -1 when the activity is gone before the background work, and that value
        // still reaches the result toast.
        int count = -1;

        CodewordBaseActivity activity = activityRef.get();
        if (activity != null) {
            // reset all puzzle states.
            PuzzleDbHelper db = new PuzzleDbHelper(activity.getApplicationContext());

            // Packs 0 to packCount minus 1 are cleared before the reload and the restore, so the
            // backup is applied to empty progress.
            for (int i = 0; i < AppConfig.packCount; i++) {
                db.clearAnswer(i);
            }

            PuzzleRepository.reloadAllLevels(activity);

            // apply backup.
            count = BackupRestore.applyRestore(activity, jsons[0]);
        }

        return count;
    }

    @Override
    protected void onPostExecute(Integer result) {
        CodewordBaseActivity activity = activityRef.get();
        if (activity != null) {
            // check activity still around and only if so, update the display.
            if (!activity.isFinishing()) {
                // Any exception from dismiss is swallowed, so the toast and the refresh still run.
                if (progressDialog != null && progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ignore.
                    }
                }

                BackupRestore.showResultToast(activity, result, null);

                // refresh screen.
                // The cast throws ClassCastException unless the task was started from a
                // PackListActivity.
                ((PackListActivity) activity).refreshPackList();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        CodewordBaseActivity activity = activityRef.get();
        if (activity != null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("Restoring");
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

}
