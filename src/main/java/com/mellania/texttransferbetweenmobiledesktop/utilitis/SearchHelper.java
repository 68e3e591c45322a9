package com.mellania.texttransferbetweenmobiledesktop.utilitis;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

public class SearchHelper {

    /**
     * Returns the product ids (skus) held by the purchases, in order; an empty list for null.
     */
    public static List<String> getPurchasedProductIdListing(List<Purchase> purchases) {
        List<String> productIds = new ArrayList<>();
        if (purchases != null) {
            for (Purchase purchase : purchases) {
                // A purchase can hold several skus, and duplicates are kept; for example, [full]
                // and [a, b] give [full, a, b].
                productIds.addAll(purchase.getSkus());
            }
        }
        return productIds;
    }
}
