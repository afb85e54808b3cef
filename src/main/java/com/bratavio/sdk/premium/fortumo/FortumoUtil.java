/*
 * Bridges the mp payment library and the SDK's own purchase model through static helpers that
 * share no state. buildPaymentRequest creates an outgoing request whose product name is a
 * per-device, time-stamped order id. convertResponse maps the library's PaymentResponse back into
 * a PurchaseResponse carrying an SDK result code. The two price-lookup helpers build a
 * service-specific URL and an mcc/mnc query string meant to be joined, and each returns null when
 * its required input is blank.
 */
package com.bratavio.sdk.premium.fortumo;

import android.content.Context;
import android.provider.Settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.sdk.premium.PurchaseResponse;
import com.bratavio.sdk.premium.Resources2;
import com.bratavio.sdk.premium.PurchaseResult;
import com.bratavio.sdk.premium.VendorType;

import mp.PaymentRequest;
import mp.PaymentResponse;

class FortumoUtil {

    /**
     * Takes the device id from the secure android_id setting, then IMEI slot 1, then IMEI slot 2,
     * and appends the current epoch milliseconds so repeated purchases from one device get
     * different ids.
     */
    private static String generateOrderId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), "android_id");
        if (StringUtils.isBlank(id)) {
            // Use IMEI number of the device
            id = TelephonyInfo.getInstance2(context).getImei1();
            if (StringUtils.isBlank(id)) {
                id = TelephonyInfo.getInstance2(context).getImei2();
            }
        }

        id = id.concat(String.valueOf(System.currentTimeMillis()));
        // Order id is limited to 32 characters
        if (id.length() > 32) {
            // Example: a 16-character id plus 13 timestamp digits gives 29 characters and is kept
            // whole. A 20-character id gives 33, and the last timestamp digit is cut, so ids made
            // close together are more likely to collide.
            id = id.substring(0,32);
        }

        LogHelper.log("INAPP", 1, "orderId/ product no.: " + id);
        return id;
    }

    /**
     * Returns null for a null response and otherwise fills every field it maps from the library's
     * response.
     */
    static PurchaseResponse convertResponse(PaymentResponse response) {
        PurchaseResponse purchaseResponse = null;
        if (response == null) {
            LogHelper.log("INAPP", 5, "Invalid payment response.");
        } else {

            LogHelper.log("INAPP", 1, "response.getBillingStatus(): " + response.getBillingStatus());
            LogHelper.log("INAPP", 1, "response.getDate(): " + response.getDate());
            LogHelper.log("INAPP", 1, "response.getCreditAmount(): " + response.getCreditAmount());
            LogHelper.log("INAPP", 1, "response.getPaymentCode(): " + response.getPaymentCode());
            LogHelper.log("INAPP", 1, "response.getCreditName(): " + response.getCreditName());
            LogHelper.log("INAPP", 1, "response.getPriceAmount(): " + response.getPriceAmount());
            LogHelper.log("INAPP", 1, "response.getProductName(): " + response.getProductName());
            LogHelper.log("INAPP", 1, "response.getPriceCurrency(): " + response.getPriceCurrency());
            LogHelper.log("INAPP", 1, "response.getServiceId(): " + response.getServiceId());
            LogHelper.log("INAPP", 1, "response.getUserId(): " + response.getUserId());
            LogHelper.log("INAPP", 1, "response.getMessageId(): " + response.getMessageId());

            purchaseResponse = new PurchaseResponse();

            purchaseResponse.setSelectedScheme(response.getServiceId());
            // The product name is the order id that buildPaymentRequest set when the request was
            // created.
            purchaseResponse.setToken(response.getProductName());
            // With no date, the purchase date is left unset rather than failing on getTime.
            if (response.getDate() != null) {
                purchaseResponse.setPurchaseDate(response.getDate().getTime());
            }
            purchaseResponse.setPurchaseId(response.getPaymentCode());
            purchaseResponse.setUserId(response.getUserId());
            purchaseResponse.setVendorType(VendorType.FORTUMO.getCode());

            final PurchaseResult fortumoPurchaseResult = new PurchaseResult();
            // Status 1 maps to 103 (pending) and 2 maps to 101 (success). Status 3 and any unknown
            // status map to 102 (failed), so callers see only these three codes.
            switch (response.getBillingStatus()) {
                case 1:
                    fortumoPurchaseResult.setCode(103);
                    fortumoPurchaseResult.setMessage("Transaction is Pending");
                    break;
                case 2:
                    fortumoPurchaseResult.setCode(101);
                    fortumoPurchaseResult.setMessage("Purchase Successful.");
                    break;
                case 3:
                    fortumoPurchaseResult.setCode(102);
                    fortumoPurchaseResult.setMessage("Purchase Failed");
                    break;
                default:
                    fortumoPurchaseResult.setCode(102);
                    fortumoPurchaseResult.setMessage("Purchase Failed");
                    break;
            }
            purchaseResponse.setPurchaseResult(fortumoPurchaseResult);

        }
        return purchaseResponse;
    }

    /**
     * The price is shown only as display text. The product name is a newly generated order id,
     * which convertResponse later returns as the token.
     */
    static PaymentRequest buildPaymentRequest(Context context, String serviceId, String serviceSecretKey, String price) {
        LogHelper.log("INAPP", 3, "ScrFortumoPurchase::getPaymentRequest().");

        PaymentRequest.PaymentRequestBuilder requestBuilder = new PaymentRequest.PaymentRequestBuilder();
        requestBuilder.setService(serviceId, serviceSecretKey);
        requestBuilder.setDisplayString(price);
        requestBuilder.setProductName(generateOrderId(context));
        requestBuilder.setType(1);
        requestBuilder.setIcon(Resources2.ic_fortumo_logo);

        return requestBuilder.build();
    }

    private static String getServiceBaseUrl() {
        return "https://merchant-service.example/api/v1/services/";
    }

    static String getFetchPriceDetailsUrl(String serviceId) {
        String fetchPriceRequestQuery = null;
        if (StringUtils.isBlank(serviceId)) {
            LogHelper.log("INAPP", 5, "FortumoUtil::getFetchPriceDetailsUrl:invalid serviceId.");
        } else {
            // For example, serviceId "abc" yields the base path plus "abc/prices?". The trailing
            // "?" lets the result of getFetchPriceDetailsQuery be appended directly.
            fetchPriceRequestQuery = getServiceBaseUrl() + serviceId + "/prices?";
            LogHelper.log("INAPP", 1, "FortumoUtil::getFetchPriceDetailsUrl:fetchPriceRequest: " + fetchPriceRequestQuery);
        }
        return fetchPriceRequestQuery;
    }

    /**
     * Requires mcc, and a blank mcc gives null even if mnc is set. mnc is optional, so "250" and
     * "01" give "mcc=250&mnc=01", while "250" and a blank mnc give "mcc=250".
     */
    static String getFetchPriceDetailsQuery(String mcc, String mnc) {
        String fetchPriceRequestQuery = null;
        if (StringUtils.isBlank(mcc)) {
            LogHelper.log("INAPP", 5, "FortumoUtil::getFetchPriceDetailsRequestQuery:invalid mcc.");
        } else {
            fetchPriceRequestQuery = "mcc" + "=" + mcc;
            if (!StringUtils.isBlank(mnc)) {
                fetchPriceRequestQuery += ("&mnc" + "=" + mnc);
                LogHelper.log("INAPP", 1, "FortumoUtil::getFetchPriceDetailsRequestQuery:found valid mnc.");
            }

            LogHelper.log("INAPP", 1, "FortumoUtil::getFetchPriceDetailsRequestQuery:fetchPriceRequest: " + fetchPriceRequestQuery);
        }
        return fetchPriceRequestQuery;
    }
}
