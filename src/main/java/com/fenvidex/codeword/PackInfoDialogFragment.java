/*
 * Shows a purchase offer as a title-less dialog. newInstance stores the pack id in the fragment's
 * arguments. onCreateDialog sets the window animation. onCreateView shows the formatted one-time
 * price of the first product in PackListActivity.skuDetails and wires the buy button. Tapping buy
 * asks the host PuzzleListActivity to launch the billing flow and then dismisses the dialog. The
 * host must be a PuzzleListActivity, and skuDetails must hold at least one product with a one-time
 * offer.
 */
package com.fenvidex.codeword;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class PackInfoDialogFragment extends DialogFragment implements View.OnClickListener
{
    /**
     * Bundle key under which newInstance stores the pack id argument.
     */
    private static String packIdArgKey = "PACK_ID";
    public static PackInfoDialogFragment newInstance(String packId)
    {
        PackInfoDialogFragment f = new PackInfoDialogFragment();
        // Supply the pack id as an argument.
        Bundle args = new Bundle();
        args.putString(packIdArgKey, packId);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Applies the purchase dialog's enter and exit animation to this dialog's window.
        dialog.getWindow().getAttributes().windowAnimations = StyleIds.purchaseDialogAnimation;
        return dialog;
    }

    @Override
    public void onClick(View view)
    {
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
    }

    @Override
    public void onCreate(Bundle bnd)
    {
        super.onCreate(bnd);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Layout Inflating
        View v = inflater.inflate(LayoutIds.purchaseDialog, container);
        // The cast requires the host to be a PuzzleListActivity. It is captured as final so the
        // click listener can use it.
        final PuzzleListActivity activity = (PuzzleListActivity)getActivity();
        // Always the first product, whatever pack id was passed to newInstance.
        final com.android.billingclient.api.ProductDetails detail = PackListActivity.skuDetails.get(0);
        final Button buyButton = v.findViewById(ViewIds.purchaseBuy);
        TextView titleText = v.findViewById(ViewIds.purchaseTitle);
        titleText.setText(detail.getOneTimePurchaseOfferDetails().getFormattedPrice());
        getActivity().getApplicationContext();
        buyButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    activity.launchBillingFlow(detail);
                }
                catch(IllegalStateException e)
                {
                    // An IllegalStateException from the billing launch is only logged, so the tap
                    // still reaches dismiss.
                    e.printStackTrace();
                }
                // The dialog closes whether or not the billing flow started.
                dismiss();
            }
        });
        return v;
    }
}
