package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's side of the billing service (BillingServer): holds the last answer for each product
 * asked about, and tells the registered listeners of every new one. Only the service's answer
 * makes a product owned. Like the real service, it answers later on the main thread, so a
 * listener registered right after a call still hears the answer.
 */
public class BillingManager {

    private static final BillingManager INSTANCE = new BillingManager();

    private final Map<String, BillingProduct> products = new LinkedHashMap<>();
    private final Listeners listeners = new Listeners();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingManager() {
    }

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    /** The last answer for productId; a product not answered yet has no price and is not owned. */
    public synchronized BillingProduct getProduct(String productId) {
        BillingProduct product = products.get(productId);
        if (product == null) {
            product = new BillingProduct(productId);
            products.put(productId, product);
        }
        return product;
    }

    /** Asks the service again for every product asked about so far. */
    public void queryProducts() {
        List<String> ids;
        synchronized (this) {
            ids = new ArrayList<>(products.keySet());
        }
        for (String id : ids) {
            BillingProduct answer = BillingServer.queryProduct(id);
            mainHandler.post(() -> update(BillingListener.EVENT_QUERIED, answer));
        }
    }

    /** Runs the service's purchase flow for productId; listeners hear whether it is now owned. */
    public void purchase(Activity activity, String productId) {
        BillingServer.purchase(productId);
        BillingProduct answer = BillingServer.queryProduct(productId);
        mainHandler.post(() -> update(BillingListener.EVENT_PURCHASED, answer));
    }

    /** True when the service has answered that some product is owned. */
    public synchronized boolean isPurchased() {
        for (BillingProduct product : products.values()) {
            if (product.isPurchased()) {
                return true;
            }
        }
        return false;
    }

    public Listeners getListeners() {
        return listeners;
    }

    private void update(int event, BillingProduct product) {
        synchronized (this) {
            products.put(product.getProductId(), product);
        }
        listeners.notifyUpdated(event, product);
    }

    /** The listeners of product updates. */
    public static class Listeners {
        private final List<BillingListener> list = new ArrayList<>();

        public synchronized void register(BillingListener listener) {
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }

        public synchronized void unregister(BillingListener listener) {
            list.remove(listener);
        }

        void notifyUpdated(int event, BillingProduct product) {
            List<BillingListener> copy;
            synchronized (this) {
                copy = new ArrayList<>(list);
            }
            for (BillingListener listener : copy) {
                listener.onProductUpdated(event, product);
            }
        }
    }
}
