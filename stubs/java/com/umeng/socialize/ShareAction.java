// Stand-in for the Umeng social SDK (not available here): a share to one platform; the share is kept
// in UMShareAPI.shared when the platform has an account, and fails otherwise.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private UMShareListener listener;
    public SHARE_MEDIA platform;
    public String title;
    public String text;
    public String targetUrl;
    public UMImage media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    /**
     * Unlike Umeng, which hands the share to the platform's app and answers later, this stub
     * answers before returning, by whether a test signed an account in.
     */
    public void share() {
        UMShareAPI api = UMShareAPI.get(activity);
        if (api.account(platform) == null) {
            listener.onError(platform, new IllegalStateException("no " + platform + " account on this device"));
        } else {
            api.shared.add(this);
            listener.onResult(platform);
        }
    }
}
