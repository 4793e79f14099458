package com.example.android.trivialdrivesample.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Information about available products.
 */
public class Inventory {
    // SKU and its details
    Map<String, SkuDetails> skuDetailsMap = new HashMap<String, SkuDetails>();
    // SKU and its purchase
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /**
     * Returns the SKUs of purchases whose item type equals targetItemType. The list is empty when
     * none match. The order follows HashMap iteration, so it is unspecified.
     */
    List<String> getPurchaseIds(String targetItemType) {
        List<String> ids = new ArrayList<String>();
        for (Purchase purchase : purchaseMap.values()) {
            if (purchase.getItemType().equals(targetItemType)) {
                ids.add(purchase.getSku());
            }
        }

        return ids;
    }

    /**
     * Keyed by SKU: a second purchase with the same SKU replaces the first.
     */
    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * Keyed by SKU, like purchases: later details for the same SKU overwrite earlier ones.
     */
    void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * Returns the purchase details for a given product, or null if there is no
     * purchase.
     *
     * @param sku The product ID.
     * @return The purchase, or null if there is no purchase.
     */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }
}
