/*
 * Wraps an in-app billing helper for the app's main activity and reports every outcome to native
 * code through static JNI callbacks. The constructor registers one shared instance, which the
 * static Native_ entry points forward to. setup() must succeed before restore() or purchase() will
 * run. Setup fills an Inventory with SKU details that later serve product names, descriptions and
 * prices. Restore queries owned items, consumes consumable ones and records the others in a
 * private serialized file, while purchase launches a store flow whose result returns through
 * onPurchaseActivityResult. Three int state fields, for setup, restore and purchase, are shared by
 * all listeners: they decide which callbacks fire and let the single consume listener tell a
 * purchase apart from a restore.
 */
package solvalix.saitou.util;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import solvalix.saitou.mokou.MainActivity;

/**
 * Both the activity and the singleton are static, so constructing a second PurchaseUtils replaces
 * them for every static entry point, while per-instance state such as mIabHelper stays with the
 * old object.
 */
public class PurchaseUtils {
    // ロガーのカテゴリID
    private static final String ANALYTICS_PURCHASE_LOG_CATEGORY_ID = "PURCHASE_LOG_TRACKER";
    // 非消費アイテム保存ファイル名
    private static final String PREFERENCE_PURCHASED_UNCONSUMABLE_PRODUCTS_KEY = "PURCHASED_UNCONSUMABLE_PRODUCTS";
    ////////////// 定数 //////////////
    // 課金セットアップ状態:無し
    private static final int SETUP_STATE_NONE = 0;
    // 課金セットアップ状態:処理中
    private static final int SETUP_STATE_PROCESSING = 1;
    // 課金セットアップ状態:失敗
    private static final int SETUP_STATE_FAILED = 2;
    // 課金セットアップ状態:成功
    private static final int SETUP_STATE_SUCCEEDED = 3;
    // 課金リストア状態:無し
    private static final int RESTORE_STATE_NONE = 0;
    // 課金リストア状態:処理中
    private static final int RESTORE_STATE_PROCESSING = 1;
    // 課金リストア状態:失敗
    private static final int RESTORE_STATE_FAILED = 2;
    // 課金リストア状態:ユーザキャンセル
    private static final int RESTORE_STATE_CANCELLED = 3;
    // 課金リストア状態:完了
    private static final int RESTORE_STATE_COMPLETED = 4;
    // 課金状態:無し
    private static final int PURCHASE_STATE_NONE = 0;
    // 課金状態:処理中
    private static final int PURCHASE_STATE_PROCESSING = 1;
    // 課金状態:失敗
    private static final int PURCHASE_STATE_FAILED = 2;
    // 課金状態:ユーザキャンセル
    private static final int PURCHASE_STATE_CANCELLED = 3;
    // 課金状態:購入成功（消費処理待ち）
    private static final int PURCHASE_STATE_PURCHASED = 4;
    // 課金状態:消費 //購入成功 登録完了
    private static final int PURCHASE_STATE_CONSUMED = 5;
    // リクエストコード
    private static final int REQUEST_CODE_FOR_PURCHASE_INTENT = 10001;

    // 商品の種類
    public static final int PRODUCT_TYPE_CONSUMABLE = 0;
    /**
     * With the map as shown, every product is consumable, so the unconsumable and subscription
     * branches run only if such entries are added to PRODUCT_ID_MAP.
     */
    public static final int PRODUCT_TYPE_UNCONSUMABLE = 1;
    public static final int PRODUCT_TYPE_SUBSCRIPTION = 2;

    // 課金有効化のためのAndroid Developer Consoleで設定されたライセンス公開鍵値
    private static final String LISENCE_KEY = "YOUR_LICENSE_PUBLIC_KEY";

    ////////////// Members //////////////
    // Activity
    private static MainActivity mContext = null;
    // 課金サービスへ接続するためのヘルパークラス
    private IabHelper mIabHelper = null;
    // アイテム別の課金情報
    private Inventory mInventory = null;
    // 課金初期化状態
    private int mSetupState = SETUP_STATE_NONE;
    // リストア状態
    private int mRestoreState = RESTORE_STATE_NONE;
    // リストア回数
    private int mRestoreCount = 0;
    // 課金状態
    private int mPurchaseState = PURCHASE_STATE_NONE;
    // シングルトン
    private static PurchaseUtils instance = null;

