// Stand-in for the Amazon Appstore IAP SDK and the store behind it (billing, not rebuilt here).
// One local customer, who does not pay unless a test's own call says so. Answers come on the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class PurchasingService {
    private static final UserData CUSTOMER = new UserData("local-customer", "US");

    private static Context device;
    private static PurchasingListener listener;
    private static boolean customerPays;
    private static final Map<String, Receipt> issued = new LinkedHashMap<String, Receipt>();
    // Receipts that the next purchase updates answer: unfulfilled ones, and ones canceled since.
    private static final Map<String, Receipt> pending = new LinkedHashMap<String, Receipt>();

    private PurchasingService() {
    }

    // A new application stands for a new device: its store starts anew.
    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        if (device != context.getApplicationContext()) {
            device = context.getApplicationContext();
            customerPays = false;
            issued.clear();
            pending.clear();
        }
        listener = purchasingListener;
    }

    public static void getUserData() {
        answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, CUSTOMER));
            }
        });
    }

    /**
     * Every requested SKU comes back as an available consumable and none as unavailable in this
     * stub, whereas the Amazon store answers from the app's catalog.
     */
    public static void getProductData(Set<String> skus) {
        final Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            products.put(sku, new Product(sku, ProductType.CONSUMABLE));
        }
        answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL,
                        products, new HashSet<String>()));
            }
        });
    }

    /**
     * Returns nothing in this stub; in the Amazon SDK this method and the other requests return a
     * RequestId that the answer carries back.
     */
    public static void purchase(final String sku) {
        answer(new Runnable() {
            public void run() {
                if (!customerPays) {
                    listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, CUSTOMER, null));
                    return;
                }
                Receipt receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, false);
                issued.put(receipt.getReceiptId(), receipt);
                pending.put(receipt.getReceiptId(), receipt);
                listener.onPurchaseResponse(new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, CUSTOMER, receipt));
            }
        });
    }

    public static void getPurchaseUpdates(final boolean reset) {
        answer(new Runnable() {
            public void run() {
                List<Receipt> receipts = new ArrayList<Receipt>((reset ? issued : pending).values());
                for (Receipt receipt : receipts) {
                    if (receipt.isCanceled()) {
                        pending.remove(receipt.getReceiptId());
                    }
                }
                listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                        PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, CUSTOMER, receipts, false));
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            pending.remove(receiptId);
        }
    }

    // For a test's own call only: whether the customer pays for what is bought from now on.
    public static void setCustomerPays(boolean pays) {
        customerPays = pays;
    }

    // For a test's own call only: the store cancels the receipts of a SKU (a refund).
    public static void cancel(String sku) {
        for (Receipt receipt : new ArrayList<Receipt>(issued.values())) {
            if (receipt.getSku().equals(sku)) {
                Receipt canceled = new Receipt(receipt.getReceiptId(), sku, receipt.getProductType(), true);
                issued.put(canceled.getReceiptId(), canceled);
                pending.put(canceled.getReceiptId(), canceled);
            }
        }
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }
}
