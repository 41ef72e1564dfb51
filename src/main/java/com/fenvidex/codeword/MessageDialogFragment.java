/*
 * Shows a full-screen dialog with a transparent background, a title, body text and an OK button.
 * newInstance stores the id, title and body in the fragment arguments, and onCreate reads them
 * back, so they survive the fragment being recreated. The host activity is kept from onAttach so
 * that the OK handler can finish it for message 606; any other message only dismisses the dialog.
 */
package com.fenvidex.codeword;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class MessageDialogFragment extends DialogFragment  implements View.OnClickListener {

    private String title;

    private String body;

    private int messageId;

    private Activity host;

    /**
     * Use this rather than the constructor so the values travel in the arguments bundle that
     * onCreate reads.
     */
    public static MessageDialogFragment newInstance(int id, String title, String body) {
        MessageDialogFragment f = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("title", title);
        args.putString("body", body);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.host = activity;
        //Store a reference to the calling activity
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, not passed in, so a fragment recreated by the system gets the
        // same values.
        this.title = getArguments().getString("title");
        this.body = getArguments().getString("body");
        this.messageId = getArguments().getInt("id");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // No title bar, a full-size window and a transparent background, so the inflated layout
        // supplies all the visible parts of the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View dialog = inflater.inflate(LayoutIds.messageDialog, container);

        Button okButton = dialog.findViewById(ViewIds.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Message 606 closes the calling Activity; any other message just closes the dialog
                if(messageId == 606){
                    host.finish();
                } else {
                    dismiss();
                }
            }
        });

        TextView titleText = dialog.findViewById(ViewIds.titleText);
        titleText.setText(title);
        TextView bodyText = dialog.findViewById(ViewIds.bodyText);
        bodyText.setText(body);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
