// Stand-in for the billing library's Purchase: one purchase held by the IabHelper stand-in; only a test creates one.
package com.example.android.trivialdrivesample.util;

public class Purchase {
    final String itemType;
    final String sku;
    final long purchaseTime;

    public Purchase(String itemType, String sku, long purchaseTime) {
        this.itemType = itemType;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /** BillingActivity calls it before recording the expiry; with no store behind it there is nothing to tell. */
    public void a() {
    }
}
