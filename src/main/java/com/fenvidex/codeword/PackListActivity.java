/*
 * Rebuilds the pack list from PuzzleRepository on each resume, fills the promo list from the
 * promos.json asset once per creation, and runs the billing connection that sets the purchase
 * flag. refreshPackList refills names and stats, which the adapter shares, so a redraw needs only
 * notifyDataSetChanged. Billing is asynchronous: once set up it loads product details into
 * skuDetails and passes owned purchases to onPurchasesUpdated, which acknowledges them and records
 * them where hasPurchased reads.
 */
package com.fenvidex.codeword;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenvidex.codeword.data.Promo;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The game's main screen: one row per pack with its progress counts, and the promo rows below.
 * It also connects to the billing service and records a purchase of purchaseId.
 */
public class PackListActivity extends CodewordBaseActivity implements AdapterView.OnItemClickListener,
        PurchasesUpdatedListener {
    private static final String logTag = PackListActivity.class.getSimpleName();

    /**
     * Static, so the puzzle list and its purchase dialog read the products loaded here.
     */
    public static ArrayList<ProductDetails> skuDetails = new ArrayList<ProductDetails>();
    /**
     * Set in onCreate from FirebaseAnalytics.getInstance; stays null until a PackListActivity has
     * been created.
     */
    public static FirebaseAnalytics analytics;

    /**
     * Name of the preferences file that holds the purchase flag; the key inside it is purchaseId.
     */
    private static final String purchasePrefs = "purchases";

    /**
     * Parallel to stats: index i holds the title of pack i, which is also that pack's row position
     * in onItemClick.
     */
    private final ArrayList<String> names = new ArrayList<String>();
    private final ArrayList<Integer[]> stats = new ArrayList<Integer[]>();
    private PackStatsAdapter packAdapter;

    /**
     * True once a purchase of purchaseId has been acknowledged on this device.
     */
    public static boolean hasPurchased(Context context) {
        // Reads only the local flag that recordPurchase writes, and gives false when no purchase
        // was ever recorded.
        return context.getSharedPreferences(purchasePrefs, Context.MODE_PRIVATE).getBoolean(purchaseId, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.checkLite(getApplicationInfo());
        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(LayoutIds.packList);

        // The adapter receives the names and stats lists themselves, still empty here;
        // refreshPackList later refills those same lists.
        packAdapter = new PackStatsAdapter(this, LayoutIds.packRow, names, stats, this);
        ListView packList = findViewById(ViewIds.packList);
        packList.setAdapter(packAdapter);
        packList.setOnItemClickListener(this);

        ListView promoList = findViewById(ViewIds.promoList);
        // An unreadable or malformed asset gives an empty or partial list rather than an
        // exception.
        promoList.setAdapter(new PromoAdapter(this, LayoutIds.promoRow, readPromos()));

        // Billing starts last and completes later on its own callbacks, so the screen appears
        // before products or purchases are known.
        startBilling();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences load before whatsNewShown is tested, and the list is rebuilt on each resume
        // so that counts changed on other screens appear when the player returns.
        loadPreferences();
        applyStatusBarFlags();
        refreshPackList();
        if (!whatsNewShown) {
            MessageDialogFragment.newInstance(1, getString(StringIds.whatsNewTitle), getString(StringIds.whatsNewMessage))
                    .show(getFragmentManager(), "whatsNew");
            whatsNewShown = true;
            savePreferences();
        }
    }

    /**
     * Backup and Restore are offered here only: a restore refreshes the pack list when it ends.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(MenuResIds.menuBackup, menu);
        return true;
    }

    /**
     * Recomputes the name and the counts of every pack and redraws the list.
     */
    public void refreshPackList() {
        // Hidden puzzles are left out only in a lite build with no recorded purchase: lite and
        // unpurchased gives !(true && true), which is false; a full build, or a purchased lite
        // build, gives true.
        boolean includeHidden = !(AppConfig.isLite() && !hasPurchased(this));
        names.clear();
        stats.clear();
        for (int pack = 0; pack < AppConfig.packCount; pack++) {
            PuzzleRepository.loadLevel(this, pack);
            // A pack title is the pack string, a space and a one-based number, so pack 0 becomes
            // that string followed by " 1".
            names.add(getString(StringIds.titleFormat) + " " + (pack + 1));
            stats.add(PuzzleRepository.getProgressCounts(includeHidden, pack));
        }
        packAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PuzzleListActivity.class);
        intent.putExtra("packId", position);
        intent.putExtra("pack", names.get(position));
        intent.putExtra("puzzleId", -1);
        startActivity(intent);
    }

    private ArrayList<Promo> readPromos() {
        ArrayList<Promo> promos = new ArrayList<Promo>();
        try (InputStream in = getAssets().open("promos.json")) {
            // The whole asset is read into memory and decoded as UTF-8; its top level must be a
            // JSON array.
            JSONArray array = new JSONArray(new String(readAll(in), StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Promo promo = new Promo();
                // title, image and target are required: a missing one throws JSONException, the
                // loop stops, and the promos parsed before that entry are still returned.
                promo.title = json.getString("title");
                promo.image = json.getString("image");
                promo.target = json.getString("target");
                // Colours are optional and stay null when absent.
                promo.colour1 = json.optString("colour1", null);
                promo.colour2 = json.optString("colour2", null);
                promo.colour3 = json.optString("colour3", null);
                promo.promote = json.optBoolean("promote");
                promos.add(promo);
            }
        } catch (IOException | JSONException e) {
            Log.e(logTag, "promos.json unreadable", e);
        }
        return promos;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream and may fill less than the buffer, so only the first n
        // bytes of each read are copied.
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private void startBilling() {
        // This activity is the listener, so results of purchase flows arrive at
        // onPurchasesUpdated; pending purchases are enabled for one-time products.
        billingClient = BillingClient.newBuilder(getApplicationContext()).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On a failed setup nothing is retried, and skuDetails keeps whatever it held
                // before.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.i(logTag, "billing unavailable: " + result.getResponseCode() + " " + result.getDebugMessage());
                    return;
                }
                queryProducts();
                // Purchases the account already owns also pass through onPurchasesUpdated, so a
                // purchase is recorded again each time this screen is created and the connection
                // works.
                billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP).build(),
                        (queryResult, purchases) -> onPurchasesUpdated(queryResult, purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted; billing resumes only when startBilling runs again in
                // a later onCreate.
                Log.i(logTag, "billing disconnected");
            }
        });
    }

    private void queryProducts() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(purchaseId).setProductType(BillingClient.ProductType.INAPP).build()))
                .build();
        billingClient.queryProductDetailsAsync(params, (result, details) -> {
            // skuDetails is replaced only on success, so a failed query keeps the previous
            // products.
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                skuDetails.clear();
                skuDetails.addAll(details);
            }
        });
    }

    /**
     * Acknowledges and records each purchased purchase of purchaseId.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A non-OK result, which includes a cancelled purchase flow, or a null list returns here
        // with nothing recorded.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !purchase.getProducts().contains(purchaseId)) {
                continue;
            }
            // An unacknowledged purchase is recorded only after its acknowledgement succeeds; if
            // that fails, it stays unrecorded until a later purchases query returns it again.
            if (!purchase.isAcknowledged()) {
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> {
                    if (ackResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        recordPurchase();
                    }
                });
            } else {
                recordPurchase();
            }
        }
    }

    private void recordPurchase() {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // hasPurchased sees true right afterwards.
        SharedPreferences.Editor editor = getSharedPreferences(purchasePrefs, Context.MODE_PRIVATE).edit();
        editor.putBoolean(purchaseId, true);
        editor.apply();
    }
}
