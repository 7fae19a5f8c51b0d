// Stand-in for the Amazon Appstore IAP SDK (not available here): what the app tells the store of a receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
