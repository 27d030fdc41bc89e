package billing;

/** Hears of each product update from BillingManager. */
public interface BillingListener {

    /** The product's details or purchase state were answered by the billing service. */
    int EVENT_QUERIED = 1;
    /** A purchase flow ended; the product says whether it is now owned. */
    int EVENT_PURCHASED = 2;
    /** The details BillingManager already held, replayed by a screen as it opens. */
    int EVENT_CACHED = 3;

    void onProductUpdated(int event, BillingProduct product);
}
