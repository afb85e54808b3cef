/*
 * A single-method callback interface that hands a PurchaseStatus result to its implementer.
 */
package com.bratavio.sdk.premium;

public interface PurchaseCallback {

	void onResult(PurchaseStatus result);

}
