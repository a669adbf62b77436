/*
 * Stand-in for Google Play billing's Purchase (see IabHelper): a product bought in one order.
 */
package solvalix.saitou.util;

public class Purchase {
    private final String mSku;
    private final String mOrderId;

    public Purchase(String sku, String orderId) {
        mSku = sku;
        mOrderId = orderId;
    }

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + mOrderId + "\",\"productId\":\"" + mSku + "\"}";
    }
}
