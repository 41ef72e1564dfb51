/*
 * Builds a three-button rating prompt in code and records the choice through the caller's editor.
 * Rate opens the store page and, like "No, thanks", sets "dontshowagain"; "Remind me later"
 * instead resets "puzzleSolvedCount" to 0. With a null editor the buttons only dismiss the dialog.
 */
package com.fenvidex.codeword;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RateDialog {
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.setTitle(context.getString(StringIds.rateTitle));

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(context);
		String message = context.getString(StringIds.rateMessage);
		tv.setText(message + "\n\n" + "If you enjoyed playing Codewords, please take a moment to rate it. Thanks for your support!");
		tv.setPadding(4, 0, 4, 10);
		linearLayout.addView(tv);

		Button rateBtn = new Button(context);
		rateBtn.setText("Rate " + "Codewords");
		rateBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Lite builds link to liteUri, others to fullUri; outside trial builds the intent
				// is limited to the Play Store app package.
				if (AppConfig.isLite())
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.liteUri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						if (!AppConfig.isTrialBuild())
						{
							intent.setPackage("com.android.vending");
						}

						context.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{ }
				}
				else
				{
					try
					{
						Intent intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
						if (!AppConfig.isTrialBuild())
						{
							intent.setPackage("com.android.vending");
						}

						context.startActivity(intent);
					}
					catch (ActivityNotFoundException e)
					{ }
				}
				// Runs even when no app could open the link, because ActivityNotFoundException is
				// caught and ignored above.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(rateBtn);

		Button remindBtn = new Button(context);
		remindBtn.setText("Remind me later");
		remindBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (editor != null) {
					// Only the solved counter is reset to 0; dontshowagain is left unchanged.
					editor.putInt("puzzleSolvedCount", 0);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(remindBtn);

		Button noBtn = new Button(context);
		noBtn.setText("No, thanks");
		noBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		linearLayout.addView(noBtn);

		dialog.setContentView(linearLayout);

		dialog.show();

	}
}
