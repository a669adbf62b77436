/*
 * Stand-in for the game's native (C++) library, which is not part of this code: a Robolectric
 * shadow of PurchaseUtils, named in robolectric.properties, whose nine callbacks log (tag "Game")
 * what the game is told, in place of their JNI bodies.
 */
package solvalix.saitou.util;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PurchaseUtils.class)
public class ShadowPurchaseUtils {
    public static final String TAG = "Game";

    @Implementation
    protected static void purchaseFailureCallbackJni(String message) {
        Log.i(TAG, "purchaseFailureCallbackJni(" + message + ")");
    }

    @Implementation
    protected static void purchaseCancelCallbackJni(String message) {
        Log.i(TAG, "purchaseCancelCallbackJni(" + message + ")");
    }

    @Implementation
    protected static void purchaseSuccessCallbackJni(String productId) {
        Log.i(TAG, "purchaseSuccessCallbackJni(" + productId + ")");
    }

    @Implementation
    protected static void purchaseClosedCallbackJni() {
        Log.i(TAG, "purchaseClosedCallbackJni()");
    }

    @Implementation
    protected static void restoreSuccessCallbackJni(String productId) {
        Log.i(TAG, "restoreSuccessCallbackJni(" + productId + ")");
    }

    @Implementation
    protected static void restoreFailureCallbackJni() {
        Log.i(TAG, "restoreFailureCallbackJni()");
    }

    @Implementation
    protected static void restoreCompletedCallbackJni() {
        Log.i(TAG, "restoreCompletedCallbackJni()");
    }

    @Implementation
    protected static void restoreClosedCallbackJni() {
        Log.i(TAG, "restoreClosedCallbackJni()");
    }

    @Implementation
    protected static void purchaseLoadedCallbackJni(boolean success) {
        Log.i(TAG, "purchaseLoadedCallbackJni(" + success + ")");
    }
}
