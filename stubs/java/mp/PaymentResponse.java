/*
 * Stand-in for mp.PaymentResponse (Fortumo in-app payments SDK), which no registry serves: reads the
 * outcome of a payment from the result intent of the payment screen. Only the intent decides: the
 * stand-in payment screen always answers MpUtils.MESSAGE_STATUS_FAILED.
 */
package mp;

import android.content.Intent;

import java.util.Date;

public class PaymentResponse {
    static final String EXTRA_BILLING_STATUS = "mp.billing_status";
    static final String EXTRA_DATE = "mp.date";
    static final String EXTRA_CREDIT_AMOUNT = "mp.credit_amount";
    static final String EXTRA_CREDIT_NAME = "mp.credit_name";
    static final String EXTRA_PAYMENT_CODE = "mp.payment_code";
    static final String EXTRA_PRICE_AMOUNT = "mp.price_amount";
    static final String EXTRA_PRICE_CURRENCY = "mp.price_currency";
    static final String EXTRA_PRODUCT_NAME = "mp.product_name";
    static final String EXTRA_SERVICE_ID = "mp.service_id";
    static final String EXTRA_USER_ID = "mp.user_id";
    static final String EXTRA_MESSAGE_ID = "mp.message_id";

    private final Intent data;

    public PaymentResponse(Intent data) {
        this.data = data != null ? data : new Intent();
    }

    public int getBillingStatus() {
        return data.getIntExtra(EXTRA_BILLING_STATUS, MpUtils.MESSAGE_STATUS_NOT_SENT);
    }

    public Date getDate() {
        long time = data.getLongExtra(EXTRA_DATE, -1L);
        return time == -1L ? null : new Date(time);
    }

    public String getCreditAmount() {
        return data.getStringExtra(EXTRA_CREDIT_AMOUNT);
    }

    public String getCreditName() {
        return data.getStringExtra(EXTRA_CREDIT_NAME);
    }

    public String getPaymentCode() {
        return data.getStringExtra(EXTRA_PAYMENT_CODE);
    }

    public String getPriceAmount() {
        return data.getStringExtra(EXTRA_PRICE_AMOUNT);
    }

    public String getPriceCurrency() {
        return data.getStringExtra(EXTRA_PRICE_CURRENCY);
    }

    public String getProductName() {
        return data.getStringExtra(EXTRA_PRODUCT_NAME);
    }

    public String getServiceId() {
        return data.getStringExtra(EXTRA_SERVICE_ID);
    }

    public String getUserId() {
        return data.getStringExtra(EXTRA_USER_ID);
    }

    public long getMessageId() {
        return data.getLongExtra(EXTRA_MESSAGE_ID, 0L);
    }
}
