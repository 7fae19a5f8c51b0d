/*
 * Receives the store's four kinds of answers, logs each request status and passes the outcome to
 * SampleIapManager, which does the granting and the bookkeeping. A successful answer is always
 * forwarded. A failure either clears the user, disables all purchases or reports a failed SKU,
 * while a failed purchase-updates answer is only logged.
 */
package com.amazon.sample.iap.consumable;

import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

/**
 * The SamplePurchasingListener receives the answers of the Amazon Appstore
 * and hands each of them to the SampleIapManager.
 */
public class SamplePurchasingListener implements PurchasingListener {

    /**
     * AppActivityTest counts the log lines under this tag, one for each answer received here, so
     * renaming it changes that count.
     */
    private static final String TAG = "SampleIAPManager";

    private final SampleIapManager iapManager;

    public SamplePurchasingListener(final SampleIapManager iapManager) {
        this.iapManager = iapManager;
    }

    @Override
    public void onUserDataResponse(final UserDataResponse response) {
        Log.d(TAG, "onUserDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == UserDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.setAmazonUserId(response.getUserData().getUserId(), response.getUserData().getMarketplace());
        } else {
            // Nulls tell the manager that no user is known after a failed request.
            iapManager.setAmazonUserId(null, null);
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        Log.d(TAG, "onProductDataResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            iapManager.enablePurchaseForSkus(response.getProductData());
            iapManager.disablePurchaseForSkus(response.getUnavailableSkus());
        } else {
            iapManager.disableAllPurchases();
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse response) {
        Log.d(TAG, "onPurchaseResponse: " + response.getRequestStatus());
        final Receipt receipt = response.getReceipt();
        if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
            iapManager.handleReceipt(receipt, response.getUserData());
        } else {
            // A failed answer may carry no receipt, as in PurchaseTest's unpaid purchase, so
            // purchaseFailed must accept a null SKU.
            iapManager.purchaseFailed(receipt == null ? null : receipt.getSku());
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse response) {
        Log.d(TAG, "onPurchaseUpdatesResponse: " + response.getRequestStatus());
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            for (final Receipt receipt : response.getReceipts()) {
                iapManager.handleReceipt(receipt, response.getUserData());
            }
            // Receipts arrive in pages; the next page is requested with reset false and is handled
            // by this same method when it arrives.
            if (response.hasMore()) {
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }
}
