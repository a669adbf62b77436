package solvalix.saitou.mokou;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import solvalix.saitou.util.ActivityUtils;
import solvalix.saitou.util.AlertUtils;
import solvalix.saitou.util.AnalyticsUtils;
import solvalix.saitou.util.HttpUtils;
import solvalix.saitou.util.PurchaseUtils;
import solvalix.saitou.util.SaveUtils;
import solvalix.saitou.util.WebViewUtils;

/**
 * The start: builds every util with itself, then starts the settings download and the purchase
 * setup, and hands its lifecycle and activity results to PurchaseUtils.
 */
public class MainActivity extends Activity {
    private static final String USER_ID_KEY = "USER_ID";
    private static String userId = null;
    private PurchaseUtils purchaseUtils = null;

    /**
     * A random id made at the first start and kept in the preferences, so it stays the same from
     * one start to the next.
     */
    public static String GetUserId() {
        return userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        userId = preferences.getString(USER_ID_KEY, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            preferences.edit().putString(USER_ID_KEY, userId).apply();
        }

        new ActivityUtils(this);
        new AnalyticsUtils(this);
        new SaveUtils(this);
        new AlertUtils(this);
        new WebViewUtils(this);
        HttpUtils httpUtils = new HttpUtils(this);
        purchaseUtils = new PurchaseUtils(this);

        httpUtils.initPronounces();
        purchaseUtils.setup();
    }

    @Override
    protected void onResume() {
        super.onResume();
        purchaseUtils.onResume();
    }

    @Override
    protected void onPause() {
        purchaseUtils.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        purchaseUtils.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!purchaseUtils.onPurchaseActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
