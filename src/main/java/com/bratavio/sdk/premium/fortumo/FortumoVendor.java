/*
 * Adapts the Fortumo payment library to PaymentVendor: getSchemeDetails turns each ProductDetails
 * into a SchemeDetails, looking up its display price over HTTP and falling back to polling
 * MpUtils. purchase launches the Fortumo payment screen for a result with request code 200, and
 * processPurchaseResult checks that code and RESULT_OK before converting the returned Intent
 * through FortumoUtil. The ids are swapped along the way: the service id travels in the product's
 * id and the scheme's price, the in-app secret in the product's price and the scheme's id, so
 * purchase must read them back the same way. init and release do nothing, isPurchased always
 * answers false and getPurchaseHistory returns null.
 */
package com.bratavio.sdk.premium.fortumo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.http.HttpClient2;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.premium.ProductDetails;
import com.bratavio.sdk.premium.PaymentVendor;
import com.bratavio.sdk.premium.PurchaseCallback;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.Resources2;
import com.bratavio.sdk.premium.SchemeDetails;
import com.bratavio.sdk.premium.VendorType;

import java.util.ArrayList;
import java.util.List;

import mp.MpUtils;
import mp.PaymentResponse;

/**
 * <code>FortumoVendor</code> implements the interface <code>PaymentVendor</code> and adapts the
 * Fortumo API through the interface.
 */
public class FortumoVendor implements PaymentVendor {

    /**
     * Reads the service id from the scheme's price and the secret from its product id, the slots
     * getSchemeDetails put them in; both must be non-blank or a plain Exception is thrown before
     * anything is launched.
     */
    @Override
    public void purchase(final Context context, final SchemeDetails purchaseInfo,
                         final PurchaseCallback callback)
            throws Exception {

        String serviceId = purchaseInfo.getPrice();
        String inAppSecret = purchaseInfo.getProductId();

        LogHelper.log("INAPP", 1,
                "purchaseInfo.getServiceId(): " + serviceId);
        // Only whether the secret is present is logged, as **** or null, never its value.
        LogHelper.log("INAPP", 1,
                "purchaseInfo.getInAppSecret(): " + (inAppSecret != null ? "****" : null));

        if (StringUtils.isBlank(serviceId)) {
            throw new Exception("Invalid input parameter service id.");
        }

        if (StringUtils.isBlank(inAppSecret)) {
            throw new Exception("Invalid input parameter in app secret.");
        }

        LogHelper.log("INAPP", 1,
                "Selected vendor info: VendorType: " + purchaseInfo.getVendorType());


        // The context must be an Activity because the payment screen is started for a result; any
        // other Context throws ClassCastException here.
        Activity activity = (Activity) context;

        // Request code 200 is the only one processPurchaseResult accepts, so the two must change
        // together; the outcome comes back through the activity's result handling.
        activity.startActivityForResult(FortumoUtil.buildPaymentRequest(
                context, serviceId, inAppSecret, purchaseInfo.getCurrency()).toIntent(activity),
                200);
    }

    @Override
    public List<PurchaseResponse> getPurchaseHistory(boolean isGoogleServicesAvailable) {
        // Returns null rather than a list, so callers must check for null.
        return null;
    }

    @Override
    public PurchaseResponse processPurchaseResult(final Context context,
                                                  final int requestCode, final int resultCode, final Intent data,
                                                  boolean isPurchaseSuccessful)
            throws Exception {

        // Rejects results that belong to other requests; each failed check is logged at WARN and
        // thrown as a plain Exception, so nothing is returned on error.
        if (200 != requestCode) {
            LogHelper.log("INAPP", Log.WARN,
                    "FortumoVendor::processPurchaseResult: Invalid request code: " + requestCode);
            throw new Exception("Invalid request code: " + requestCode);
        }

        // A cancelled or failed payment, meaning anything but RESULT_OK, ends here as an exception
        // rather than as a failed PurchaseResponse.
        if (Activity.RESULT_OK != resultCode) {
            LogHelper.log("INAPP", Log.WARN,
                    "FortumoVendor::processPurchaseResult: Invalid result code: " + resultCode);
            throw new Exception("Invalid result code: " + resultCode);
        }

        if (null == data) {
            LogHelper.log("INAPP", Log.WARN,
                    "FortumoVendor::processPurchaseResult: Invalid/null intent.");
            throw new Exception("Invalid result intent data.");
        }

        // PaymentResponse reads the Fortumo result out of the intent, and FortumoUtil maps it to
        // the shared PurchaseResponse type.
        PaymentResponse paymentResponse = new PaymentResponse(data);

        PurchaseResponse response = FortumoUtil.convertResponse(paymentResponse);
        return response;
    }

