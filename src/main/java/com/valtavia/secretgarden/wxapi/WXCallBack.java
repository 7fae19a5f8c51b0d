/*
 * Three outcomes of a WeChat answer; WXEntryActivity calls exactly one of them per answer.
 */
package com.valtavia.secretgarden.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

// What WXEntryActivity hands WeChat's answer to.
public interface WXCallBack {
	void success(BaseResp resp);

	void failed(BaseResp resp);

	void cancel(BaseResp resp);
}
