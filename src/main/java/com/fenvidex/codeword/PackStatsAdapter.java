/*
 * Renders one list row per pack name, filling a name label and four stat text views from the stats
 * list at the same position. The names and stats lists are parallel, so both must stay in the same
 * order and length. The row's text is shrunk when the shorter side of the screen is small. Views
 * are recycled through convertView, so every row rewrites all five texts.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PackStatsAdapter extends ArrayAdapter<String> {

    private ArrayList<String> names;
    /**
     * Each entry lines up with the name at the same index and must hold at least four values, or
     * reading stat[3] throws ArrayIndexOutOfBoundsException.
     */
    private ArrayList<Integer[]> stats;
    private PackListActivity activity;
    private Context context;

    //constructor, call on creation
    public PackStatsAdapter(Context context, int resource, ArrayList<String> names,
                            ArrayList<Integer[]> stats, PackListActivity activity) {
        super(context, resource, names);
        this.names = names;
        this.activity = activity;
        this.stats = stats;
        this.context = context;
    }

    //called when rendering the list
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        //to reuse views
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.packRow, null);
        }

        //get the pack name for this row and set it as the row text
        String packName = names.get(position);

        if (packName != null) {
            // The cast assumes the pack row layout's root view is a LinearLayout, or it throws
            // ClassCastException.
            LinearLayout linearLayout = (LinearLayout) view;
            ((TextView) linearLayout.findViewById(ViewIds.packName)).setText(packName);

            // populate all text views.
            TextView t1 = linearLayout.findViewById(ViewIds.stat1);
            TextView t2 = linearLayout.findViewById(ViewIds.stat2);
            TextView t3 = linearLayout.findViewById(ViewIds.stat3);
            TextView t4 = linearLayout.findViewById(ViewIds.stat4);

            Integer stat[] = stats.get(position);
            // Concatenating with an empty string turns each Integer into its text, so a null
            // element shows as "null".
            String text1 = stat[0] + "";
            String text2 = stat[1] + "";
            String text3 = stat[2] + "";
            String text4 = stat[3] + "";

            t1.setText(text1);
            t2.setText(text2);
            t3.setText(text3);
            t4.setText(text4);

            // reduce text size when the shortest screen dimension is small.
            int dim = 9999;
            // dim starts at 9999 so that, with no WindowManager, the size check fails and the text
            // keeps its default size.
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                int width = display.getWidth();
                int height = display.getHeight();

                // dim becomes the shorter screen side, so a 480x800 screen gives 480 and reduces
                // the text, while a 720x1280 screen gives 720 and does not.
                dim = width;
                if (width >= height) {
                    dim = height;
                }
            }

            boolean reduceSize = false;
            if (dim <= 480) {
                reduceSize = true;
            }

            if (reduceSize) {
                t1.setTextSize(15);
                t2.setTextSize(15);
                t3.setTextSize(15);
                t4.setTextSize(15);
            }
        }

        return view;
    }
}
