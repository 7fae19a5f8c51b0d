/*
 * Processes in-app purchase receipts from Amazon's PurchasingService and records them in a local
 * PurchaseDataSource. handleReceipt sends consumable receipts to handleConsumablePurchase. That
 * method either handles a cancellation or, after the mock verification, checks the stored record
 * and grants the purchase. Granting stores the receipt as PAID, moves it to FULFILLED, and only
 * then tells Amazon the receipt is fulfilled. The result goes back to the game through the static
 * AppActivity.amazonPayCallBack: 1 for a granted purchase, 0 for a cancellation or a refused
 * status change. activate opens the data source and deactivate closes it, and the grant path reads
 * and writes it, so receipts are handled between those two calls.
 */
package com.amazon.sample.iap.consumable;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.Map;
import java.util.Set;

import org.cocos2dx.cpp.AppActivity;

/**
 * The SampleIAPManager handles the actual purchase transaction on the
 * device. In this application, the SampleIAPManager consists of methods
 * that would be performed on a developer's server. Since the SampleIAPManager
 * is just an example, it is running on the device, but in a real implementation,
 * this would be running on the developer's server.
 */
public class SampleIapManager {

    /**
     * Log tag for the grant success, refusal and error messages.
     */
    private static final String TAG = "SampleIAPManager";

    /**
     * Holds the purchase records. It is built from the application context in the constructor, and
     * activate and deactivate open and close it.
     */
    private final PurchaseDataSource dataSource;
    private final Context context;
    /**
     * Used only for on-screen messages; the purchase result callback is static on AppActivity and
     * does not go through this field.
     */
    private final AppActivity mainActivity;

    private final static String REMAINING = "REMAINING";
    private static final String CONSUMED = "CONSUMED";

    public SampleIapManager(AppActivity mainActivity) {
        // Get a reference to the current activity to enable user interaction with it.
        this.mainActivity = mainActivity;

        // Get a reference to the application context to enable access to storage, packages, resources, etc.
        this.context = mainActivity.getApplicationContext();
        this.dataSource = new PurchaseDataSource(this.context);
    }

    /**
     * Called with the AmazonUserId and marketplace of the current user. No action is taken here.
     *
     * @param newAmazonUserId The AmazonUserId of the current user.
     * @param newAmazonMarketplace The marketplace of the current user.
     */
    public void setAmazonUserId(final String newAmazonUserId, final String newAmazonMarketplace) {


    }

    /**
     * Called with the SKUs that are available for purchase. No action is taken here.
     *
     * @param productData The collection of productData that is enabled for purchase.
     */
    public void enablePurchaseForSkus(final Map<String, Product> productData) {

    }

    /**
     * Called with the SKUs that are no longer available for purchase. No action is taken here.
     *
     * @param unavailableSkus The set of skus that no longer available for purchase.
     */
    public void disablePurchaseForSkus(final Set<String> unavailableSkus) {

    }

    /**
     * Called when no SKU can be purchased. No action is taken here.
     */
    public void disableAllPurchases() {

    }

    /**
     * Handles a consumable purchase retrieved through a PurchaseUpdatesResponse.
     * To manage this transaction and provide an entitlement to the customer, the purchase information
     * is sent to your service to validate and to save a permanent record of the purchase.
     * Once you validate the orderId and ensure you have never seen it before,
     * then the entitlement is granted. Once the entitlement is granted, FulfillmentResult.FULFILLED is sent
     * to Amazon.
     *
     * @param receipt The purchase receipt you create for the customer.
     * @param userData The user data you create for the user.
     */
    public void handleConsumablePurchase(final Receipt receipt, final UserData userData) {
        // Any Throwable from the steps below ends in a retry message. Exceptions inside
        // grantConsumablePurchase are caught there and never reach this handler.
        try {
            // If the transaction is canceled, revoke any offered perks.
            if (receipt.isCanceled()) {
                // A cancelled receipt skips verification and storage entirely, and the game
                // callback always gets 0 on this path.
                revokeConsumablePurchase(receipt, userData);
                AppActivity.amazonPayCallBack(0);
            } else {

                // Since this example application is running on the device, we call
                // a method that might in a "real" implementation be performed on your
                // developer server.
                // Verify this receipt with your developer service.
                boolean isVerified = verifyReceiptFromYourService(receipt.getReceiptId(), userData);
                if (!isVerified) {
                    // You should have a strategy to handle the scenario when Amazon Appstore claims
                    // that a purchase is legit, but you think it is not. This can help you reduce fraud
                    // or chargebacks.
                    mainActivity.showMessage("Purchase cannot be verified, please retry later.");
                } else {
                    // You can double check if the receipt have been fulfilled before. If yes, you should simply send
                    // a notifyFulfillment back to Amazon Appstore. This can help you recover from network failure scenarios.
                    final boolean alreadyFullfilled = receiptAlreadyFulfilled(receipt.getReceiptId(), userData);
                    // For example, a receipt already stored as PAID makes this check true. Amazon
                    // is then told FULFILLED again, and the method returns without creating
                    // another record or calling the game callback. A missing record, or one marked
                    // FULFILLED or UNAVAILABLE, falls through to the grant.
                    if (alreadyFullfilled) {
                        PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
                        return;
                    }

                    // Successful transaction, so grant the purchase.
                    grantConsumablePurchase(receipt, userData);
                }
            }
        }catch (final Throwable th) {
            // Any exception during processing of the receipt is handled here.
            mainActivity.showMessage("Purchase cannot be completed, please retry");
        }
    }

