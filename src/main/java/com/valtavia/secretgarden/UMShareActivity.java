/*
 * Runs one social login or one share per launch, chosen by intent extras, and reports the outcome
 * to native code through loginAuthCallBack or shareCallBack. onCreate reads the extras. It then
 * either starts an OAuth verify through UMShareAPI or builds a ShareAction in onShareClick.
 * Results arrive in static listeners, which reach the live activity through the static instance
 * field and then finish it. For WeChat login, the code handed to WXEntryActivity.response is
 * traded over Volley for an access token and then for the user's profile. Static fields carry the
 * values from one request to the next.
 */
package com.valtavia.secretgarden;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.valtavia.secretgarden.wxapi.WXCallBack;
import com.valtavia.secretgarden.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class UMShareActivity extends Activity {

	private SHARE_MEDIA platform;
	/**
	 * Set true only by sendLoginWeiXin and reset in each onCreate; onResume finishes the activity
	 * while it is true.
	 */
	public static boolean alreadDone = false;
	
	private String openid;
	private UMShareAPI mShareAPI;

	private String imagePath;
	private String title;
	private String content;
	private String targetUrl;

	/**
	 * Static Volley queue, created by the first onCreate that finds it null and reused by every
	 * later launch.
	 */
	public static RequestQueue mQueue;
	/**
	 * Static WeChat login state. CODE comes from WXEntryActivity. ACCESS_TOKEN, OPENID and UNIONID
	 * come from the token exchange, and NICKNAME and HEADIMG from the user-info request. Each
	 * request reads what the one before it stored.
	 */
	static String CODE;
	static String ACCESS_TOKEN;
	static String OPENID;
	static String UNIONID;
	static String NICKNAME;
	static String HEADIMG;
	
	/**
	 * The most recently created activity, which the static listeners and request callbacks use to
	 * show toasts, call UMShareAPI and finish; a newer launch replaces it.
	 */
	private static UMShareActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_umshare);
		// Reset because the static flag outlives earlier launches; a leftover true would make
		// onResume close this launch at once.
		alreadDone = false;
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		mShareAPI = UMShareAPI.get(this);
		instance = this;

		Intent intent = getIntent();
		String loginOrShare = intent.getStringExtra("LoginOrShare");
		// Only the exact value Login chooses login; any other value, including a missing extra,
		// takes the share path.
		if ("Login".equals(loginOrShare)) {
			String loginPlatform = intent.getStringExtra("LoginPlatform");
			// The LoginPlatform extra must be present, since equals is called on it directly; an
			// unknown value starts nothing and leaves the activity open.
			if(loginPlatform.equals("WeiXin")){
				sendLoginWeiXin();
			}else if(loginPlatform.equals("QQ")){
				sendLoginQQ();
			}else if(loginPlatform.equals("Weibo")){
				sendLoginSina();
			}
			Log.e("****** login");
		} else {
			Log.e("****** share");
			String shareType = intent.getStringExtra("ShareType");
			imagePath = intent.getStringExtra("ImagePath");
			title = intent.getStringExtra("Title");
			content = intent.getStringExtra("Content");
			targetUrl = intent.getStringExtra("TargetUrl");
			
			// Each known ShareType sets platform before onShareClick reads it; an unknown type
			// finishes at once without calling shareCallBack.
			if(shareType.equals("WeiXin")){
				platform = SHARE_MEDIA.WEIXIN;
				onShareClick(getCurrentFocus());
			}else if(shareType.equals("WeiXinCircle")){
				platform = SHARE_MEDIA.WEIXIN_CIRCLE;
				onShareClick(getCurrentFocus());
			}else if(shareType.equals("Sina")){
				platform = SHARE_MEDIA.SINA;
				onShareClick(getCurrentFocus());
			}else if(shareType.equals("QQZone")){
				platform = SHARE_MEDIA.QZONE;
				onShareClick(getCurrentFocus());
			}else{
				finish();
			}
		}
	}

	/**
	 * First OAuth step for all three platforms. WeChat is keyed by unionid and the others by
	 * openid. A non-empty id goes on to getPlatformInfo, whose result lands in
	 * umUserInfoAuthListener.
	 */
	private static UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			Log.e("*** success get user id");
			if (platform == SHARE_MEDIA.WEIXIN) {
				instance.openid = data.get("unionid");
			} else {
				instance.openid = data.get("openid");
			}

			if (instance.openid != null && !"".equals(instance.openid)) {
				instance.mShareAPI.getPlatformInfo(instance, platform, umUserInfoAuthListener);
			}

			instance.finish();

			for (String key : data.keySet()) {
				Log.e("Login auth onComplete " + key, data.get(key));
			}
			Log.e("Login auth", "onComplete");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.e("Login auth", "onError");

			// Error and cancel in this listener end the activity without calling
			// loginAuthCallBack.
			Toast.makeText(instance, AppActivity.getLocalizedText(3012), Toast.LENGTH_SHORT).show();
			instance.finish();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.e("Login auth", "onCancel");

			instance.finish();
		}
	};

	/**
	 * Turns the fetched profile into a loginAuthCallBack. The name defaults to nickname; QQ and
	 * Sina replace it with screen_name and give profile_image_url as the icon. For WeChat, icon
	 * stays null, so the check below sends nothing from here.
	 */
	private static UMAuthListener umUserInfoAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			String platformStr = "";

			if (platform == SHARE_MEDIA.WEIXIN) {
				platformStr = "WeiXin";
			} else if (platform == SHARE_MEDIA.QQ) {
				platformStr = "QQ";
			} else if (platform == SHARE_MEDIA.SINA) {
				// Sina is reported to native code as WeiBo, while the login extra that selects it
				// is spelled Weibo.
				platformStr = "WeiBo";
			}

			String icon = null;
			String name = data.get("nickname");
			if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.SINA) {
				icon = data.get("profile_image_url");
				name = data.get("screen_name");
			}

			// Only a non-empty name and icon are reported, and only as success; if either is
			// missing, no callback is made.
			if (name != null && !"".equals(name) && icon != null && !"".equals(icon)) {
				loginAuthCallBack(true, platformStr, instance.openid, name, icon);
			}

			instance.finish();

			for (String key : data.keySet()) {
				Log.e("Login auth onComplete get info " + key, data.get(key));
			}
			Log.e("Login auth", "onComplete get info");
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.e("Login auth", "onError get info");

			Toast.makeText(instance, AppActivity.getLocalizedText(3013), Toast.LENGTH_SHORT).show();
			instance.finish();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.e("Login auth", "onCancel get info");

			instance.finish();
		}
	};

	private static ShareBoardlistener shareBoardlistener = new ShareBoardlistener() {
		@Override
		public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
		}
	};

	/**
	 * Reports 1 to native code on success and 0 on error or cancel, finishing the activity in each
	 * case.
	 */
	private static UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			shareCallBack(1);
			instance.finish();

			Log.e("UMShareListener share onResult");
			// The toast text is the platform enum's string followed by a localized message.
			Toast.makeText(instance, platform + AppActivity.getLocalizedText(3014), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			shareCallBack(0);
			instance.finish();

			Log.e("UMShareListener share onError");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			shareCallBack(0);
			instance.finish();

			Log.e("UMShareListener share onCancel");
		}
	};

	/**
	 * Trades CODE for a token using the authorization_code grant. On success it stores unionid,
	 * openid and access_token, then chains to getUserInfo. A missing key makes getString throw
	 * JSONException. That, like a network error, reports failure using instance.openid.
	 */
	private static void getWeiXinAccessToken() {
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + UMShareActivity.CODE + "&grant_type=authorization_code";
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("weixin get ACCESS_TOKEN response received");
				try {
					JSONObject obj = new JSONObject(response);
					UMShareActivity.UNIONID = obj.getString("unionid");
					UMShareActivity.OPENID = obj.getString("openid");

					UMShareActivity.ACCESS_TOKEN = obj.getString("access_token");

					getUserInfo();
					Log.e("***success get weixin ACCESS_TOKEN");
				} catch (JSONException e) {
					UMShareActivity.instance.finish();

					loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UMShareActivity.instance.finish();

				loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
				Log.e("TAG", error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}

	/**
	 * Second WeChat request. It needs ACCESS_TOKEN and OPENID from getWeiXinAccessToken, so it
	 * runs only from that response. On success it reports UNIONID as the id, matching the unionid
	 * key umAuthListener uses for WeChat.
	 */
	private static void getUserInfo() {
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + UMShareActivity.ACCESS_TOKEN + "&openid=" + UMShareActivity.OPENID;
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e("weixin get getUserInfo response: " + response);
				try {
					JSONObject obj = new JSONObject(response);

					UMShareActivity.NICKNAME = obj.getString("nickname");
					UMShareActivity.HEADIMG = obj.getString("headimgurl");

					UMShareActivity.instance.finish();
					loginAuthCallBack(true, "WeiXin", UMShareActivity.UNIONID, UMShareActivity.NICKNAME, UMShareActivity.HEADIMG);
					Log.e("***success get weixin ACCESS_TOKEN");
				} catch (JSONException e) {
					UMShareActivity.instance.finish();

					loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UMShareActivity.instance.finish();

				loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
				Log.e("TAG", error.getMessage(), error);
			}
		}) {
			// Decodes the body as UTF-8 whatever charset the response headers declare, so
			// non-ASCII nicknames are read with that encoding.
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				String str = null;
				try {
					str = new String(response.data, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
			}
		};

		mQueue.add(stringRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to UMShareAPI, so a platform app that returns to this activity can
		// complete the pending auth or share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public void sendLoginWeiXin() {
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		Log.e("***mShareAPI.doOauthVerify(this, platform, umAuthListener);");
		// Starts the SDK's WeChat OAuth and installs a WXCallBack on WXEntryActivity; only a
		// success with ERR_OK passes its code on to getWeiXinAccessToken.
		mShareAPI.doOauthVerify(this, platform, umAuthListener);

		WXEntryActivity.response = new WXCallBack() {

			@Override
			public void success(BaseResp resp) {
				if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
					SendAuth.Resp result = (SendAuth.Resp) resp;
					UMShareActivity.CODE = result.code;
					getWeiXinAccessToken();
				}else{
					// A success callback with a non-OK errCode only finishes, without calling
					// loginAuthCallBack.
					UMShareActivity.instance.finish();
				}
				Log.e("*** err code " + resp.errCode);
			}

			@Override
			public void failed(BaseResp resp) {
				Log.e("*** weixin login failed");
				UMShareActivity.instance.finish();
				loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
			}

			@Override
			public void cancel(BaseResp resp) {
				Log.e("*** weixin login cancel");
				UMShareActivity.instance.finish();
				loginAuthCallBack(false, "WeiXin", instance.openid, "", "");
			}
		};
		
		// Set before onCreate returns, so the activity finishes on its first onResume; later
		// WeChat results reach native code through the static fields and instance.
		alreadDone = true;
	}

	public void sendLoginQQ() {
		SHARE_MEDIA platform = SHARE_MEDIA.QQ;
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}

	public void sendLoginSina() {
		SHARE_MEDIA platform = SHARE_MEDIA.SINA;
		mShareAPI.doOauthVerify(this, platform, umAuthListener);
	}

	public void onShareClick(View v) {
		// Built on instance, the latest activity, with umShareListener receiving the outcome.
		ShareAction sa = new ShareAction(instance).setPlatform(platform).setCallback(umShareListener);
		if(title != null && !title.equals("")){
			sa = sa.withTitle(title);
		}else if(platform == SHARE_MEDIA.WEIXIN_CIRCLE){
			sa = sa.withTitle(content);
		}

		if(content != null && !content.equals("")){
			sa = sa.withText(content);
		}else if(platform == SHARE_MEDIA.SINA){
			sa = sa.withText(" ");
		}

		if(targetUrl != null && !targetUrl.equals("")){
			sa = sa.withTargetUrl(targetUrl);
		}
		
		if(imagePath != null && !imagePath.equals("")){
			try{
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				// When a link is given, WeChat and Sina images are scaled to exactly 180 by 180
				// pixels, whatever the aspect ratio. If decodeFile returns null, the exception
				// that follows is caught and the share goes out without media.
				if((platform == SHARE_MEDIA.SINA || platform == SHARE_MEDIA.WEIXIN) && (targetUrl != null && !targetUrl.equals(""))){
					bitmap = zoomImage(bitmap, 180.0f, 180.0f);
				}
				Log.e("bitmap size: " + bitmap.getWidth() + "*" + bitmap.getHeight());
				UMImage imImg = new UMImage(this, bitmap);
				
				sa = sa.withMedia(imImg);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		Log.e("title: " + title + ", content: " + content + ", targetUrl: " + targetUrl + ", imagePath: " + imagePath);
		sa.share();
	}
	
	/**
	 * 图片缩放
	 * 
	 * @param bgimage
	 *            源图片资源
	 * @param newWidth
	 *            缩放后宽度
	 * @param newHeight
	 *            缩放后高度
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
		// Scales each axis separately. For example, a 360 by 240 source with a 180 by 180 target
		// gives factors 0.5 and 0.75. createBitmap applies the matrix to the whole source, giving
		// 180 by 180.
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = (float) newWidth / width;
		float scaleHeight = (float) newHeight / height;
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// True only after sendLoginWeiXin ran in this launch, since onCreate resets it.
		if(alreadDone == true) {
			finish();
		}
	}

	/**
	 * Implemented in native code; the failure paths above pass empty strings for name and icon.
	 */
	public static native void loginAuthCallBack(boolean b, String platform, String openid, String name, String icon);
	
	/**
	 * result is 1 for a completed share and 0 for an error or cancel.
	 */
	public static native void shareCallBack(int result);
}
