/*
 * Maps each purchasable item to the SKU string used for it in the store; getSku returns exactly
 * the string passed to the constant's constructor.
 */
package com.amazon.sample.iap.consumable;

/**
 * The MySku enumeration maintains SKUs mapped
 * to the various items available for purchase in
 * the application. It is used as a central place
 * to manage the SKUs used in this application.
 */
public enum MySku {
    /**
     * Represents a consumable SKU.
     */
    ORANGE("com.amazon.sample.iap.consumable.orange"),
    APPLE("com.amazon.sample.iap.consumable.apple")
    ;

    /**
     * Set once per constant at construction and never changed afterwards.
     */
    private final String sku;

    /**
     * Gets the SKU.
     *
     * @return The SKU.
     */
    public String getSku() {
        return this.sku;
    }

    private MySku(final String sku) {
        this.sku = sku;
    }
}
