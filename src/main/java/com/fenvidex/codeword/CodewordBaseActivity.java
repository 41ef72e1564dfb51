/*
 * Base activity that the game screens share. It keeps user preferences in static fields, which
 * loadPreferences fills from the default SharedPreferences and savePreferences writes back. The
 * options menu leads to help, share, feedback email, settings, and the backup and restore dialogs.
 * Those dialogs persist the sync key and PIN before starting BackupRestore. The hint menu and its
 * confirmation alerts act on CodewordActivity's static puzzle and views. A confirmed alert passes
 * its dialogId to applyPuzzleAction, which then redraws the board and keyboard. currentDialog
 * tracks the last alert or hint menu, so it can be dismissed before an action runs and when the
 * activity pauses.
 */
package com.fenvidex.codeword;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class CodewordBaseActivity extends AppCompatActivity implements DialogInterface.OnClickListener
{
    /**
     * Static, so every screen sees the same preference values; loadPreferences overwrites them
     * with stored values or its own defaults.
     */
    public static boolean prefilled           = true;
    public static boolean showUnused          = true;
    /**
     * loadPreferences replaces this with the stored value, or with "custom0" when nothing is
     * stored.
     */
    public static String  keyboard            = "custom";
    public static boolean answersAsGrid       = true;
    public static boolean hintsEnabled        = false;
    public static boolean whatsNewShown       = false;
    public static boolean returnedFromPuzzle  = false;
    static boolean        softKeyboardShown   = false;
    public static boolean showStatusBar       = false;
    public static boolean welcomePopupShown   = false;

    /**
     * Backup credentials. They start empty, are read by loadPreferences and are written by both
     * sync dialogs through saveSyncCredentials.
     */
    public static String syncKey = "";
    public static String syncPin = "";

    public static String purchaseId = "codewords_all";

    private static boolean itemsDialogShown   = false;

    /**
     * Static and shared by all activities. notifyListeners calls refresh on each entry in list
     * order.
     */
    public static List<Refreshable> listeners = new ArrayList<Refreshable>();

    /**
     * Set by showAlert and showHintMenu. applyPuzzleAction and onPause dismiss it.
     */
    protected AlertDialog           currentDialog;

    private String welcomePopupKey            = "welcomePopupShownKey2";

    /**
     * Read once per instance. loadPreferences uses it to choose the default for the status bar
     * preference.
     */
    String                          manufacturer = Build.MANUFACTURER;
    public String lastPackIdKey = "lastPackIdKey";
    public String lastPuzzleIdKey = "lastPuzzleIdKey";
    /**
     * Both stay -1 until loadPreferences finds a stored value under lastPackIdKey or
     * lastPuzzleIdKey.
     */
    int lastPackId = -1;
    int lastPuzzleId = -1;
    /**
     * Registered as a field initializer so it is in place before the activity starts, which the
     * Activity Result API requires.
     */
    ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>()
    {
        @Override
        public void onActivityResult(ActivityResult result)
        {
            if (result.getResultCode() == RESULT_OK)
            {
                result.getData();
            }
        }
    });
    /**
     * Inflates the sync layout, prefilled with the current key and PIN. Backup trims both fields
     * and saves them. It then shows a missing-credentials alert if either is empty, or starts the
     * backup otherwise.
     */
    private void showSyncDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder;
        View layout;
        EditText keyField;
        EditText pinField;
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        layout = inflater.inflate(LayoutIds.syncDialog, null);
        builder.setView(layout);
        keyField = layout.findViewById(ViewIds.syncKey);
        keyField.setText(syncKey);
        pinField = layout.findViewById(ViewIds.syncPin);
        pinField.setText(syncPin);
        // Captured because inside the listener, this refers to the listener rather than the
        // activity.
        final CodewordBaseActivity activity = this;
        builder.setCancelable(false).setPositiveButton(getString(StringIds.backupButton), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                syncKey = keyField.getText().toString().trim();
                syncPin = pinField.getText().toString().trim();
                // Saved before the emptiness check, so clearing a field also clears the stored
                // value.
                saveSyncCredentials();
                if(syncKey.length()==0 || syncPin.length()==0)
                    showAlert(getString(StringIds.syncMissingTitle), getString(StringIds.syncMissingMessage), "OK", null, 0);
                else
                    BackupRestore.startBackup(activity, syncKey, syncPin);
            }
        }).setNegativeButton(getString(StringIds.cancelButton), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Type 2 resets the board and type 3 calls snapshotState. The hint menu's confirmations pass 2
     * for clear and 3 for reveal. Any other type, such as the 0 used for cancel, returns after
     * dismissing and skips the redraw.
     */
    private void applyPuzzleAction(int type)
    {
        if(currentDialog!=null)
            currentDialog.dismiss();
        switch(type)
        {
            case 2: // reset board
                CodewordActivity.puzzle.resetBoard();
                break;
            case 3:
                CodewordActivity.puzzle.snapshotState();
                break;
            default:
                return;
        }
        // postInvalidate schedules a redraw of both views on the next frame and may be called from
        // any thread.
        CodewordActivity.codewordView.postInvalidate();
        CodewordActivity.smallKeyboard.postInvalidate();
    }
    /**
     * Reuses the sync layout but retitles it for restore. After the same trim, save and emptiness
     * check, it starts a restore with the extra "gm" argument.
     */
    private void showPinLinkDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder;
        View layout;
        EditText keyField;
        EditText pinField;
        TextView titleField;
        builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        layout = inflater.inflate(LayoutIds.syncDialog, null);
        titleField = layout.findViewById(ViewIds.syncTitle);
        // This setText overload takes a string resource id, not literal text.
        titleField.setText(StringIds.restoreTitle);
        titleField = layout.findViewById(ViewIds.syncLabel);
        titleField.setText(StringIds.restoreLabel);
        builder.setView(layout);
        keyField = layout.findViewById(ViewIds.syncKey);
        keyField.setText(syncKey);
        pinField = layout.findViewById(ViewIds.syncPin);
        pinField.setText(syncPin);
        final CodewordBaseActivity activity = this;
        builder.setCancelable(false).setPositiveButton(getString(StringIds.restoreButton), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                syncKey = keyField.getText().toString().trim();
                syncPin = pinField.getText().toString().trim();
                saveSyncCredentials();
                if(syncKey.length()==0 || syncPin.length()==0)
                    showAlert(getString(StringIds.restoreTitle), getString(StringIds.syncMissingMessage), "OK", null, 0);
                else
                    BackupRestore.startRestore(activity, syncKey, syncPin, "gm");
            }
        }).setNegativeButton(getString(StringIds.cancelButton), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void saveSyncCredentials()
    {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("pref_syncKey", syncKey);
        editor.putString("pref_syncPin", syncPin);
        editor.apply();
    }

    /**
     * The subject is the feedbackSubject text followed by the model, device and maker, then ")",
     * the last package segment and the version, and finally "gm". For model M, device D and maker
     * X, the middle reads "M D X) codeword 1.0".
     */
    public void sendFeedbackEmail()
    {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        final String[] addresses =
        {
            "info@puzzles.example"
        };

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, addresses);

        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String manufacturer = android.os.Build.MANUFACTURER;
        // Keeps only the part after the last dot, so "com.fenvidex.codeword" gives "codeword". A
        // name without a dot is kept whole.
        String package_name = getApplicationContext().getPackageName().substring(getApplicationContext().getPackageName().lastIndexOf('.') + 1, getApplicationContext().getPackageName().length());
        // Kept as the version if the package lookup throws NameNotFoundException.
        String version = "X.X";
        try
        {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e1)
        {
             e1.printStackTrace();
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getApplication().getString(StringIds.feedbackSubject) + model + " " + device + " " + manufacturer + ") " + package_name + " " + version + " gm");
        emailIntent.putExtra(Intent.EXTRA_TEXT, getApplication().getString(StringIds.feedbackBody));
        emailIntent.setType("message/rfc822");
        startActivity(emailIntent);
    }

    /**
     * Reads each preference into its static field, with a default when it is absent. It then
     * writes most of them back, so those keys hold their effective values even on first run.
     * whatsNew3, pref_hints and the sync credentials are read but not written back here.
     */
    void loadPreferences()
    {
        // Restore preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        whatsNewShown = prefs.getBoolean("whatsNew3", false);
        hintsEnabled = prefs.getBoolean("pref_hints", false);
        welcomePopupShown = prefs.getBoolean(welcomePopupKey, false);
        prefilled = prefs.getBoolean("pref_prefilled", true);
        showUnused = prefs.getBoolean("pref_unused", true);
        keyboard = prefs.getString("pref_keyboard", "custom0");
        answersAsGrid = prefs.getBoolean("pref_answers_as_grid", true);
        lastPackId = prefs.getInt(lastPackIdKey, -1);
        lastPuzzleId = prefs.getInt(lastPuzzleIdKey, -1);
        // Case-sensitive match on the maker name; it only changes the default, so a stored value
        // always wins.
        if (manufacturer.contains("Amazon") || manufacturer.contains("Research In Motion"))
        { // status bar shown by default on Amazon and Research In Motion devices
            showStatusBar = prefs.getBoolean("pref_showstatusbar", true);
        }
        else
        {
            showStatusBar = prefs.getBoolean("pref_showstatusbar", false);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(welcomePopupKey, welcomePopupShown);
        editor.putBoolean("pref_prefilled", prefilled);
        editor.putBoolean("pref_unused", showUnused);
        editor.putString("pref_keyboard", keyboard);
        editor.putBoolean("pref_answers_as_grid", answersAsGrid);
        editor.putBoolean("pref_showstatusbar", showStatusBar);
        syncKey = prefs.getString("pref_syncKey", "");
        syncPin = prefs.getString("pref_syncPin", "");
        editor.apply();
    }
    public void notifyListeners()
    {
        for (Refreshable refreshable : listeners)
        {
            refreshable.refresh();
        }
    }

    /**
     * The positive button runs applyPuzzleAction(dialogId). The negative button exists only when
     * btnTxt2 is non-null. Both the negative button and cancel run action 0, which only dismisses.
     * A dialogId of 0 therefore gives a plain informational alert, as the sync dialogs use.
     */
    public void showAlert(String title, String message, String btnTxt, String btnTxt2, final int dialogId)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                applyPuzzleAction(0);
            }
        });
        currentDialog = builder.create();
        currentDialog.setTitle(title);
        currentDialog.setMessage(message);
        currentDialog.setButton(AlertDialog.BUTTON_POSITIVE, btnTxt, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                applyPuzzleAction(dialogId);
            }
        });

        if (btnTxt2 != null)
        {
            currentDialog.setButton(AlertDialog.BUTTON_NEGATIVE, btnTxt2, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    applyPuzzleAction(0);
                }
            });
        }

        currentDialog.show();
    }

    /**
     * The chosen item's index arrives as which in this activity's onClick. The array order must
     * match the cases 0 to 3 there.
     */
    public void showHintMenu()
    {
        String[] items =
        {
            "Reveal letter", "Reveal random letter", "Reveal whole puzzle", "Clear whole puzzle"
        };
        itemsDialogShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, this);
        currentDialog = builder.create();
        currentDialog.show();
    }

    /**
     * Writes the static preference fields back. Unlike loadPreferences, it includes whatsNew3 and
     * pref_hints, but it leaves the sync credentials and last ids alone.
     */
    void savePreferences()
    {
        // Save user preferences. We need an Editor object to
        // make changes. All objects are from android.context.Context
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("whatsNew3", whatsNewShown);
        editor.putBoolean(welcomePopupKey, welcomePopupShown);
        editor.putBoolean("pref_prefilled", prefilled);
        editor.putBoolean("pref_unused", showUnused);
        editor.putBoolean("pref_hints", hintsEnabled);
        editor.putString("pref_keyboard", keyboard);
        editor.putBoolean("pref_answers_as_grid", answersAsGrid);
        editor.putBoolean("pref_showstatusbar", showStatusBar);
        editor.apply();
    }

    public void shareText(String title, String message)
    {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TEXT, message);
        startActivity(Intent.createChooser(share, "It is good to share"));
    }

    /**
     * Adds one flag and clears the other, so toggling the preference never leaves both flags set
     * on the window.
     */
    protected void applyStatusBarFlags()
    {
        if (showStatusBar == true)
        {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else
        {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Handles the hint menu: which is the index of the tapped item.
     */
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        switch (which)
        {
            case 0: // Reveal letter
                Puzzle puzzle = CodewordActivity.puzzle;
                // Reveals the cell under the puzzle's cursor, then rechecks whether the puzzle is
                // solved.
                puzzle.revealCell(puzzle.cursorCol, puzzle.cursorRow);
                puzzle.checkSolved();
                CodewordActivity.smallKeyboard.postInvalidate();
                CodewordActivity.codewordView.postInvalidate();
                break;
            case 1: // Reveal random letter
            {
                // Collects each letter from A to Z for which both isPuzzleLetter and
                // isLetterRevealed are false. Shuffling the list and taking the first entry picks
                // one of them at random. With an empty list nothing is revealed, but the solved
                // check and redraw still run.
                List<String> letters = new ArrayList<String>();

                char letter1;
                for (int i = 0; i < 26; i++)
                {
                    letter1 = (char)(i + 'A');
                    if (!CodewordActivity.puzzle.isPuzzleLetter(letter1) && !CodewordActivity.puzzle.isLetterRevealed(letter1))
                    {
                        letters.add("" + letter1);
                    }
                }
                if (!letters.isEmpty())
                {
                    Collections.shuffle(letters);
                    char revealedLetter = letters.get(0).charAt(0);
                    CodewordActivity.puzzle.revealLetter(letters.get(0).charAt(0));

                    Toast.makeText(getApplicationContext(), "Letter revealed: " + revealedLetter, Toast.LENGTH_LONG).show();
                }
                CodewordActivity.puzzle.checkSolved();
                CodewordActivity.codewordView.postInvalidate();
                CodewordActivity.smallKeyboard.postInvalidate();
                break;
            }
            // Cases 2 and 3 only ask for confirmation. The work happens in applyPuzzleAction when
            // the positive button passes dialogId 3 (reveal) or 2 (clear).
            case 2: // Reveal whole puzzle
            {
                String title = getString(StringIds.appName);
                String message = getString(StringIds.revealMessage);
                String btnTxt = getString(StringIds.revealButton);
                String btnTxt2 = getString(StringIds.cancelButton);
                int dialogId = 3;

                showAlert(title, message, btnTxt, btnTxt2, dialogId);
                break;
            }
            case 3: // Clear whole puzzle
            {
                String title = getString(StringIds.appName);
                String message = getString(StringIds.clearMessage);
                String btnTxt = getString(StringIds.clearButton);
                String btnTxt2 = getString(StringIds.cancelButton);
                int dialogId = 2;

                showAlert(title, message, btnTxt, btnTxt2, dialogId);
                break;
            }
        }
    }

    /**
     * Id 1 builds the full-game offer, whose Buy button opens the full version's store page. Any
     * other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id)
        {
            case 1:
                String title = getApplication().getString(StringIds.fullGameTitle);
                String message = getApplication().getString(StringIds.fullGameMessage);

                AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(StringIds.buyLabel,
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
                                // Opens the store page as a separate document task in recents.
                                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                CodewordBaseActivity.this.startActivity(marketIntent);
                            }
                        }).setNegativeButton(StringIds.notNowLabel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // ignore, just dismiss
                    }
                }).create();
                return dialog;
        }
        return null;
    }

    /**
     * Leaves the screen; subclasses may go back another way.
     */
    protected void goBack()
    {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuResIds.menuOptions, menu);
        return true;
    }

    /**
     * Returns true for each handled item and false for unknown ids, so the framework can pass them
     * on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // app icon in Action Bar clicked, go home
        int itemId = item.getItemId();

        if (itemId == android.R.id.home)
        {
            finish();
            return true;
        }
        else if (itemId == ViewIds.menuHelp)
        {
            // Help
            Intent i = new Intent();
            i.setClass(this, HelpActivity.class);
            startActivity(i);
            return true;
        }
        else if (itemId == ViewIds.menuShare)
        {
            String chooserTitle = getApplication().getString(AppConfig.titleResId);
            // The title and the lite store link are joined with no separator between them.
            String chooserMessage = chooserTitle + AppConfig.liteUri.toString();
            shareText(getApplication().getString(AppConfig.descriptionResId), chooserMessage);
            return true;
        }
        else if (itemId == ViewIds.menuFeedback)
        { // Feedback
            sendFeedbackEmail();
            return true;
        }
        else if (itemId == ViewIds.menuSettings)
        { // Preferences
            Intent i = new Intent();
            i.setClass(this, CodewordPrefActivity.class);
            startActivity(i);
            return true;
        }
        else if (itemId == ViewIds.menuBackup)
        { // Sync backup
            showSyncDialog();
            return true;
        }
        else if (itemId == ViewIds.menuRestore)
        { // Sync restore
            showPinLinkDialog();
            return true;
        }
        return false;
    }

    @Override
    protected void onPause()
    {
        // Dismissing here keeps the dialog from outliving the activity's visible time.
        super.onPause();
        if (currentDialog != null)
            currentDialog.dismiss();
    }

    /**
     * Static, so every activity shares one billing client reference.
     */
    public static com.android.billingclient.api.BillingClient billingClient;
}
