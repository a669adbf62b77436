package solvalix.saitou.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import solvalix.saitou.mokou.MainActivity;

/**
 * Every static Native_ method uses the instance set by the constructor and throws
 * NullPointerException before one exists.
 */
public class AnalyticsUtils {
    private static AnalyticsUtils instance = null;
    private FirebaseAnalytics mFirebaseAnalytics;
    private static Activity mContext;

    public AnalyticsUtils(MainActivity activityContext) {
        mContext = activityContext;
        instance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // The user id is set only here, at construction.
        String userId = String.valueOf(MainActivity.GetUserId());
        mFirebaseAnalytics.setUserId(userId);
    }
    public void analyticsCustom(String eventName, Bundle params) {
        mFirebaseAnalytics.logEvent(eventName, params);
    }
    public static void Native_Analytics(String category, String action, String label, int value) {
        // The int is widened to long and forwarded to the long overload below.
        Native_Analytics(category, action, label, (long) value);
    }
    public static void Native_AnalyticsTutorialBegin() {
        // Null params logs the event without parameters.
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_BEGIN, null);
    }

    // Tutorial end (finished)
    public static void Native_AnalyticsTutorialEnded() {
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    // Open App
    public static void Native_AnalyticsAppOpen() {
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }

    // Share
    public static void Native_AnalyticsShare(String contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }
    public static void Native_AnalyticsShareTwitter(String itemId) {
        Bundle params = new Bundle();
        // Content type is always "Twitter"; itemId goes under ITEM_ID.
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Twitter");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }
    public static void Native_AnalyticsShareFacebook(String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Facebook");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, params);
    }

    // Start purchase
    public static void Native_AnalyticsEcommercePurchaseBegin(String productName) {
        Bundle params = new Bundle();
		// The product name is logged under the COUPON parameter.
		params.putString(FirebaseAnalytics.Param.COUPON, productName);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);
    }

    // Purchase done
    public static void Native_AnalyticsEcommercePurchase(int value, String productName) {
        Bundle params = new Bundle();
        // Currency is always JPY, and the value is sent as a number.
        params.putString(FirebaseAnalytics.Param.CURRENCY, "JPY");
        params.putLong(FirebaseAnalytics.Param.VALUE, value);
		params.putString(FirebaseAnalytics.Param.COUPON, productName);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }
    public static void Native_AnalyticsEcommercePurchase(String productName) {
        Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.COUPON, productName);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, params);
    }
    // User Spent Virtual Currency
    public static void Native_AnalyticsSpendVirtualCurrency(String itemName, String virtualCurrencyName, int value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString(FirebaseAnalytics.Param.VIRTUAL_CURRENCY_NAME, virtualCurrencyName);
        params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value));

        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }

    // User Spent
    public static void Native_AnalyticsBuyItem(String itemName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);

        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }
    public static void Native_AnalyticsBuyItem(String itemName, int value) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        params.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value));

        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY, params);
    }

    // Achievement
    public static void Native_AnalyticsUnlockAchievement(String achievementId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID, achievementId);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, params);
    }

    // Select Content
    public static void Native_AnalyticsSelectContent(String contentName) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentName);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    // Select Content
    public static void Native_AnalyticsSelectContent(String contentType, String itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    // Select Content
    public static void Native_AnalyticsSelectContent(String contentType, int itemId) {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        params.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(itemId));
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * A review is logged as SELECT_CONTENT with content type "review".
     */
    public static void Native_AnalyticsReview() {
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "review");
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
    public static void Native_AnalyticsCustom(String eventName, Bundle params) {
        instance.analyticsCustom(eventName, params);
    }

    /**
     * Sends a single key/value pair under the given event name.
     */
    public static void Native_AnalyticsCustom(String eventName, String param, String value) {
        Bundle params = new Bundle();
        params.putString(param, value);
        instance.analyticsCustom(eventName, params);
    }

    /**
     * Generic category/action/label events go out as SELECT_CONTENT with custom keys. The value is
     * sent as a string, so 42 becomes "42".
     */
    public static void Native_Analytics(String category, String action, String label, long value) {
        Native_Analytics(category, action, label, String.valueOf(value));
    }
    public static void Native_Analytics(String category, String action, String label, String value) {
        Bundle params = new Bundle();
        params.putString("category", category);
        params.putString("action", action);
        params.putString("label", label);
        params.putString("value", value);
        instance.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
	/**
	 * Errors go to a custom "error_report" event with the text under "message".
	 */
	public static void Native_ErrorReport(String error_message) {
        Bundle params = new Bundle();
        params.putString("message", error_message);
		instance.mFirebaseAnalytics.logEvent("error_report", params);
    }
}
