/*
 * Renders promotion rows, each with an image loaded through Glide, a title, a button and a
 * background gradient built from the promo's colours. Tapping the button or the row logs the same
 * select-promotion analytics event and opens promo.target with an ACTION_VIEW intent. Promoted
 * entries get twice the minimum row height. The analytics instance is read from the static
 * PackListActivity.analytics at click time, so clicks still navigate when it is null.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.fenvidex.codeword.data.Promo;

import java.util.ArrayList;

public class PromoAdapter extends ArrayAdapter<Promo> {

    private static final String TAG = "PromoAdapter";

    private final ArrayList<Promo> promos;
    private final Context context;

    //constructor, call on creation
    public PromoAdapter(Context context, int resource, ArrayList<Promo> promos) {
        super(context, resource, promos);
        this.promos = promos;
        this.context = context;
    }

    /**
     * Each colour string loses its first two characters and gets a "#" prefix, so "0x336699"
     * becomes "#336699". Returns null when colour1 is null. Returns two colours when only colour1
     * is set, or when only colour1 and colour2 are set, and three when all are set. A colour3
     * without colour2 is ignored. A string too short or not a valid colour makes substring or
     * Color.parseColor throw.
     */
    private int[] parseColors(Promo promo) {
        // get colours from promo and parse into array.
        int cols[] = null;
        if (promo.colour1 != null) {
            cols = new int[3];
            cols[0] = Color.parseColor("#" + promo.colour1.substring(2));

            if (promo.colour2 != null) {
                cols[1] = Color.parseColor("#" + promo.colour2.substring(2));

                if (promo.colour3 != null) {
                    cols[2] = Color.parseColor("#" + promo.colour3.substring(2));

                } else {
                    // The array is rebuilt with two slots, because the third slot of the
                    // three-slot array would otherwise stay 0, a transparent colour, inside the
                    // gradient.
                    cols = new int[2];
                    cols[0] = Color.parseColor("#" + promo.colour1.substring(2));
                    cols[1] = Color.parseColor("#" + promo.colour2.substring(2));
                }

            } else {
                cols = new int[2];
                cols[0] = Color.parseColor("#" + promo.colour1.substring(2));
                // colour1 is repeated because a GradientDrawable needs at least two colours, so a
                // single colour gives a flat fill.
                cols[1] = Color.parseColor("#" + promo.colour1.substring(2));
            }
        }
        return cols;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.promoRow, null);
        }

        //get the promo for this row
        final Promo promo = promos.get(position);

        if (promo != null) {
            LinearLayout linearLayout = (LinearLayout) view;

            ImageView image = linearLayout.findViewById(ViewIds.promoImage);
            TextView title = linearLayout.findViewById(ViewIds.promoTitle);
            final Button button = linearLayout.findViewById(ViewIds.promoButton);

            final String url = promo.image.startsWith("file://") ? promo.image : "https://www.puzzlemaker.example/updatesList/" + promo.image;
            Glide.with(view).load(url).into(image);

            // The bundle is built once per row and captured by both click listeners, so the button
            // and the row log the same event data.
            final Bundle promoBundle = new Bundle();
            promoBundle.putString("promotion_id", "more_games_slot");
            promoBundle.putString("promotion_name", "more_games_slot");
            promoBundle.putString("creative_name", "more_games_slot");
            promoBundle.putString("creative_slot", "more_games_slot");
            promoBundle.putString("location_id", "more_games_slot");

            Bundle item = new Bundle();
            // The promo title serves as both item id and item name in the single analytics item.
            item.putString(FirebaseAnalytics.Param.ITEM_ID, promo.title);
            item.putString(FirebaseAnalytics.Param.ITEM_NAME, promo.title);
            item.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "game");
            item.putString(FirebaseAnalytics.Param.ITEM_BRAND, "google");
            item.putString(FirebaseAnalytics.Param.PRICE, "0.00");
            promoBundle.putParcelableArray("items", new Parcelable[]{item});

            title.setText(promo.title);

            button.setText(StringIds.promoButtonText);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "XXX clicked");
                    FirebaseAnalytics ga = PackListActivity.analytics;
                    if (ga != null) {
                        ga.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, promoBundle);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
                    v.getContext().startActivity(intent);
                }
            });

            // The whole row repeats the button's action, apart from the debug log, so a tap
            // anywhere on the row reaches the target.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseAnalytics ga = PackListActivity.analytics;
                    if (ga != null) {
                        ga.logEvent(FirebaseAnalytics.Event.SELECT_PROMOTION, promoBundle);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promo.target));
                    v.getContext().startActivity(intent);
                }
            });

            int dim = 0;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                dim = width;
                if (width >= height) {
                    dim = height;
                }
            }

            Resources resources = context.getResources();
            // getDimension returns pixels as a float, and the casts below truncate, so 48.7 gives
            // 48 and 97.4 gives 97.
            float minHeight = resources.getDimension(DimenIds.minHeightRes);

            // promoted entries get a double height row.
            if (promo.promote) {
                view.setMinimumHeight((int) (minHeight * 2.0f));
            } else {
                view.setMinimumHeight((int) (minHeight));
            }

            // A new drawable is made for each row, so a recycled view never keeps the previous
            // promo's colours. Its colours run left to right in the order parseColors returns
            // them.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColors(parseColors(promo));
            drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
            view.setBackground(drawable);
        }
        return view;
    }

}