    /**
     * Builds one SchemeDetails per product, in input order; a product whose price cannot be found
     * still yields an entry, with an empty subtitle. Each product may cost an HTTP call plus up to
     * about six seconds of polling, so this blocks the calling thread.
     */
    @Override
    public List<SchemeDetails> getSchemeDetails(final Context context,
                                                              final List<ProductDetails> vendorSpecificInfo) {

        List<SchemeDetails> schemeDetailsList = new ArrayList<SchemeDetails>();
        for (ProductDetails product : vendorSpecificInfo) {

            // In ProductDetails the product id holds the Fortumo service id and the price holds
            // the in-app secret.
            String serviceId = product.getProductId();
            String inAppSecret = product.getPrice();

            ArrayList<PriceEntry> priceDetails = null;
            try {
                LogHelper.log("INAPP", 1,
                        "Fortumo::getSchemeDetails:ServiceId: " + serviceId);
                LogHelper.log("INAPP", 1,
                        "Fortumo::getSchemeDetails:InAppSecret: " + (inAppSecret != null ? "****" : null));

                String url = FortumoUtil.getFetchPriceDetailsUrl(serviceId);
                String params = FortumoUtil.getFetchPriceDetailsQuery(null, null);

                // With a blank URL no request is made and priceDetails stays null, which sends
                // this product to fetchPrice.
                if (!StringUtils.isBlank(url)) {
                    HttpClient2 httpClient = new HttpClient2();
                    String responseJson = httpClient.get(url, params);

                    PriceDetailsResponse response = new PriceDetailsResponse(responseJson);
                    LogHelper.log("INAPP", 1,
                            "Fortumo::getSchemeDetails:country: " + response.getCountry());
                    LogHelper.log("INAPP", 1,
                            "Fortumo::getSchemeDetails:version: " + response.getVersion());
                    LogHelper.log("INAPP", 1,
                            "Fortumo::getSchemeDetails:error code: " + response.getErrorCode());
                    LogHelper.log("INAPP", 1,
                            "Fortumo::getSchemeDetails:country: "
                                    + response.getErrorMessage());

                    priceDetails = response.getPrices();
                }
            } catch (Exception e) {
                // Any network or parsing failure is only logged; priceDetails keeps what it had,
                // null if the failure came before the assignment, and the fallback below takes
                // over.
                LogHelper.logException("INAPP", Log.WARN,
                        "exception occurred while fetching fortumo pricing details.", e);
            }

            SchemeDetails details = new SchemeDetails();

            // Uses the display text of the first price entry only, so entries shown as 1 EUR and 2
            // EUR give 1 EUR; a blank value or the placeholder - counts as no price.
            String priceData = (priceDetails != null && priceDetails.size() > 0)
                    ? priceDetails.get(0).getPriceDisplay() : "";
            if (StringUtils.isBlank(priceData) || "-".equals(priceData)) {
                priceData = fetchPrice(context, product);
            }

            details.setSubtitle(priceData);
            // The in-app secret serves as the product id of a Fortumo scheme.
            details.setProductId(inAppSecret);
            details.setVendorType(VendorType.FORTUMO.getCode());
            details.setProductKey(product.getProductName());
            details.setDescription("Fortumo");
            // The quantity field is filled with the Fortumo logo resource id.
            details.setQuantity(Resources2.ic_fortumo_logo);
            details.setPrice(serviceId);
            // Validity days are stored as the price amount; a null value becomes 0.
            Integer priceAmount = product.getValidityDays();
            if (priceAmount != null) {
                details.setPriceAmount(priceAmount.intValue());
            } else {
                details.setPriceAmount(0);
            }

            LogHelper.log("INAPP", 1,
                    "priceData: " + details.getSubtitle());

            schemeDetailsList.add(details);
        }

        return schemeDetailsList;
    }

    /**
     * Asks MpUtils to start fetching payment data, then polls its cache up to three times with a
     * three-second sleep between attempts, returning the first non-blank price string found or an
     * empty string.
     */
    private String fetchPrice(Context context, ProductDetails product) {

        String serviceId = product.getProductId();
        String inAppSecret = product.getPrice();
        MpUtils.fetchPaymentData(context, serviceId, inAppSecret);
        int fetchPriceCount = 3;
        List<String> priceList = null;
        try {
            LogHelper.log("INAPP", 1,
                    "Fortumo::getSchemeDetails:ServiceId: " + serviceId);
            LogHelper.log("INAPP", 1,
                    "Fortumo::getSchemeDetails:InAppSecret: " + (inAppSecret != null ? "****" : null));
            // Sleeping only before a further attempt gives at most two waits: three empty polls
            // take about six seconds, while a hit on the second poll stops after one wait of
            // three.
            for (int i = 0; i < fetchPriceCount; i++) {
                // A null service id or secret throws NullPointerException on trim, which the catch
                // below turns into an empty result.
                priceList = MpUtils.getFetchedPriceData(context, serviceId.trim(),
                        inAppSecret.trim());
                if (priceList != null && priceList.size() > 0) {
                    break;
                }
                if (i < fetchPriceCount - 1) {
                    Thread.sleep(3 * 1000);
                }
            }
        } catch (Exception e) {
            // An interrupted sleep is also caught here and ends polling with whatever priceList
            // holds.
            LogHelper.logException("INAPP", Log.WARN,
                    "exception occurred while fetching fortumo pricing details.", e);
        }
        String priceData = (priceList != null && priceList.size() > 0 &&
                !StringUtils.isBlank(priceList.get(0))) ? priceList.get(0) : "";
        return priceData;
    }

    /**
     * No setup or teardown is done; both this and release are empty.
     */
    @Override
    public void init(Context context) {

    }

    @Override
    public void release(Context context) {

    }

    /**
     * Always answers false, whatever id is passed.
     */
    @Override
    public boolean isPurchased(String serviceId) {
        return false;
    }

    /**
     * Always reports the vendor as available.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

}
