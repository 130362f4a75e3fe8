// Stands in for Play Billing 4.x's BillingClient: a store where nothing is paid unless a test sets a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static Purchase ownedPurchase;
    private static boolean ownedPurchaseDelivered;

    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the purchase the store holds, delivered by the next purchase flow and owned until consumed or acknowledged. */
    public static synchronized void setTestPurchase(Purchase purchase) {
        ownedPurchase = purchase;
        ownedPurchaseDelivered = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always reports OK on the main looper, while Play Billing can fail setup or call
     * onBillingServiceDisconnected. This stub never does either.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers OK for any feature, even before connecting, while Play Billing can answer otherwise.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    /**
     * Every SKU gets details holding only productId and type, while the real store leaves out
     * unknown SKUs and adds prices.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.skusList) {
                details.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.skuType).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * The activity and params are ignored, and no purchase screen opens. The outcome comes only
     * from the test purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase;
        final int code;
        synchronized (BillingClient.class) {
            purchase = ownedPurchase;
            code = purchase == null ? BillingResponseCode.USER_CANCELED
                    : ownedPurchaseDelivered ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
            ownedPurchaseDelivered = purchase != null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? Collections.singletonList(purchase) : null);
            }
        });
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (ownedPurchase != null && ownedPurchase.isSubscription() == SkuType.SUBS.equals(skuType)) {
                list.add(ownedPurchase);
            }
        }
        return new Purchase.PurchasesResult(list);
    }

    private static synchronized int release(String purchaseToken) {
        if (ownedPurchase == null || !ownedPurchase.getPurchaseToken().equals(purchaseToken)) {
            return BillingResponseCode.ITEM_NOT_OWNED;
        }
        ownedPurchase = null;
        return BillingResponseCode.OK;
    }

    public void consumeAsync(ConsumeParams consumeParams, final ConsumeResponseListener responseListener) {
        final String token = consumeParams.purchaseToken;
        final int code = release(token);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(result(code), token);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        final int code = release(params.purchaseToken);
        post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result(code));
            }
        });
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Makes no listener or pending-purchases check, while Play Billing 4.x build() throws
         * IllegalArgumentException without them.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }
}
