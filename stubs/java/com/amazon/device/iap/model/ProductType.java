// Stand-in for the Amazon Appstore IAP SDK (not available here): the kinds of product.
package com.amazon.device.iap.model;

public enum ProductType {
    CONSUMABLE, ENTITLED, SUBSCRIPTION
}
