package com.bratavio.sdk.premium;

import android.content.Context;
import android.content.Intent;

import com.bratavio.sdk.premium.billing.exception.BillingException;

import java.util.List;

/**
 * <p>Common interface for In-app payment solution.</p>
 */
public interface PaymentVendor {

    /**
     * <p>Starts a purchase specific to the vendor.</p>
     * @param purchase holds the purchase details.
     */
    void purchase(Context context, SchemeDetails purchase, PurchaseCallback callback) throws Exception;

    /**
     * Turns an activity result into a PurchaseResponse; the Fortumo vendor throws unless
     * requestCode matches the one its purchase started with.
     */
    PurchaseResponse processPurchaseResult(Context context, int requestCode, int resultCode,
                                           Intent data, boolean isPurchaseSuccessful) throws Exception;

    boolean isAvailable();

    /**
     * Perform initialization tasks.
     * @param context android context in which the vendor class can be initialized
     */
    void init(Context context) throws BillingException, InterruptedException;

    void release(Context context);

    /**
     * Builds one SchemeDetails per product record.
     */
    List<SchemeDetails> getSchemeDetails(Context context, List<ProductDetails> products) throws BillingException;

    boolean isPurchased(String uniqueKey) throws BillingException;

    /**
     * May return null instead of a list; the Fortumo vendor always does.
     */
    List<PurchaseResponse> getPurchaseHistory(boolean isGoogleServicesAvailable)
            throws BillingException;

}
