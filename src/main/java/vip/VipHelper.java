package vip;

import billing.BillingManager;

public final class VipHelper {

    private VipHelper() {
    }

    /** A purchase is offered while the billing service has answered no owned product. */
    public static boolean isPurchaseEnabled() {
        return !BillingManager.getInstance().isPurchased();
    }
}
