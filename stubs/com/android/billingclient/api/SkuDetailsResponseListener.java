// Stands in for Play Billing (com.android.billingclient:billing; the only served version, 4.0.0, lacks Purchase.getSku()):
// the listener of product details.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
