/*
 * Stand-in for Google Play billing's SkuDetails (see IabHelper): what the store shows of a product.
 */
package solvalix.saitou.util;

public class SkuDetails {
    private final String mTitle;
    private final String mDescription;
    private final String mPrice;

    public SkuDetails(String title, String description, String price) {
        mTitle = title;
        mDescription = description;
        mPrice = price;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getPrice() {
        return mPrice;
    }
}
