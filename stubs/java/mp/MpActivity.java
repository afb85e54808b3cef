/*
 * Stand-in for mp.MpActivity (the payment screen of the Fortumo in-app payments SDK), which no registry
 * serves. There is no Fortumo server here, so no payment can be made: the screen finishes at once with
 * RESULT_CANCELED and billing status MpUtils.MESSAGE_STATUS_FAILED for the requested product.
 * Needs a manifest entry.
 */
package mp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent()
                .putExtra(PaymentResponse.EXTRA_BILLING_STATUS, MpUtils.MESSAGE_STATUS_FAILED)
                .putExtra(PaymentResponse.EXTRA_SERVICE_ID, request.getStringExtra(PaymentRequest.EXTRA_SERVICE_ID))
                .putExtra(PaymentResponse.EXTRA_PRODUCT_NAME, request.getStringExtra(PaymentRequest.EXTRA_PRODUCT_NAME));
        setResult(RESULT_CANCELED, result);
        finish();
    }
}
