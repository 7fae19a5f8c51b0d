// Stand-in for the Amazon Appstore IAP SDK (not available here): a product that can be bought.
package com.amazon.device.iap.model;

public final class Product {
    private final String sku;
    private final ProductType productType;

    public Product(String sku, ProductType productType) {
        this.sku = sku;
        this.productType = productType;
    }
}
