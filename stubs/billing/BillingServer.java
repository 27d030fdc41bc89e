package billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the Google Play Billing service, which is not available here. It knows the two
 * remove-ads products with fixed stand-in prices and answers every product as not owned: a
 * purchase flow ends unpaid, unless a test has approved that product's purchase through
 * approvePurchaseForTest, which only tests call.
 */
public final class BillingServer {

    private static final Map<String, String[]> PRICES = new HashMap<>();
    private static final Set<String> approved = new HashSet<>();
    private static final Set<String> owned = new HashSet<>();

    static {
        // price text, micros, currency
        PRICES.put("applockeras_subs_month", new String[]{"$1.99", "1990000", "USD"});
        PRICES.put("applockeras_lifetime_vip", new String[]{"$9.99", "9990000", "USD"});
    }

    private BillingServer() {
    }

    /** The service's answer for productId: its price (none for an unknown id) and whether it is owned. */
    public static synchronized BillingProduct queryProduct(String productId) {
        String[] price = PRICES.get(productId);
        boolean isOwned = owned.contains(productId);
        if (price == null) {
            return new BillingProduct(productId, "", 0, null, isOwned);
        }
        return new BillingProduct(productId, price[0], Long.parseLong(price[1]), price[2], isOwned);
    }

    /** The purchase flow: ends with the product owned only when a test approved it. */
    public static synchronized void purchase(String productId) {
        if (approved.remove(productId)) {
            owned.add(productId);
        }
    }

    /** For tests only: the next purchase of productId succeeds. */
    public static synchronized void approvePurchaseForTest(String productId) {
        approved.add(productId);
    }

    /** For tests only: forgets approvals and purchases. */
    public static synchronized void resetForTest() {
        approved.clear();
        owned.clear();
    }
}
