// Stand-in for the billing library's SkuDetails: the product id of an item the IabHelper stand-in knows.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
    final String itemType;
    final String sku;

    public SkuDetails(String itemType, String sku) {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
