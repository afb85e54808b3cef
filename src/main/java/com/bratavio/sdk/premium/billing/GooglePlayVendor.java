/*
 * Adapts a BillingService to the PaymentVendor interface so that Google Play products can be
 * bought, listed and restored. init must run first, because it creates the BillingService that
 * purchase, getSchemeDetails, isAvailable, isPurchased and getPurchaseHistory all dereference;
 * processPurchaseResult never touches it. A purchase starts in purchase, which asks the service
 * for a buy intent and launches it with request code 200, and the activity result is then parsed
 * by processPurchaseResult into a PurchaseResponse. getSchemeDetails turns store product JSON into
 * SchemeDetails, and getPurchaseHistory pages through owned purchases using continuation tokens.
 * Every service Bundle is judged by its RESPONSE_CODE, which reads as 6 when absent, and any
 * non-zero code counts as failure.
 */
package com.bratavio.sdk.premium.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.premium.PaymentVendor;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.PurchaseResult;
import com.bratavio.sdk.premium.PurchaseStatus;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.VendorType;
import com.bratavio.sdk.premium.billing.exception.BillingException;
import com.bratavio.sdk.premium.billing.service.BillingService;
import com.bratavio.sdk.premium.billing.exception.BillingVerificationException;
import com.bratavio.sdk.premium.billing.exception.ResponseCodeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayVendor implements PaymentVendor {
    /**
     * Null until init runs; release releases it only when non-null and leaves the field set
     * afterwards.
     */
    private BillingService billingService;

    /**
     * The SchemeDetails price field is used as the store product id, which is what
     * getSchemeDetails stores there. One random nonce is created per call and reused for the
     * retry, so both buy-intent requests carry the same value.
     */
    @Override
    public void purchase(Context context, SchemeDetails schemeDetails, PurchaseCallback callback) throws IntentSender.SendIntentException, BillingException {
        LogHelper.log("INAPP_GOOGLE", 1, "Google Purchase now : " + schemeDetails.getPrice());
        String nonce = UUID.randomUUID().toString();
        String productId = schemeDetails.getPrice();
        Bundle buyIntentBundle = billingService.getBuyIntent(productId, nonce);
        // A Bundle without RESPONSE_CODE reads as 6, which errorMessage maps to the generic
        // "Error".
        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE", 6);
        LogHelper.log("INAPP_GOOGLE", 5, "Buy intent response " + responseCode);
        if (responseCode != 0) {
            LogHelper.log("INAPP_GOOGLE", 5, "BadResponseException in purchaseNow " + responseCode);
            // 7: item is already owned, refresh purchases and request the buy intent again
            if (responseCode == 7) {
                // Only the response code of this refresh is checked; its purchase list is not read
                // here.
                Bundle bundle = this.billingService.getPurchases(null);
                int responseCode2 = bundle.getInt("RESPONSE_CODE", 6);
                if (responseCode2 != 0) {
                    throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode);
                }

                buyIntentBundle = this.billingService.getBuyIntent(productId, nonce);
                int responseCode3 = buyIntentBundle.getInt("RESPONSE_CODE", 6);
                LogHelper.log("INAPP_GOOGLE", 5, "Buy intent response2 : " + responseCode3);
                // A second failure is reported through the callback instead of an exception, and
                // with a null callback the method just returns; for example a repeated 7 yields
                // PurchaseStatus(7, "Item is already owned").
                if (responseCode3 != 0) {
                    if (callback != null) {
                        callback.onResult(new PurchaseStatus(responseCode3, errorMessage(responseCode3)));
                        return;
                    }
                    return;
                }
            } else {
                // Any other non-zero first code, such as 1 or 3, ends in
                // BillingVerificationException without consulting the callback.
                LogHelper.log("INAPP_GOOGLE", 5, "BadResponseException in purchaseNow " + responseCode);
                throw new BillingVerificationException("Purchase Failed");
            }
        }
        // The context must be an Activity or the cast below throws ClassCastException; request
        // code 200 is the only one processPurchaseResult accepts for the result that comes back.
        LogHelper.log("INAPP_GOOGLE", 1, "Starting purchase intent");
        ((Activity) context).startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT")).getIntentSender(), 200, new Intent(), 0, 0, 0);
    }

    /**
     * Turns a billing response code into the text put in PurchaseStatus; 6 and every unlisted
     * code, such as 2, fall back to "Error".
     */
    private String errorMessage(int responseCode) {
        switch (responseCode) {
            case 1:
                return "User Cancelled Operation";
            case 3:
                return "Billing is unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer Error";
            case 6:
                return "Error";
            case 7:
                return "Item is already owned";
            case 8:
                return "Item is not owned";
            default:
                return "Error";
        }
    }

    /**
     * Checks run in a fixed order and the first failure throws: request code 200, result code -1
     * (Activity.RESULT_OK), non-null intent, non-null extras, then RESPONSE_CODE 0. A purchase the
     * user cancels (result code 0) therefore surfaces as a plain Exception rather than a
     * ResponseCodeException.
     */
    @Override
    public PurchaseResponse processPurchaseResult(Context context, int requestCode, int resultCode, Intent data, boolean testMode) throws Exception {
        LogHelper.log("INAPP", 5, "GooglePlayVendor::processPurchaseResult: " + requestCode);
        if (200 != requestCode) {
            LogHelper.log("INAPP", 5, "GooglePlayVendor::processPurchaseResult: Invalid request code: " + requestCode);
            throw new Exception("Invalid request code: " + requestCode);
        } else if (-1 != resultCode) {
            LogHelper.log("INAPP", 5, "GooglePlayVendor::processPurchaseResult: Invalid result code: " + resultCode);
            throw new Exception("Invalid result code: " + resultCode);
        } else if (data == null) {
            LogHelper.log("INAPP", 5, "GooglePlayVendor::processPurchaseResult: Invalid/null intent.");
            throw new Exception("Invalid result intent data.");
        } else {
            Bundle responseBundle = data.getExtras();
            if (responseBundle == null) {
                throw new BillingVerificationException("Bundle data is null");
            }

            int responseCode = responseBundle.getInt("RESPONSE_CODE", 6);

            if (responseCode != 0) {
                throw new ResponseCodeException(responseCode, "Error while retrieving purchase data " + responseCode);
            }

            String jsonString = responseBundle.getString("INAPP_PURCHASE_DATA");
            responseBundle.getString("INAPP_DATA_SIGNATURE");
            PurchaseResponse purchaseData = new PurchaseResponse();

            try {
                JSONObject object = new JSONObject(jsonString);
                // productId, purchaseTime and purchaseToken are required; a missing key makes the
                // getter throw JSONException, which the catch below rethrows as BillingException.
                purchaseData.setSelectedScheme(object.getString("productId"));
                purchaseData.setPurchaseDate(object.getLong("purchaseTime"));
                purchaseData.setToken(object.getString("purchaseToken"));
                purchaseData.setPurchaseResult(new PurchaseResult(101, ""));
                // Test purchases carry no order id, so a synthetic one is used in test mode
                if (testMode && !object.has("orderId")) {
                    purchaseData.setPurchaseId("QHTEST-" + purchaseData.getPurchaseDate());
                } else {
                    purchaseData.setPurchaseId(object.getString("orderId"));
                }
                return purchaseData;
            } catch (JSONException e) {
                LogHelper.logException("INAPP_GOOGLE", 5, "ERROR: ", e);
                throw new BillingException(e);
            }
        }
    }

    @Override
    public void init(Context context) throws BillingException, InterruptedException {
        LogHelper.log("INAPP_GOOGLE", 1, "GooglePlayVendor init");
        // Each call creates a new service and assigns it over any earlier one.
        this.billingService = new BillingService(context);
    }

    @Override
    public void release(Context context) {
        if (this.billingService != null) {
            this.billingService.release();
        }
    }

    /**
     * The purchases query must succeed before details are fetched, though only its response code
     * is used. Each returned detail JSON is matched to products by productId, and the matching
     * entry is removed from the caller's list, so products shrinks and each product fills at most
     * one SchemeDetails. Fields are filled as the code shows: price gets the sku, subtitle the
     * price string, productKey the description, and priceAmount the validity days when they are
     * set.
     */
    @Override
    public List<SchemeDetails> getSchemeDetails(Context context, List<ProductDetails> products) throws BillingException {
        Bundle purchases = this.billingService.getPurchases(null);
        int responseCode = purchases.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode);
        }
        List<String> skuList = new ArrayList<String>();

        for (ProductDetails productDetail: products) {
            skuList.add(productDetail.getProductId());
        }

        LogHelper.log("INAPP_GOOGLE", 5, "Fetching sku details for " + skuList);
        Bundle responseBundle = this.billingService.getSkuDetails(skuList);
        int responseCode2 = responseBundle.getInt("RESPONSE_CODE", 6);
        if (responseCode2 != 0) {
            throw new ResponseCodeException(responseCode2, "Error while retrieving product details " + responseCode2);
        }

        // Sized for the request, though the result holds one entry per returned detail string,
        // which can be fewer or more.
        List<SchemeDetails> schemeDetailsList = new ArrayList<SchemeDetails>(skuList.size());
        ArrayList<String> responseList = responseBundle.getStringArrayList("DETAILS_LIST");

        // When the Bundle has no DETAILS_LIST the method returns null instead of an empty list.
        if (responseList != null) {
            for (String str : responseList) {
                SchemeDetails schemeDetails = new SchemeDetails();
                try {
                    JSONObject object = new JSONObject(str);
                    String sku = object.getString("productId");
                    String price = object.getString("price");
                    String title = object.getString("description");

                    Iterator<ProductDetails> iterator = products.iterator();
                    while (iterator.hasNext()) {
                        ProductDetails productDetails = iterator.next();
                        if (productDetails.getProductId().equals(sku)) {
                            schemeDetails.setPrice(sku);
                            schemeDetails.setSubtitle(price);
                            schemeDetails.setProductKey(title);
                            Integer validity = productDetails.getValidityDays();
                            if (validity != null) {
                                schemeDetails.setPriceAmount(validity.intValue());
                            }
                            schemeDetails.setVendorType(VendorType.GOOGLE_PLAY.getCode());
                            iterator.remove();
                            break;
                        }
                    }

                    // A detail whose productId matches no remaining product is still added, as a
                    // SchemeDetails with none of its fields set; a JSON error in any detail aborts
                    // the whole call with BillingException.
                    schemeDetailsList.add(schemeDetails);
                } catch (JSONException e) {
                    LogHelper.logException("INAPP_GOOGLE", 5, "ERROR: ", e);
                    throw new BillingException(e);
                }
            }
        } else {
            schemeDetailsList = null;
        }

        return schemeDetailsList;
    }

    /**
     * True only when the support check returns 0; a BillingException is turned into false instead
     * of being passed on.
     */
    @Override
    public boolean isAvailable() {
        try {
            return this.billingService.isBillingSupported() == 0;
        } catch (BillingException e) {
            return false;
        }
    }

    /**
     * The purchases query is checked only for its response code. The answer comes from
     * consumePurchase: true only when it returns 0, so this call also asks the service to consume
     * the product.
     */
    @Override
    public boolean isPurchased(String productId) throws BillingException {
        Bundle purchases = this.billingService.getPurchases(null);
        int responseCode = purchases.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode);
        }

        int consumeCode = this.billingService.consumePurchase(productId);
        LogHelper.log("INAPP_GOOGLE", 1, productId + " Consume code " + consumeCode);
        return consumeCode == 0;
    }

    /**
     * Pages through owned purchases: the item and data lists of each page are paired by index,
     * then INAPP_CONTINUATION_TOKEN fetches the next page until a page has no token. A page
     * missing either list contributes nothing but its token is still followed. Only the first
     * page's response code is checked.
     */
    @Override
    public List<PurchaseResponse> getPurchaseHistory(boolean testMode) throws BillingException {
        Bundle purchases = this.billingService.getPurchases(null);
        int responseCode = purchases.getInt("RESPONSE_CODE", 6);
        if (responseCode != 0) {
            throw new ResponseCodeException(responseCode, "Error while retrieving purchases " + responseCode);
        }

        List<PurchaseResponse> purchaseResponseList = new ArrayList<>();
        while (true) {
            ArrayList<String> productIdList = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> productDetailsList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            LogHelper.log("INAPP_GOOGLE", 1, "itemList : " + productIdList);
            LogHelper.log("INAPP_GOOGLE", 1, "dataList : " + productDetailsList);

            if (productIdList == null || productDetailsList == null) {
                String token = purchases.getString("INAPP_CONTINUATION_TOKEN");
                if (token == null) {
                    return purchaseResponseList;
                } else {
                    purchases = this.billingService.getPurchases(token);
                }
            } else {
                for(int i = 0; i < productIdList.size(); i++) {
                    try {
                        String productId = productIdList.get(i);
                        JSONObject object = new JSONObject(productDetailsList.get(i));
                        String orderProductId = object.getString("productId");
                        String purchaseToken = object.getString("purchaseToken");
                        long purchaseTime = object.getLong("purchaseTime");
                        String orderId;

                        // Outside testMode a missing orderId aborts the whole history with
                        // BillingVerificationException, because the per-item catch handles only
                        // JSONException; in testMode a purchaseTime of 42 gives "QHTEST-42".
                        if (!object.has("orderId")) {
                            if (!testMode) {
                                throw new BillingVerificationException("Order ID not found");
                            }
                            orderId = "QHTEST-" + purchaseTime;
                        } else {
                            orderId = object.getString("orderId");
                        }


                        // A purchase whose listed item id differs from its JSON productId also
                        // aborts the whole call, and purchases collected so far are not returned.
                        if (!productId.equals(orderProductId)) {
                            LogHelper.log("INAPP_GOOGLE", 5, "Product Id dont match");
                            throw new BillingVerificationException("Product ID does not match");
                        }
                        PurchaseResponse response = new PurchaseResponse(orderId, purchaseTime, orderProductId, purchaseToken, null);
                        purchaseResponseList.add(response);
                    } catch (JSONException e) {
                        // Malformed JSON, or a missing required key, drops just that item, and the
                        // loop goes on with the next one.
                        LogHelper.logException("INAPP_GOOGLE", 1, "Failed to retrieve purchases", e);
                    }
                }

                String token = purchases.getString("INAPP_CONTINUATION_TOKEN");
                if (token != null) {
                    purchases = this.billingService.getPurchases(token);
                } else {
                    return purchaseResponseList;
                }
            }
        }
    }
}