    /**
     * Double-brace initialisation, an anonymous HashMap subclass filled in its instance
     * initializer, maps each product id to its type; these keys drive every SKU query and every
     * type check below.
     */
    private static final HashMap<String, Integer> PRODUCT_ID_MAP = new HashMap<String, Integer>() {
        {
            put("product_id_mokou_up_1", PRODUCT_TYPE_CONSUMABLE);
            put("product_id_mokou_up_2", PRODUCT_TYPE_CONSUMABLE);
            put("product_id_mokou_up_3", PRODUCT_TYPE_CONSUMABLE);
        }
    };
    /**
     * Built once at class load from the key set, so its order follows HashMap iteration rather
     * than the order of the put calls.
     */
    private static final List<String> PRODUCT_ID_LIST = new ArrayList<String>(PRODUCT_ID_MAP.keySet());
    //コンストラクタ
    public PurchaseUtils(MainActivity context) {
        // Every Native_ method dereferences instance, so this constructor must run before native
        // code calls any of them.
        PurchaseUtils.mContext = context;
        PurchaseUtils.instance = this;
    }


    ///////////////////////////////////////////////
    // 課金セットアップ
    ///////////////////////////////////////////////
    public boolean setup() {
        // Once past the re-entrancy guard this stays true; the real outcome arrives later through
        // purchaseLoadedCallbackJni.
        boolean result = true;
        ActivityUtils.DebugPrint("PURCHASE================setup start");

        // A second call while setup is running is rejected without touching the helper; a call
        // after success or failure builds a new helper and starts over.
        if (mSetupState == SETUP_STATE_PROCESSING) {
            return false;
        }

        // Set before startSetup so that hasSetupFinished reports false until the listener records
        // success or failure.
        mSetupState = SETUP_STATE_PROCESSING;
        ActivityUtils.DebugPrint("セットアップ開始");

        // 課金ヘルパー利用
        mIabHelper = new IabHelper(mContext, LISENCE_KEY);

        //セットアップ開始
        mIabHelper.startSetup(mSetupFinishedListener);

        return result;
    }

    /**
     * A helper that was disposed and nulled by unsetup before this callback arrives is treated as
     * a failed setup; otherwise SKU details are queried right here and any exception or non-zero
     * response also ends in onSetupFailed.
     */
    private IabHelper.OnIabSetupFinishedListener mSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        public void onIabSetupFinished(IabResult result) {
            if (result.isSuccess() && mIabHelper != null) {
                // セットアップ成功時
                ActivityUtils.DebugPrint("セットアップ完了");

                try {
                    // アイテム詳細の取得
                    mInventory = new Inventory();
                    // Only ids that are not subscriptions are queried, so subscription ids would
                    // have no SkuDetails and the product getters would return "" for them.
                    int response = mIabHelper.querySkuDetails("inapp", mInventory, getInAppProductIdList());

                    // A response of 0 is the helper's OK code; for example, a response of 6 would
                    // take the else branch and report setup as failed.
                    if (response == 0) {
                        // SKU詳細の取得に成功
                        onSetupSucceeded();
                    } else {
                        ActivityUtils.DebugPrint("課金商品情報取得に失敗");
                        // SKU詳細の取得に失敗
                        onSetupFailed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ActivityUtils.DebugPrint("課金商品情報取得に失敗");
                    // SKU詳細の取得に失敗
                    onSetupFailed();
                }
            } else {
                ActivityUtils.DebugPrint("セットアップ失敗: " + result.toString());
                // セットアップ実行に失敗
                onSetupFailed();
            }
        }
    };

    /////////////////////////////////////////////////
    // セットアップ成功時
    /////////////////////////////////////////////////
    private void onSetupSucceeded() {
        // The state is set before the JNI call, so native code that calls hasSetupSucceeded from
        // inside the callback already sees true.
        mSetupState = SETUP_STATE_SUCCEEDED;
        purchaseLoadedCallbackJni(true);    //jniをたたく
    }

    /////////////////////////////////////////////////
    // セットアップ失敗時
    /////////////////////////////////////////////////
    private void onSetupFailed() {
        mSetupState = SETUP_STATE_FAILED;
        purchaseLoadedCallbackJni(false);
    }