    /**
     * Calls a specific handlePurchase method based on the type of SKU being purchased.
     *
     * @param receipt The receipt associated with the purchase.
     * @param userData The userData  associated with the purchase.
     */
    public void handleReceipt(final Receipt receipt, final UserData userData) {
        /**
         * Handle the purchase of each type of SKU in a separate method, based
         * on the ProductType.
         */
        switch(receipt.getProductType()) {
            // Only consumable receipts are processed. Any other product type reaches the empty
            // default and is ignored, with no message and no callback.
            case CONSUMABLE:
                handleConsumablePurchase(receipt, userData);
                break;
            default:
        }
    }

    /**
     * Pops a message indicating a failed purchase.
     *
     * @param sku The SKU of the product that was purchased.
     */
    public void purchaseFailed(String sku) {
        mainActivity.showMessage("Purchase failed!");
    }

    /**
     * Revokes an offered perk.
     *
     * @param receipt The receipt for the purchased SKU.
     * @param userData The userData for the purchased SKU.
     */
    private void revokeConsumablePurchase(final Receipt receipt, final UserData userData) {


    }

    /**
     * Grants an offered perk.
     *
     * @param receipt The receipt for the purchased SKU.
     * @param userData The userData for the purchased SKU.
     */
    private void grantConsumablePurchase(Receipt receipt, UserData userData) {

        try {
            // Stores the receipt as PAID for this user, so the status change on the next line has
            // a record to move.
            createPurchase(receipt.getReceiptId(), userData.getUserId());

            // The update names the expected current status. When the data source reports that it
            // did not apply, no fulfillment is sent and the game callback gets 0; the log reads
            // this as the status having already changed.
            if (this.updatePurchaseStatus(receipt.getReceiptId(), PurchaseDataSource.PurchaseStatus.PAID, PurchaseDataSource.PurchaseStatus.FULFILLED)) {
                AppActivity.amazonPayCallBack(1);
                Log.i(TAG, "Successfuly update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId());
                // Amazon is told FULFILLED only after the local record has reached FULFILLED, and
                // only on the path that also sends 1 to the game.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            } else {
                AppActivity.amazonPayCallBack(0);
                Log.w(TAG, "Failed to update purchase from PAID->FULFILLED for receipt id " + receipt.getReceiptId() + ", Status already changed.");
            }
        } catch (final Throwable e) {
            // Errors here are only logged: no message is shown, no callback is made and no
            // fulfillment is sent.
            Log.e(TAG, "Failed to grant consumable purchase, with error " + e.getMessage());
        }
    }


    /**
     * The client app should call the activate method when the application is in the foreground.
     */
    public void activate() {
        // Get the database ready.
        dataSource.open();
    }

    /**
     * The client app should call the deactivate method when the application is in the background.
     */
    public void deactivate() {
        // Clean up the database connection.
        dataSource.close();
    }

    /* MOCK HELPER FUNCTIONS START */

    /**
     * This function mocks what the server would do when verifying a receipt.
     * This mock function always returns true.
     *
     * @param receiptId The receipt Id.
     * @param userData The userData Id.
     *
     * @return true if the receipt is verified, otherwise false.
     */
    private boolean verifyReceiptFromYourService(final String receiptId, final UserData userData) {
        return true;
    }

    /**
     * You can implement according to your business model, included as an example,
     * if need to keep track of all the purchase receipts, check before you fulfill the receipt.
     *
     * @param receiptId The receipt Id.
     * @param userData The userData Id.
     *
     * @return true if a record exists for the receipt and its status is neither FULFILLED nor UNAVAILABLE.
     */
    private boolean receiptAlreadyFulfilled(final String receiptId, final UserData userData) {
        // The lookup key is the receipt id together with the user id taken from userData.
        final PurchaseRecord receiptRecord = dataSource.getPurchaseRecord(receiptId, userData.getUserId());
        // A null record short-circuits to false before getStatus is called. Status values are enum
        // constants, so != compares them by identity.
        return receiptRecord != null
                && PurchaseDataSource.PurchaseStatus.FULFILLED != receiptRecord.getStatus()
                && PurchaseDataSource.PurchaseStatus.UNAVAILABLE != receiptRecord.getStatus();
    }

    /**
     *
     * Update the purchase status from fromStatus to toStatus for the receipt Id provided.
     *
     * @param receiptId The receipt Id.
     * @param fromStatus The current purchase status.
     * @param toStatus The new status to be updated.
     */
    private boolean updatePurchaseStatus(final String receiptId, final PurchaseDataSource.PurchaseStatus fromStatus, final PurchaseDataSource.PurchaseStatus toStatus ) {
        // Returns the data source's result unchanged; grantConsumablePurchase uses it to choose
        // between the success path and the failure path.
        return dataSource.updatePurchaseStatus(receiptId, fromStatus, toStatus);
    }

    private void createPurchase(final String receiptId, final String userId) {
        // Every new record starts as PAID, which is the fromStatus that grantConsumablePurchase
        // expects right after this call.
        dataSource.createPurchase(receiptId, userId, PurchaseDataSource.PurchaseStatus.PAID);
    }

    /**
     * A stored purchase: receipt id, user id and purchase status.
     */
    public static class PurchaseRecord {
        /**
         * All fields start null and are filled only through the setters; receiptAlreadyFulfilled
         * inspects the status.
         */
        private String receiptId;
        private String userId;

        private PurchaseDataSource.PurchaseStatus status;

        public PurchaseDataSource.PurchaseStatus getStatus() {
            return status;
        }

        public void setStatus(final PurchaseDataSource.PurchaseStatus status) {
            this.status = status;
        }

        public String getReceiptId() {
            return receiptId;
        }

        public void setReceiptId(String receiptId) {
            this.receiptId = receiptId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
