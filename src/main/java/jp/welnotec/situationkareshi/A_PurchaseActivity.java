/*
 * Gives store screens their shared purchase logic. A subclass calls create_purchase with character
 * codes, which maps each paid addon to its character from the database and connects to Google Play
 * Billing. Once connected, it flags the addons already owned, then fetches store prices, saves
 * them, and calls refresh. on_app_purchase starts a purchase from the fetched details, and
 * onPurchasesUpdated records the result. Values for each character are written by switching A_Data
 * to the owning character and back, so the character in use is the same afterwards.
 */
package jp.welnotec.situationkareshi;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The shop's base: connects to the store for the paid (type 0) addons of the given characters,
 * keeps their prices and owned flags in each character's data, and buys them.
 */
public class A_PurchaseActivity extends Activity implements PurchasesUpdatedListener {

    private BillingClient billingClient;
    /** Addon code to the character code it belongs to. */
    private final HashMap<String, String> addon_chara = new HashMap<String, String>();
    /**
     * Filled only by the details query; until that answers, on_app_purchase does nothing.
     */
    private final HashMap<String, SkuDetails> sku_details = new HashMap<String, SkuDetails>();

    public void create_purchase(ArrayList<String> codes) {
        A_DB.check_db(this);
        SQLiteDatabase db = A_DB.mDbHelper.getReadableDatabase();
        for (String code : codes) {
            // The ? is the character code, matched against addon_type. An addon found under two
            // codes keeps the last one.
            Cursor c = db.rawQuery("select addon_code from addon where addon_type = ? and purchase_type = 0;", new String[]{code});
            while (c.moveToNext()) {
                addon_chara.put(c.getString(0), code);
            }
            c.close();
        }
        db.close();

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // After a failed setup there are no prices or details, so nothing can be bought
                // here; onBillingServiceDisconnected does not reconnect.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                // Owned purchases of these addons are flagged again on every connection. The state
                // check skips pending ones.
                for (Purchase purchase : billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList()) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && addon_chara.containsKey(purchase.getSku())) {
                        save_flag(purchase.getSku(), addon_chara.get(purchase.getSku()));
                    }
                }
                SkuDetailsParams params = SkuDetailsParams.newBuilder()
                        .setSkusList(new ArrayList<String>(addon_chara.keySet())).setType(BillingClient.SkuType.INAPP).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || list == null) {
                            return;
                        }
                        // Saving each price switches the data to that addon's character, so the
                        // character in use is read first and restored after the loop.
                        String current = A_Data.get_code(A_PurchaseActivity.this);
                        for (SkuDetails details : list) {
                            sku_details.put(details.getSku(), details);
                            A_Data.init_data(A_PurchaseActivity.this, addon_chara.get(details.getSku()));
                            // Stored as the store's formatted price text, under one key per addon.
                            A_Data.saveStringData(A_PurchaseActivity.this, "addon_price_" + details.getSku(), details.getPrice());
                        }
                        A_Data.init_data(A_PurchaseActivity.this, current);
                        // Called once, after all prices are saved.
                        refresh();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public void on_app_purchase(String code) {
        SkuDetails details = sku_details.get(code);
        if (details != null) {
            // The outcome of the purchase flow arrives in onPurchasesUpdated.
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details).build());
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Cancels, errors and a null list record nothing.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only completed purchases are flagged; pending ones are not.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                purchased(purchase.getSku(), addon_chara.get(purchase.getSku()));
            }
        }
    }

    /**
     * Marks the addon bought in the data of the character it belongs to, then refreshes.
     */
    public void purchased(String code, String situation_code) {
        save_flag(code, situation_code);
        refresh();
    }

    private void save_flag(String code, String situation_code) {
        String current = A_Data.get_code(this);
        A_Data.init_data(this, situation_code);
        A_Data.saveBooleanData(this, "addon_purchase_" + code, true);
        A_Data.init_data(this, current);
    }

    /**
     * Does nothing here; a subclass overrides it to redraw after prices or ownership change.
     */
    public void refresh() {
    }

    @Override
    protected void onDestroy() {
        // Null when create_purchase was never called.
        if (billingClient != null) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
