/*
 * Checks PurchaseUtils against the in-memory store of IabHelper: setup at the start, product
 * facts, cancelled and paid purchases, closing on resume, and restoring owned products. What the
 * game's native side is told is read back, in order, from the log under ShadowPurchaseUtils.TAG.
 */
package solvalix.saitou.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import solvalix.saitou.mokou.MainActivity;
import solvalix.saitou.stubs.Launcher;

@RunWith(RobolectricTestRunner.class)
public class PurchaseUtilsTest {
    private static final String UP_1 = "product_id_mokou_up_1";
    private static final String UP_2 = "product_id_mokou_up_2";
    private ActivityController<MainActivity> controller;

    @Before
    public void startWithTheStoresCatalogue() throws Exception {
        // The store's maps and its flag are static and keep whatever an earlier test left in them.
        // They are reset and the catalogue filled before the launch, so what the activity loads at
        // start sees this catalogue.
        IabHelper.catalogue.clear();
        IabHelper.owned.clear();
        IabHelper.paying = false;
        IabHelper.catalogue.put(UP_1, new SkuDetails("Power up (Mokou)", "Doubles the power", "¥120"));
        IabHelper.catalogue.put(UP_2, new SkuDetails("Power up 2 （Mokou）", "Triples the power", "¥240"));
        controller = Launcher.launch();
    }

    /** What the game's native side has been told, in order. */
    private static List<String> told() {
        return ShadowLog.getLogsForTag(ShadowPurchaseUtils.TAG).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /** Buys the product on the store's screen, whose result comes back through MainActivity. */
    private void buy(String productId) {
        assertTrue(PurchaseUtils.Native_PurchaseItem(productId));
        ShadowActivity activity = shadowOf(controller.get());
        // receiveResult delivers the result to MainActivity.onActivityResult, which passes it to
        // PurchaseUtils. The store then ends the open purchase, paid or cancelled as paying says.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
    }

    @Test
    public void setsUpAtTheStartUntilUnregistered() {
        // Setup at launch is expected to finish and succeed, with the game told exactly once that
        // products are loaded.
        assertTrue(PurchaseUtils.Native_PurchaseRequestHasFinished());
        assertTrue(PurchaseUtils.Native_PurchaseInitHasSucceeded());
        assertTrue(PurchaseUtils.Native_PurchaseRegister());
        assertEquals(List.of("purchaseLoadedCallbackJni(true)"), told());

        // After unregistering, setup reads as neither finished nor succeeded, and buying is
        // refused.
        PurchaseUtils.Native_PurchaseUnRegister();
        assertFalse(PurchaseUtils.Native_PurchaseRequestHasFinished());
        assertFalse(PurchaseUtils.Native_PurchaseInitHasSucceeded());
        assertFalse(PurchaseUtils.Native_PurchaseItem(UP_1));
    }

    @Test
    public void givesProductFactsWithTheTitlesSuffixStripped() {
        // Titles are expected to lose their bracketed suffix and the space before it, with ASCII
        // or full-width brackets; "Power up (Mokou)" gives "Power up". An unknown product id gives
        // an empty string.
        assertEquals("Power up", PurchaseUtils.Native_GetProductName(UP_1));
        assertEquals("Power up 2", PurchaseUtils.Native_GetProductName(UP_2));
        assertEquals("Doubles the power", PurchaseUtils.Native_GetProductDescription(UP_1));
        assertEquals("¥120", PurchaseUtils.Native_GetProductPrice(UP_1));
        assertEquals("", PurchaseUtils.Native_GetProductName("product_id_mokou_up_3"));
    }

    @Test
    public void buyingIsCancelledUnpaidAndConsumedWhenPaid() throws Exception {
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        // The first purchase, with paying false, comes back cancelled. The second is paid, so the
        // game hears of success and the purchase is consumed, which leaves owned empty.
        buy(UP_1);
        IabHelper.paying = true;
        buy(UP_1);
        assertEquals(List.of("purchaseLoadedCallbackJni(true)", "purchaseCancelCallbackJni()", "purchaseClosedCallbackJni()",
                "purchaseSuccessCallbackJni(" + UP_1 + ")", "purchaseClosedCallbackJni()"), told());
        assertTrue(IabHelper.owned.isEmpty());
        // The paid purchase is also expected as an analytics event that carries its order id and
        // the user id.
        Await.until(() -> AnalyticsUtilsTest.sent("select_content", "category=PURCHASE_LOG_TRACKER",
                "action=purchase_finished", "label=ORDER.1", "value=" + MainActivity.GetUserId()));
    }

    @Test
    public void resumingWhileBuyingClosesThePurchase() {
        assertTrue(PurchaseUtils.Native_PurchaseItem(UP_1));
        // Resuming while the purchase screen is still open is expected to close the purchase
        // without any success or cancel.
        controller.pause().resume();
        assertEquals(List.of("purchaseLoadedCallbackJni(true)", "purchaseClosedCallbackJni()"), told());
    }

    @Test
    public void restoringConsumesOwnedConsumablesAndReportsEach() {
        // Five messages are expected: loaded, one success for each owned product in either order,
        // then completed and closed. Only the last two are checked by position, because HashMap
        // keeps no order.
        IabHelper.owned.put(UP_1, new Purchase(UP_1, "ORDER.A"));
        IabHelper.owned.put(UP_2, new Purchase(UP_2, "ORDER.B"));
        assertTrue(PurchaseUtils.Native_Restore());
        List<String> told = told();
        assertEquals(5, told.size());
        assertTrue(told.containsAll(List.of("restoreSuccessCallbackJni(" + UP_1 + ")", "restoreSuccessCallbackJni(" + UP_2 + ")")));
        assertEquals(List.of("restoreCompletedCallbackJni()", "restoreClosedCallbackJni()"), told.subList(3, 5));
        assertTrue(IabHelper.owned.isEmpty());
        // Consumed products no longer count as bought.
        assertFalse(PurchaseUtils.CheckAlreadyPurchasedItem(UP_1));
    }
}
