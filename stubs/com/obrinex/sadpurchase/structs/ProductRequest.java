/*
 * Stand-in for the maker's billing service (see PurchaseManager): a product that the app offers.
 */
package com.obrinex.sadpurchase.structs;

public class ProductRequest {

    private final String productId;

    /**
     * The offer key and the product type matter only to the store.
     */
    public ProductRequest(String offerKey, String productId, String type) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}
