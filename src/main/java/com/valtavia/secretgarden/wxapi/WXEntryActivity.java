/*
 * Receives WeChat's answer through the intent that starts it, hands it to the static response
 * according to its error code, then closes itself.
 */
package com.valtavia.secretgarden.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

// The activity that WeChat returns to; hands WeChat's answer to response.
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Shared by all instances; it must hold a callback by the time an answer arrives.
	 */
	public static WXCallBack response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only ERR_OK counts as success and only ERR_USER_CANCEL as cancel; every other code goes
		// to failed.
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			response.success(resp);
		} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
			response.cancel(resp);
		} else {
			response.failed(resp);
		}
		finish();
	}
}