    /////////////////////////////////////////////////
    // 課金セットアップ解除
    /////////////////////////////////////////////////
    public void unsetup() {
        ActivityUtils.DebugPrint("PURCHASE================unsetup start");

        // disposeWhenFinished lets a pending async operation end first; nulling the field makes
        // the listeners' mIabHelper null checks send later results to their failure paths.
        if (mIabHelper != null) {
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }

        // purchase and restore refuse to run until setup runs again, but mInventory is kept, so
        // the product getters still return cached details.
        mSetupState = SETUP_STATE_NONE;
    }

    /////////////////////////////////////////////////
    // 課金セットアップ終了
    /////////////////////////////////////////////////
    public boolean hasSetupFinished() {
        ActivityUtils.DebugPrint("PURCHASE================setup state=" + mSetupState);
        // True only for FAILED (2) or SUCCEEDED (3): for example, state 2 gives 2 > 1, which is
        // true, while PROCESSING (1) gives false.
        return (mSetupState > SETUP_STATE_PROCESSING);
    }

    /////////////////////////////////////////////////
    // 課金セットアップ成功
    /////////////////////////////////////////////////
    public boolean hasSetupSucceeded() {
        return (mSetupState == SETUP_STATE_SUCCEEDED);
    }

    ///////////////////////////////////////////////
    // 購入リストア
    ///////////////////////////////////////////////
    public boolean restore() {
        // Stays false, and no callback fires, when a restore is already running or setup has not
        // succeeded.
        boolean result = false;

        if ((mRestoreState != RESTORE_STATE_PROCESSING) && (mSetupState == SETUP_STATE_SUCCEEDED)) {
            result = true;
            mRestoreState = RESTORE_STATE_PROCESSING;
            // The counter tracks outstanding consumes for this restore and must start from zero
            // before the inventory listener counts them.
            mRestoreCount = 0;
            ActivityUtils.DebugPrint("リストア開始");

            // UIスレッド実行
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtils.DebugPrint(Thread.currentThread().getName());
                    try {
                        // 課金商品情報の取得
                        // ※課金消費等の処理はリスナー内で行う
                        mIabHelper.queryInventoryAsync(
                                true,
                                getInAppProductIdList(),
                                getSubscriptionProductIdList(),
                                mGotInventoryListener
                        );
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // 失敗時: リストア失敗
                        onRestoreFailed();
                    }
                }
            });
        }

        return result;
    }

    /**
     * Owned consumables are counted in a first pass so the counter holds the full total before any
     * consume result decrements it. For example, with two owned consumables the count is 2, each
     * successful consume lowers it, and the second one reaching 0 triggers onRestoreCompleted.
     * Non-consumable ids are written to the saved set instead.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(
                IabResult result,
                Inventory inventory
        ) {
            // サーバーからの商品情報取得成功
            if (!result.isFailure() && mIabHelper != null) {
                List<String> productIds = inventory.getAllOwnedSkus();

                // リストア回数設定
                for (String productId : productIds) {
                    // Counting in a separate pass matters: if each item were counted just before
                    // its consume, an early consume result could drive the count to 0 while items
                    // remained.
                    if (isProductTypeConsumable(productId)) {
                        onRestoreStarted(productId);
                    }
                }

                // リストア処理
                for (String productId : productIds) {
                    Purchase purchase = inventory.getPurchase(productId);

                    if (isProductTypeConsumable(productId)) {
                        // 消費アイテムの場合は消費処理を行う
                        try {
                            // Each owned consumable is consumed again so its result reaches native
                            // code through onRestoreSucceeded via mConsumeFinishedListener.
                            mIabHelper.consumeAsync(
                                    inventory.getPurchase(productId),
                                    mConsumeFinishedListener
                            );
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // 失敗時: リストア失敗とし終了
                            onRestoreFailed();
                            // Remaining ids are skipped; consumes that were already launched still
                            // report back, but with the restore state now FAILED they reach the
                            // consume listener's final logging branch.
                            return;
                        }
                        ActivityUtils.DebugPrint("リストア処理: " + productId + ", orderId=" + purchase.getOrderId());

                        // ロガーにログ送信
                        String orderId = purchase.getOrderId();
                        String userId = MainActivity.GetUserId();
                        // Logged once for each consumable whose consume was launched during
                        // restore, tagged with the store order id and the app's user id.
                        AnalyticsUtils.Native_Analytics(ANALYTICS_PURCHASE_LOG_CATEGORY_ID, "restoring", orderId, userId);
                    } else {
                        // 消費アイテム以外の場合は登録処理を行う
                        addUnconsumableProduct(productId);
                    }
                }

                ActivityUtils.DebugPrint("リストア処理終了");
            }
            // サーバーからの商品情報取得失敗
            else {
                // Also reached when the helper was disposed during the query, since the condition
                // above requires mIabHelper to be non-null.
                ActivityUtils.DebugErrorPrint("リストア失敗: " + result.toString());
                // 失敗時: リストア失敗
                onRestoreFailed();
            }
        }
    };

    // 課金リストア開始
    private void onRestoreStarted(String productId) {
        // One increment for each consumable found in the inventory's first pass.
        mRestoreCount++;
        ActivityUtils.DebugPrint("onRestoreStarted: " + mRestoreCount);
    }

    // 課金リストア成功
    private void onRestoreSucceeded(String productId) {
        // Native code gets one success callback per restored product, before the decrement; only
        // the consume that brings the count to 0 completes the restore.
        restoreSuccessCallbackJni(productId);
        mRestoreCount--;
        ActivityUtils.DebugPrint("onRestoreSucceeded: " + mRestoreCount);
        if (mRestoreCount == 0) {
            onRestoreCompleted();
        }
    }

    // 課金リストア失敗
    private void onRestoreFailed() {
        // Failure sends the failure callback and then the closed callback, the same pairing as the
        // completed path, so native code always receives one closed callback.
        mRestoreState = RESTORE_STATE_FAILED;
        restoreFailureCallbackJni();
        restoreClosedCallbackJni();
    }

    // 課金リストア完了
    private void onRestoreCompleted() {
        // COMPLETED is the only state in which checkAlreadyPurchasedItem consults the saved set.
        mRestoreState = RESTORE_STATE_COMPLETED;
        restoreCompletedCallbackJni();
        restoreClosedCallbackJni();
    }


    ///////////////////////////////////////////////
    // 課金
    ///////////////////////////////////////////////
    public boolean purchase(String productId) {
        boolean result = false;

        // A new purchase is refused while one is PROCESSING or PURCHASED (waiting for its consume)
        // or while setup has not succeeded; NONE, FAILED, CANCELLED and CONSUMED all allow one.
        if ((mPurchaseState != PURCHASE_STATE_PROCESSING) && (mPurchaseState != PURCHASE_STATE_PURCHASED) && (mSetupState == SETUP_STATE_SUCCEEDED)) {
            result = true;
            mPurchaseState = PURCHASE_STATE_PROCESSING;
            ActivityUtils.DebugPrint("購入処理を開始");

            try {
                // 購入処理を開始
                mIabHelper.launchPurchaseFlow(
                        mContext,                            // アクティビティ
                        productId,                            // 商品ID
                        isProductTypeInApp(productId) ? "inapp" : "subs",    // アイテムタイプ
                        null,                                // サポートしないのでnull
                        REQUEST_CODE_FOR_PURCHASE_INTENT,    // リクエストコード
                        mPurchaseFinishedListener,            // 購入完了リスナー
                        null                                //デベロッパのペイロードが不要なのでnull
                );
            } catch (IabHelper.IabAsyncInProgressException e) {
                // 失敗時: 購入失敗
                onPurchaseFailed();
                // Returns false even though the failure and closed callbacks have already been
                // sent to native code.
                return false;
            }
        }

        return result;
    }

    /**
     * Must be called from the activity's onActivityResult so the helper can match the purchase
     * request code; it returns whether the helper handled the result, or false when there is no
     * helper.
     */
    public boolean onPurchaseActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        if (mIabHelper != null) {
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * The result splits three ways: user cancel, failure (including a disposed helper), or
     * success, which either waits for a consume or reports success at once.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(
                IabResult result,
                Purchase purchase
        ) {
            ActivityUtils.DebugPrint("onIabPurchaseFinished result:" + result + ", purchase: " + purchase);
            // -1005: ユーザーによるキャンセル
            if (result.getResponse() == -1005) {
                // 購入キャンセル
                ActivityUtils.DebugErrorPrint("購入キャンセル: " + result.toString());
                // Checked before isFailure because a cancel response is not the success code and
                // would otherwise be reported as a plain failure.
                onPurchaseCancelled();
            } else if (result.isFailure() || mIabHelper == null) {
                // 失敗時：購入失敗
                ActivityUtils.DebugErrorPrint("購入処理失敗: " + result.toString());
                // Also taken when unsetup disposed the helper while the purchase UI was open.
                onPurchaseFailed();
            } else {
                // 成功時：購入成功
                final String productId = purchase.getSku();
                ActivityUtils.DebugPrint("購入処理成功: " + productId + ", orderId=" + purchase.getOrderId());
                // ロガーにログ送信
                String orderId = purchase.getOrderId();
                String userId = MainActivity.GetUserId();
                // The finished purchase is logged before any consume, so a purchase that later
                // fails to consume still has this log entry.
                AnalyticsUtils.Native_Analytics(ANALYTICS_PURCHASE_LOG_CATEGORY_ID, "purchase_finished", orderId, userId);

                // 消費型の場合
                if (isProductTypeConsumable(productId)) {

                    // 購入成功
                    onPurchasePurchased(productId);
                    // 消費処理
                    try {
                        // PURCHASED was set just before this call, which is what makes the shared
                        // consume listener route the result to onPurchaseConsumed rather than to
                        // restore.
                        mIabHelper.consumeAsync(
                                purchase,
                                mConsumeFinishedListener
                        );
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // 失敗時：購入失敗
                        onPurchaseFailed();
                        // Returning here skips the success debug logs below.
                        return;
                    }
                } else {
                    // 非消費型の場合
                    onPurchaseConsumed(productId);
                }
                ActivityUtils.DebugPrint("あなたの商品：" + productId + "を購入しました。");
                ActivityUtils.DebugPrint("INAPP_PURCHASE_DATAのJSONは：" + purchase.getOriginalJson());
            }
        }
    };

    /**
     * Both purchase and restore share this listener, and it routes by state: purchase PURCHASED is
     * checked first, then restore PROCESSING. For example, during a restore after an earlier
     * purchase ended in CONSUMED, the purchase test fails and the restore branch runs.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(
                Purchase purchase,
                IabResult result
        ) {
            ActivityUtils.DebugPrint("Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (result.isFailure() || mIabHelper == null) {
                // 失敗時：IAB消費失敗
                ActivityUtils.DebugErrorPrint("消費処理失敗:" + result.toString());
                // Only the flow the state points to gets its failure callbacks; the other flow is
                // left untouched.
                if (mPurchaseState == PURCHASE_STATE_PURCHASED) {
                    // 購入処理中状態の場合
                    onPurchaseFailed();
                } else if (mRestoreState == RESTORE_STATE_PROCESSING) {
                    // リストア処理中状態の場合
                    onRestoreFailed();
                } else {
                    // Reached when neither flow is waiting, such as a consume that finishes after
                    // its restore already failed or was cancelled on resume.
                    ActivityUtils.DebugErrorPrint("OnConsumeFinishedListener failure error: 購入処理中状態でもリストア処理中状態でもない, purchase=" + mPurchaseState + ", restore=" + mRestoreState);
                }
            } else {
                // 成功時：IABアイテム消費
                final String productId = purchase.getSku();
                // The same routing order as the failure path: a purchase waiting for its consume
                // takes priority over a running restore.
                if (mPurchaseState == PURCHASE_STATE_PURCHASED) {
                    // 購入処理中状態の場合
                    onPurchaseConsumed(productId);
                } else if (mRestoreState == RESTORE_STATE_PROCESSING) {
                    // リストア処理中状態の場合
                    onRestoreSucceeded(productId);
                } else {
                    ActivityUtils.DebugErrorPrint("OnConsumeFinishedListener success error: 購入処理中状態でもリストア処理中状態でもない, purchase=" + mPurchaseState + ", restore=" + mRestoreState);
                }

                // ロガーにログ送信
                String orderId = purchase.getOrderId();
                String userId = MainActivity.GetUserId();
                // Logged for every successful consume, whichever branch above handled it.
                AnalyticsUtils.Native_Analytics(ANALYTICS_PURCHASE_LOG_CATEGORY_ID, "consume_finished", orderId, userId);
            }
        }
    };


    ///////////////////////////////////////////////
    // 購入状態処理
    ///////////////////////////////////////////////

    // 課金購入成功
    private void onPurchasePurchased(String productId) {
        // Only records that a consume is pending; success is not reported to native code until
        // onPurchaseConsumed.
        mPurchaseState = PURCHASE_STATE_PURCHASED;
    }

    // 課金購入失敗
    private void onPurchaseFailed() {
        // Native code always receives an empty message on failure, followed by the closed
        // callback.
        mPurchaseState = PURCHASE_STATE_FAILED;
        purchaseFailureCallbackJni("");
        purchaseClosedCallbackJni();
    }

    // 課金購入キャンセル
    private void onPurchaseCancelled() {
        mPurchaseState = PURCHASE_STATE_CANCELLED;
        purchaseCancelCallbackJni("");
        purchaseClosedCallbackJni();
    }

    // 課金購入消費完了
    private void onPurchaseConsumed(String productId) {
        // Non-consumable purchases arrive here directly from the purchase listener without a
        // consume.
        mPurchaseState = PURCHASE_STATE_CONSUMED;
        purchaseSuccessCallbackJni(productId);
        purchaseClosedCallbackJni();
    }

    // 課金購入済み商品（非消費アイテム/サブスクリプションアイテム）保存のためのファイル読み書き
    private void saveUnconsumableProducts(Set<String> products) {
        // The whole set is rewritten through Java serialization into a file in the app-private
        // "data" directory; an IOException is ignored, so a failed write leaves whatever file
        // existed before.
        ObjectOutputStream os;
        try {
            File cacheDir = mContext.getDir("data", Context.MODE_PRIVATE);
            File cacheFile = new File(cacheDir, PREFERENCE_PURCHASED_UNCONSUMABLE_PRODUCTS_KEY);
            os = new ObjectOutputStream(new FileOutputStream(cacheFile));

            os.writeObject(products);
            os.flush();
            os.close();
        } catch (IOException e) {
            // ファイル保存失敗時は何もしない
        }
    }

    /**
     * Returns null when the file is missing or unreadable or when any exception occurs, and
     * callers treat null as an empty set.
     */
    private Set<String> loadUnconsumableProducts() {
        Set<String> products = null;
        try {
            File cacheDir = mContext.getDir("data", Context.MODE_PRIVATE);
            File cacheFile = new File(cacheDir, PREFERENCE_PURCHASED_UNCONSUMABLE_PRODUCTS_KEY);
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(cacheFile));

            Object object = ois.readObject();

            ois.close();

            // An unchecked cast: only saveUnconsumableProducts writes this file, and it always
            // stores a Set<String>.
            products = (Set<String>) object;
        } catch (Exception e) {
        }
        return products;
    }

    /**
     * A read-modify-write of the whole set; adding an id that is already present leaves the set
     * unchanged, and the method always returns true.
     */
    private boolean addUnconsumableProduct(String productId) {
        Set<String> products = loadUnconsumableProducts();

        if (products == null) {
            products = new HashSet<String>();
        }

        products.add(productId);

        saveUnconsumableProducts(products);

        return true;
    }

    ///////////////////////////////////////////////
    // 指定アイテムが購入済みか否か判断
    ///////////////////////////////////////////////
    public boolean checkAlreadyPurchasedItem(String productId) {
        // Returns false until a restore has completed in this process, even if the saved file
        // already lists the product.
        boolean hasRestored = (mRestoreState == RESTORE_STATE_COMPLETED);
        if (!hasRestored) {
            return false;
        }

        // 保存ファイルが無い場合は未購入
        Set<String> products = loadUnconsumableProducts();
        // A missing or unreadable file counts as not purchased.
        return (products != null) && products.contains(productId);
    }

    ///////////////////////////////////////////////
    // 商品名を取得
    ///////////////////////////////////////////////
    public String getProductName(String productId) {
        // Returns "" when setup has not filled the inventory or the id has no details.
        String result = "";

        if (mInventory != null) {
            SkuDetails skuDetails = mInventory.getSkuDetails(productId);
            if (skuDetails != null) {
                result = skuDetails.getTitle();
                // 末尾の括弧付き接尾辞を取り除く
                if (result.lastIndexOf(")") > 0) {
                    int indexAtStartSuffix = result.lastIndexOf(" (");
                    if (indexAtStartSuffix > 0) {
                        return result.substring(0, indexAtStartSuffix);
                    }
                }
                // The same rule for full-width parentheses, which still need a half-width space
                // before the opening one.
                if (result.lastIndexOf("）") > 0) {
                    int indexAtStartSuffix = result.lastIndexOf(" （");
                    if (indexAtStartSuffix > 0) {
                        return result.substring(0, indexAtStartSuffix);
                    }
                }
            }
        }

        return result;
    }

    ///////////////////////////////////////////////
    // 商品説明文を取得
    ///////////////////////////////////////////////
    public String getProductDescription(String productId) {
        String result = "";

        if (mInventory != null) {
            SkuDetails skuDetails = mInventory.getSkuDetails(productId);
            if (skuDetails != null) {
                // Returns "" when the inventory is missing or has no details for this id.
                result = skuDetails.getDescription();
            }
        }

        return result;
    }

    ///////////////////////////////////////////////
    // 商品の値段を取得
    ///////////////////////////////////////////////
    public String getProductPrice(String productId) {
        String result = "";

        if (mInventory != null) {
            SkuDetails skuDetails = mInventory.getSkuDetails(productId);
            if (skuDetails != null) {
                // The price string comes from the store's SKU details exactly as stored, unparsed;
                // the result is "" when unavailable.
                result = skuDetails.getPrice();
            }
        }

        return result;
    }

    ///////////////////////////////////////////////
    // 商品の種類を取得
    ///////////////////////////////////////////////
    public int getProductType(String productId) {
        // The id must be a key of PRODUCT_ID_MAP, because the looked-up Integer is unboxed to int.
        return PRODUCT_ID_MAP.get(productId);
    }

    public boolean isProductTypeConsumable(String productId) {
        // Comparing the Integer with an int constant unboxes it, so this compares values rather
        // than object identity; the id must be in the map.
        return (PRODUCT_ID_MAP.get(productId) == PRODUCT_TYPE_CONSUMABLE);
    }

    public boolean isProductTypeUnconsumable(String productId) {
        return (PRODUCT_ID_MAP.get(productId) == PRODUCT_TYPE_UNCONSUMABLE);
    }

    public boolean isProductTypeSubscription(String productId) {
        return (PRODUCT_ID_MAP.get(productId) == PRODUCT_TYPE_SUBSCRIPTION);
    }

    public boolean isProductTypeInApp(String productId) {
        // Any type other than subscription counts as in-app; this decides the "inapp" versus
        // "subs" type in purchase.
        return isProductTypeConsumable(productId) || isProductTypeUnconsumable(productId);
    }

    public List<String> getProductIdList() {
        // The same list object is returned on every call, so any change a caller makes to it is
        // seen by all later callers.
        return PRODUCT_ID_LIST;
    }

    public List<String> getInAppProductIdList() {
        // A new list is built on each call, holding every id whose type is not subscription, in
        // HashMap iteration order.
        ArrayList<String> list = new ArrayList<String>();
        for (String key : PRODUCT_ID_MAP.keySet()) {
            if (PRODUCT_ID_MAP.get(key) != PRODUCT_TYPE_SUBSCRIPTION) {
                list.add(key);
            }
        }
        return list;
    }

    public List<String> getSubscriptionProductIdList() {
        ArrayList<String> list = new ArrayList<String>();
        for (String key : PRODUCT_ID_MAP.keySet()) {
            // With the map as shown this list is empty, but it is still passed to the inventory
            // query during restore.
            if (PRODUCT_ID_MAP.get(key) == PRODUCT_TYPE_SUBSCRIPTION) {
                list.add(key);
            }
        }

        return list;
    }

    ///////////////////////////////////////////////
    // 呼び出しアクティビティ: OnResume
    ///////////////////////////////////////////////
    public void onResume() {
        // Android delivers onActivityResult before onResume, so a purchase still PROCESSING here
        // got no result, for example when the store UI was dismissed; native code then gets only
        // the closed callback, with no cancel callback.
        if (mPurchaseState == PURCHASE_STATE_PROCESSING) {
            // 購入処理中状態で、失敗時コール呼べなかった場合は解除
            purchaseClosedCallbackJni();
            mPurchaseState = PURCHASE_STATE_CANCELLED;
        }
        // A restore whose query is still running is also closed here; its later consume results
        // will then find CANCELLED and reach the consume listener's final logging branch.
        if (mRestoreState == RESTORE_STATE_PROCESSING) {
            // リストア処理中状態で、失敗時コール呼べなかった場合は解除
            restoreClosedCallbackJni();
            mRestoreState = RESTORE_STATE_CANCELLED;
        }
    }

    ///////////////////////////////////////////////
    // 呼び出しアクティビティ: OnPause
    ///////////////////////////////////////////////
    public void onPause() {
    }

    ///////////////////////////////////////////////
    // 呼び出しアクティビティ: OnDestroy
    ///////////////////////////////////////////////
    public void onDestroy() {
    }

    ////////////////////////////////////////////////////////////////////
    // ネイティブ側から呼ばれるエントリポイント
    ////////////////////////////////////////////////////////////////////
    public static void Native_PurchaseUnRegister() {
        // Each static entry point below forwards to the instance registered by the constructor and
        // adds no state of its own.
        instance.unsetup();
    }
    public static boolean Native_PurchaseRegister() {
        // Returns the same value as Native_PurchaseInitHasSucceeded; neither one starts setup.
        return instance.hasSetupSucceeded();
    }
    public static boolean Native_PurchaseRequestHasFinished() {
        // True after setup has ended in either success or failure.
        return instance.hasSetupFinished();
    }
    public static boolean Native_PurchaseInitHasSucceeded() {
        return instance.hasSetupSucceeded();
    }
    public static boolean Native_Restore() {
        // Returns whether a restore was started; the outcome arrives through the restore
        // callbacks.
        return instance.restore();
    }
    public static boolean Native_PurchaseItem(String productId) {
        // Returns whether the purchase flow was launched; false also covers the case where
        // launching threw after the failure callbacks had already been sent.
        return instance.purchase(productId);
    }
    public static String Native_GetProductName(String productId) {
        return instance.getProductName(productId);
    }
    public static String Native_GetProductDescription(String productId) {
        return instance.getProductDescription(productId);
    }
    public static String Native_GetProductPrice(String productId) {
        return instance.getProductPrice(productId);
    }
    public static boolean CheckAlreadyPurchasedItem(String productId) {
        // Reads the saved set, and only after a restore has completed in this process.
        return instance.checkAlreadyPurchasedItem(productId);
    }


    ////////////////////////////////////////////////////////////////////
    // 購入に失敗した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void purchaseFailureCallbackJni(String message);

    ////////////////////////////////////////////////////////////////////
    // 購入をキャンセルした場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void purchaseCancelCallbackJni(String message);

    ////////////////////////////////////////////////////////////////////
    // 購入を成功した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void purchaseSuccessCallbackJni(String productId);

    ////////////////////////////////////////////////////////////////////
    // 購入動作が終了（成功、失敗に関わらず）した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void purchaseClosedCallbackJni();

    ////////////////////////////////////////////////////////////////////
    // リストアが成功しているプロダクト毎のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void restoreSuccessCallbackJni(String productId);

    ////////////////////////////////////////////////////////////////////
    // リストアが失敗した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void restoreFailureCallbackJni();

    ////////////////////////////////////////////////////////////////////
    // リストアが終了した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void restoreCompletedCallbackJni();

    ////////////////////////////////////////////////////////////////////
    // リストア動作が終了（成功、失敗に関わらず）した場合のコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void restoreClosedCallbackJni();

    ////////////////////////////////////////////////////////////////////
    // ユーザーが買い物できるようになったタイミングで呼ばれるコールバック
    ////////////////////////////////////////////////////////////////////
    public static native void purchaseLoadedCallbackJni(boolean success);
}
