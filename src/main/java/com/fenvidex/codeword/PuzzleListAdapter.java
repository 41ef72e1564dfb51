/*
 * Renders puzzle titles, each with a status icon taken from the puzzle at the same position in the
 * puzzles list. The titles and puzzles lists are parallel. The icon follows playState, and the
 * locked icon replaces it when the puzzle's id is at or above unlockLevel and showLocked is false.
 * Callers may change the public fields, and getView reads puzzles and unlockLevel afresh on each
 * render.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PuzzleListAdapter extends ArrayAdapter<String> {

    public String filterText = "";
    public int selectedIndex = 0;
    public int unlockLevel;
    public ArrayList<Puzzle> puzzles;
    private Boolean showLocked;

    private ArrayList<String> titles;
    private PuzzleListActivity activity;

    //constructor, call on creation
    public PuzzleListAdapter(Context context, int resource, ArrayList<String> titles, ArrayList<Puzzle> puzzles, PuzzleListActivity activity, int unlockLevel, Boolean showLocked) {
        super(context, resource, titles);
        this.titles = titles;
        this.puzzles = puzzles;
        this.activity = activity;
        this.unlockLevel = unlockLevel;
        this.showLocked = showLocked;
    }

    @Override
    public int getCount() {
        // The count comes from the titles list passed to super, so puzzles, when set, needs at
        // least as many entries.
        return super.getCount();
    }

    //called when rendering the list
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        //to reuse views
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(LayoutIds.puzzleRow, null);
        }

        //get the title for this row and set it as the row text
        String label = titles.get(position);

        if (label != null) {
            // The cast assumes the puzzle row layout's root view is a LinearLayout.
            LinearLayout linearLayout = (LinearLayout) view;

            TextView title = linearLayout.findViewById(ViewIds.puzzleTitle);
            title.setText(label);

            // With no puzzles list, only the title is set, and a recycled row keeps its earlier
            // icon.
            if (puzzles != null) {
                ImageView image = linearLayout.findViewById(ViewIds.puzzleIcon);

                // state 4 is solved, state 3 is partially played.
                int state = puzzles.get(position).playState;
                if (state == 4) {
                    image.setImageResource(DrawableIds.iconSolved);
                } else if (state == 3) {
                    image.setImageResource(DrawableIds.iconPartial);
                } else {
                    image.setImageResource(DrawableIds.iconOpen);
                }

                // This check runs after the state icon is set, so the lock replaces it. With
                // unlockLevel 5, ids 5 and above show locked and ids 0 to 4 keep their state
                // icons. A null showLocked throws when unboxed.
                if (puzzles.get(position).id >= unlockLevel) {
                    if (!showLocked) {
                        image.setImageResource(DrawableIds.iconLocked);
                    }
                }
            }
        }

        return view;
    }
}
