// Stand-in for the WeChat SDK (not available here): WeChat's answer, carried in an Intent's extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

    public int errCode;

    public static boolean isIn(Bundle bundle) {
        return bundle != null && bundle.containsKey(KEY_ERR_CODE);
    }

    // What the WeChat app does when it answers.
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }
}
