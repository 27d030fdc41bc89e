package billing;

/** One in-app product as the billing service answered it: its price and whether it is owned. */
public class BillingProduct {

    private final String productId;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final boolean purchased;

    /** A product not answered yet: no price, not owned. */
    public BillingProduct(String productId) {
        this(productId, "", 0, null, false);
    }

    public BillingProduct(String productId, String price, long priceAmountMicros, String priceCurrencyCode,
                          boolean purchased) {
        this.productId = productId;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.purchased = purchased;
    }

    public String getProductId() {
        return productId;
    }

    /** The formatted price, empty until the service has answered. */
    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
