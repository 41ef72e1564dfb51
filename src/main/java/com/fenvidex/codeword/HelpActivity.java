/*
 * Shows help HTML from the app's assets in a WebView inside a ScrollView, plus a rate button and,
 * in lite builds without a purchase, a buy button. Both buttons open a store URI, limited to the
 * Play Store package except in trial builds. The scroll position survives recreation as a
 * fraction: onSaveInstanceState stores the scroll offset over the scrollable height, and
 * onRestoreInstanceState applies it again after a short delay. windowHeight, set in onResume,
 * feeds both steps.
 */
package com.fenvidex.codeword;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;

import java.io.IOException;

public class HelpActivity extends CodewordBaseActivity implements View.OnClickListener {
    /**
     * Display height in pixels, set in onResume and used as the visible height when turning scroll
     * offsets into fractions.
     */
    private int windowHeight;
    private ScrollView scrollView;
    private WebView webView;
    private Button rateButton;
    private Button moreAppsButton;

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private float getScrollFraction(ScrollView sv) {
        float scroll = sv.getScrollY();
        float contentHeight = (float) webView.getHeight() - windowHeight;

        // Example: scrollY 300 with a 1800 WebView and a 1000 window gives 300 / 800 = 0.375.
        // Float division yields Infinity or NaN, not an exception, when the two heights are equal.
        return scroll / contentHeight;
    }

    @Override
    public void onClick(View view) {
        Intent intent;

        // Rate button pressed.
        if (view == rateButton) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, AppConfig.devPageUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Only non-trial builds are tied to the Play Store app; trial builds let any
                // handler open the URI.
                if (!AppConfig.isTrialBuild()) {
                    intent.setPackage("com.android.vending");
                }
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // NOP
            }
            // Buy (or try out) apps button pressed.
        } else if (view == moreAppsButton) {
            try {
                intent = new Intent(Intent.ACTION_VIEW, AppConfig.fullUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                if (!AppConfig.isTrialBuild()) {
                    intent.setPackage("com.android.vending");
                }
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // NOP
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.help);
        scrollView = findViewById(ViewIds.helpScroll);
        webView = findViewById(ViewIds.helpWeb);

        AssetManager assetManager = getResources().getAssets();

        try {
            // Open the file to see if it exists; if it doesn't,
            // fall back to the general help.html.
            assetManager.open("help_gm.html").close();
            webView.loadUrl("file:///android_asset/" + "help_gm.html");
        } catch (IOException e) {
            webView.loadUrl("file:///android_asset/help.html");
        }

        rateButton = findViewById(ViewIds.rateButton);
        moreAppsButton = findViewById(ViewIds.buyButton);
        rateButton.setOnClickListener(this);
        // The buy button stays only for lite builds with no recorded purchase; otherwise it is
        // hidden and gets no listener.
        if (!AppConfig.isLite() || PackListActivity.hasPurchased(this)) {
            // No buy button
            moreAppsButton.setVisibility(View.GONE);
        } else {
            moreAppsButton.setOnClickListener(this);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Resources res = getResources();// Resources from the context.
        setTitle(res.getText(StringIds.help));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The help item is disabled because this screen already shows help.
        menu.findItem(ViewIds.menuHelp).setEnabled(false);
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        final float scrollFraction = savedState.getFloat("SCROLL_POSITION");
        // onRestoreInstanceState runs before onResume, so windowHeight is not yet set here. The
        // 300 ms delay lets onResume run and gives the WebView time to lay out before its height
        // is read.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {
                float contentHeight = (float) webView.getHeight() - windowHeight;
                contentHeight = contentHeight * scrollFraction;
                // E.g. fraction 0.5, WebView 2000, window 800: 600, as getScrollFraction measured it.
                int scroll = Math.round(contentHeight);
                scrollView.scrollTo(0, scroll);
            }
        }, 300);
    }

    @Override
    protected void onResume() {
        super.onResume();

        applyStatusBarFlags();

        // Refreshed on each resume so the scroll fractions follow the current display height, for
        // example after rotation.
        windowHeight = getWindowManager().getDefaultDisplay().getHeight();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as a fraction, not pixels, so the position carries over when a new layout changes
        // the heights.
        outState.putFloat("SCROLL_POSITION", getScrollFraction(scrollView));
    }

}
