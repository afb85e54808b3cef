/*
 * Stand-in for mp.PaymentRequest (Fortumo in-app mobile payments SDK), which no registry serves. Built with
 * PaymentRequestBuilder; toIntent gives the intent of the payment screen (mp.MpActivity, also a stand-in)
 * carrying the request as extras.
 */
package mp;

import android.app.Activity;
import android.content.Intent;

public class PaymentRequest {
    static final String EXTRA_SERVICE_ID = "mp.service_id";
    static final String EXTRA_APP_SECRET = "mp.app_secret";
    static final String EXTRA_DISPLAY_STRING = "mp.display_string";
    static final String EXTRA_PRODUCT_NAME = "mp.product_name";
    static final String EXTRA_TYPE = "mp.type";
    static final String EXTRA_ICON = "mp.icon";

    private final String serviceId;
    private final String appSecret;
    private final String displayString;
    private final String productName;
    private final int type;
    private final int icon;

    private PaymentRequest(PaymentRequestBuilder builder) {
        serviceId = builder.serviceId;
        appSecret = builder.appSecret;
        displayString = builder.displayString;
        productName = builder.productName;
        type = builder.type;
        icon = builder.icon;
    }

    public Intent toIntent(Activity activity) {
        return new Intent(activity, MpActivity.class)
                .putExtra(EXTRA_SERVICE_ID, serviceId)
                .putExtra(EXTRA_APP_SECRET, appSecret)
                .putExtra(EXTRA_DISPLAY_STRING, displayString)
                .putExtra(EXTRA_PRODUCT_NAME, productName)
                .putExtra(EXTRA_TYPE, type)
                .putExtra(EXTRA_ICON, icon);
    }

    public static class PaymentRequestBuilder {
        private String serviceId;
        private String appSecret;
        private String displayString;
        private String productName;
        private int type;
        private int icon;

        public PaymentRequestBuilder setService(String serviceId, String appSecret) {
            this.serviceId = serviceId;
            this.appSecret = appSecret;
            return this;
        }

        public PaymentRequestBuilder setDisplayString(String displayString) {
            this.displayString = displayString;
            return this;
        }

        public PaymentRequestBuilder setProductName(String productName) {
            this.productName = productName;
            return this;
        }

        public PaymentRequestBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public PaymentRequestBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public PaymentRequest build() {
            if (serviceId == null || appSecret == null) {
                throw new IllegalArgumentException("Service id and app secret must be set");
            }
            return new PaymentRequest(this);
        }
    }
}
