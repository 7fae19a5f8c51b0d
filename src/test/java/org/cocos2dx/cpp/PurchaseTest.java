/*
 * Checks Amazon purchases made through AppActivity: paid purchases are granted, stored and
 * fulfilled, unpaid ones are refused, a receipt is not granted twice, and a refunded one is
 * revoked on resume. PurchasingService's local customer pays only after setCustomerPays(true), and
 * the store's answers run only when the main looper is idled.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.amazon.device.iap.PurchasingService;
import com.amazon.sample.iap.consumable.MySku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * Set in a field initializer, so each test gets a freshly set-up activity, and its new
     * application makes the store start anew.
     */
    private final ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();

    private List<String> statuses() {
        List<String> statuses = new ArrayList<String>();
        // Opens the file that PurchaseDataSource writes; flags 0 open it read-write without
        // creating it.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.get().getDatabasePath("purchases.db").getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT status FROM purchases", null);
        while (cursor.moveToNext()) {
            statuses.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return statuses;
    }

    private void restart() {
        // Pausing and resuming runs deactivate and activate again and sends the three resume
        // requests, as returning to the app would.
        app.pause().resume();
        Game.idle();
    }

    @Test
    public void paidPurchasesAreGrantedStoredAndFulfilled() {
        PurchasingService.setCustomerPays(true);
        AppActivity.amazonPay(MySku.ORANGE.getSku());
        AppActivity.amazonPay(MySku.APPLE.getSku());
        Game.idle();

        assertEquals("[amazonPayCallBack 1, amazonPayCallBack 1]", Game.nativeCalls().toString());
        assertEquals("[FULFILLED, FULFILLED]", statuses().toString());
        // both fulfilments reached the store: nothing is pending on the next resume
        restart();
        assertEquals(2, Game.nativeCalls().size());
    }

    @Test
    public void unpaidPurchaseFails() {
        AppActivity.amazonPay(MySku.ORANGE.getSku());
        Game.idle();

        assertEquals("Purchase failed!", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", Game.nativeCalls().toString());
        assertEquals("[]", statuses().toString());
    }

    @Test
    public void receiptSeenAgainIsNotGrantedTwice() {
        PurchasingService.setCustomerPays(true);
        AppActivity.amazonPay(MySku.ORANGE.getSku());
        Game.idle();
        // true asks for every receipt ever issued, so the fulfilled one comes back; it is answered
        // with 0, and its row stays single and FULFILLED.
        PurchasingService.getPurchaseUpdates(true);
        Game.idle();

        assertEquals("[amazonPayCallBack 1, amazonPayCallBack 0]", Game.nativeCalls().toString());
        assertEquals("[FULFILLED]", statuses().toString());
    }

    @Test
    public void canceledReceiptIsRevokedOnResume() {
        PurchasingService.setCustomerPays(true);
        AppActivity.amazonPay(MySku.APPLE.getSku());
        Game.idle();
        PurchasingService.cancel(MySku.APPLE.getSku());
        // The refund puts the canceled receipt among those the next non-reset update returns, so
        // the resume delivers it.
        restart();

        assertEquals("[amazonPayCallBack 1, amazonPayCallBack 0]", Game.nativeCalls().toString());
    }
}
