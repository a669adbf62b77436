/*
 * Stand-in for Google Play billing's IabHelper, which is not rebuilt here: a store kept in memory
 * that answers unpaid. Its catalogue and owned purchases are empty, and it does not pay, unless a
 * test's own call sets them; no start or setting does. Calls finish before they return.
 */
package solvalix.saitou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    private static final String ACTION_PURCHASE_SCREEN = "solvalix.saitou.util.PURCHASE_SCREEN";

    // The store: products it sells, purchases owned until consumed, and whether a purchase pays.
    static final Map<String, SkuDetails> catalogue = new HashMap<String, SkuDetails>();
    static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    static boolean paying = false;
    private static int orderCount = 0;

    // The purchase whose screen is open: the one async operation that outlasts its call.
    private String mPurchaseSku = null;
    private int mPurchaseRequestCode = 0;
    private OnIabPurchaseFinishedListener mPurchaseListener = null;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public int querySkuDetails(String itemType, Inventory inventory, List<String> skus) {
        for (String sku : skus) {
            if (catalogue.containsKey(sku)) {
                inventory.skuDetails.put(sku, catalogue.get(sku));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> itemSkus, List<String> subsSkus,
                                    QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        checkNoPurchaseInProgress();
        Inventory inventory = new Inventory();
        inventory.purchases.putAll(owned);
        if (querySkuDetails) {
            querySkuDetails("inapp", inventory, itemSkus);
            querySkuDetails("subs", inventory, subsSkus);
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    /**
     * Opens the store's purchase screen; its result comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        checkNoPurchaseInProgress();
        mPurchaseSku = sku;
        mPurchaseRequestCode = requestCode;
        mPurchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE_SCREEN).putExtra("sku", sku), requestCode);
    }

    /**
     * Ends the open purchase: cancelled unless the store pays, when the product becomes owned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (!paying) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
            return true;
        }
        Purchase purchase = new Purchase(mPurchaseSku, "ORDER." + (++orderCount));
        owned.put(mPurchaseSku, purchase);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        checkNoPurchaseInProgress();
        if (owned.remove(purchase.getSku()) != null) {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        } else {
            listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.getSku()));
        }
    }

    /**
     * Holds no connection, so there is nothing to release.
     */
    public void disposeWhenFinished() {
    }

    private void checkNoPurchaseInProgress() throws IabAsyncInProgressException {
        if (mPurchaseListener != null) {
            throw new IabAsyncInProgressException("A purchase of " + mPurchaseSku + " is in progress.");
        }
    }
}
