// Stand-in for the Umeng social SDK (not available here): sign-in through the platforms' apps,
// none of which is on this machine. A platform has an account only once a test's own call signs one in.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI api;

    private final Context application;
    private final Map<SHARE_MEDIA, Map<String, String>> accounts = new EnumMap<SHARE_MEDIA, Map<String, String>>(SHARE_MEDIA.class);
    // What was shared, for a test to read.
    public final List<ShareAction> shared = new ArrayList<ShareAction>();

    private UMShareAPI(Context application) {
        this.application = application;
    }

    // One per application: a new application stands for a new device, with no account signed in.
    public static UMShareAPI get(Context context) {
        if (api == null || api.application != context.getApplicationContext()) {
            api = new UMShareAPI(context.getApplicationContext());
        }
        return api;
    }

    // For a test's own call only: signs an account in, with the data that the platform gives.
    public void signIn(SHARE_MEDIA platform, Map<String, String> data) {
        accounts.put(platform, data);
    }

    Map<String, String> account(SHARE_MEDIA platform) {
        return accounts.get(platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SHARE_MEDIA.WEIXIN
                : platform == SHARE_MEDIA.QZONE ? SHARE_MEDIA.QQ : platform);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, ACTION_GET_PROFILE, listener);
    }

    private void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        Map<String, String> data = account(platform);
        if (data == null) {
            listener.onError(platform, action, new IllegalStateException("no " + platform + " account on this device"));
        } else {
            listener.onComplete(platform, action, data);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
