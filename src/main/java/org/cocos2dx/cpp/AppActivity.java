/*
 * Loads the game's native library, sets up Amazon purchasing on creation, and on every resume asks
 * the store for the user, the pending purchases and the products. The static methods are what the
 * game calls: they reach the store or open UMShareActivity for login and sharing, and the results
 * come back later through native callbacks. They use the static instance, so an AppActivity must
 * have been created first.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.sample.iap.consumable.MySku;
import com.amazon.sample.iap.consumable.SampleIapManager;
import com.amazon.sample.iap.consumable.SamplePurchasingListener;
import com.valtavia.secretgarden.UMShareActivity;

import java.util.HashSet;
import java.util.Set;

// The game's activity: loads the game's native library and serves the calls that the game makes through JNI.
public class AppActivity extends Activity {

    static {
        System.loadLibrary("cocos2dcpp");
    }

    private static AppActivity instance;
    private SampleIapManager iapManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAppContext and the static methods below read this field; a later AppActivity replaces
        // it.
        instance = this;

        iapManager = new SampleIapManager(this);
        PurchasingService.registerListener(getApplicationContext(), new SamplePurchasingListener(iapManager));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // activate runs before the three requests whose answers the listener hands to iapManager;
        // deactivate in onPause pairs with it.
        iapManager.activate();

        final Set<String> productSkus = new HashSet<String>();
        for (final MySku mySku : MySku.values()) {
            productSkus.add(mySku.getSku());
        }
        PurchasingService.getUserData();
        // false asks only for updates since the last request rather than the whole history;
        // PurchaseTest's restart relies on fulfilled receipts not coming back.
        PurchasingService.getPurchaseUpdates(false);
        PurchasingService.getProductData(productSkus);
    }

    @Override
    protected void onPause() {
        super.onPause();
        iapManager.deactivate();
    }

    public static Context getAppContext() {
        return instance;
    }

    public void showMessage(final String message) {
        // The toast is posted to the UI thread so the game may call this from its own thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Called by the game: buys one SKU through the Amazon Appstore.
    public static void amazonPay(String sku) {
        // The answer comes later. A granted purchase reaches the game as amazonPayCallBack(1), and
        // a receipt seen again or canceled reaches it as 0. An unpaid purchase reaches the game
        // with no callback at all, only a toast, as PurchaseTest shows.
        PurchasingService.purchase(sku);
    }

    // Called by the game: logs in with "WeiXin", "QQ" or "Weibo".
    public static void loginAuth(String platform) {
        Intent intent = new Intent(instance, UMShareActivity.class);
        intent.putExtra("LoginOrShare", "Login");
        intent.putExtra("LoginPlatform", platform);
        instance.startActivity(intent);
    }

    // Called by the game: shares to "WeiXin", "WeiXinCircle", "Sina" or "QQZone".
    public static void share(String shareType, String imagePath, String title, String content, String targetUrl) {
        Intent intent = new Intent(instance, UMShareActivity.class);
        intent.putExtra("LoginOrShare", "Share");
        intent.putExtra("ShareType", shareType);
        intent.putExtra("ImagePath", imagePath);
        intent.putExtra("Title", title);
        intent.putExtra("Content", content);
        intent.putExtra("TargetUrl", targetUrl);
        instance.startActivity(intent);
    }

    public static native void amazonPayCallBack(int result);

    public static native String getLocalizedText(int id);
}
