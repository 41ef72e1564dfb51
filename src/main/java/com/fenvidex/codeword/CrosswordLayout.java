package com.fenvidex.codeword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root view of the puzzle screen; it keeps the activity that shows it.
 */
public class CrosswordLayout extends LinearLayout {

    private CodewordActivity codewordActivity;

    public CrosswordLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCodewordActivity(CodewordActivity codewordActivity) {
        this.codewordActivity = codewordActivity;
    }
}
