/*
 * Drives login and sharing from the game's static calls. The test starts UMShareActivity from the
 * recorded intent and reads the results from native calls, toasts and the share platforms. A
 * platform has an account only where a test calls signIn. WeChat login also passes through
 * WXEntryActivity and two HTTP requests on UMShareActivity's static Volley queue.
 */
package com.valtavia.secretgarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.valtavia.secretgarden.wxapi.WXEntryActivity;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.Game;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UMShareActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private UMShareAPI platforms;

    @Before
    public void startGame() {
        Game.start();
        // The tests rely on this being the object UMShareActivity uses for the application:
        // sign-ins made here must reach it, and its shared list records the activity's shares.
        platforms = UMShareAPI.get(RuntimeEnvironment.getApplication());
    }

    private void signIn(SHARE_MEDIA platform, String... keysAndValues) {
        Map<String, String> data = new HashMap<String, String>();
        // keysAndValues alternate key and value, so "openid", "qq-1" maps openid to qq-1; an odd
        // count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        platforms.signIn(platform, data);
    }

    @Test
    public void qqAndWeiboLoginsGiveTheAccountToTheGame() {
        signIn(SHARE_MEDIA.QQ, "openid", "qq-1", "screen_name", "Ann", "profile_image_url", "http://qq/ann.png");
        signIn(SHARE_MEDIA.SINA, "openid", "wb-2", "screen_name", "Cy", "profile_image_url", "http://wb/cy.png");
        AppActivity.loginAuth("QQ");
        UMShareActivity screen = Game.startNext(UMShareActivity.class);
        AppActivity.loginAuth("Weibo");
        Game.startNext(UMShareActivity.class);

        // Each result lists the id, name and image URL from the sign-in; the callback names the
        // platform WeiBo although the game asked for Weibo.
        assertEquals("[loginAuthCallBack true QQ qq-1 Ann http://qq/ann.png, "
                + "loginAuthCallBack true WeiBo wb-2 Cy http://wb/cy.png]", Game.nativeCalls().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginWithNoAccountTellsTheUser() {
        AppActivity.loginAuth("Weibo");
        UMShareActivity screen = Game.startNext(UMShareActivity.class);

        // No Weibo account was signed in, so the screen shows text 3012, which getLocalizedText
        // gives as #3012 in these tests, as AppActivityTest shows.
        assertEquals("#3012", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    private WXEntryActivity answerFromWeChat(int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        Bundle extras = new Bundle();
        // toBundle writes the answer in the extras format that handleIntent reads back, so
        // WXEntryActivity's onCreate delivers it to onResp during setup().
        resp.toBundle(extras);
        intent.putExtras(extras);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    @Test
    public void weChatLoginExchangesTheCodeForTheUser() throws Exception {
        signIn(SHARE_MEDIA.WEIXIN, "unionid", "wx-union", "nickname", "Bo");
        AppActivity.loginAuth("WeiXin");
        Game.startNext(UMShareActivity.class);

        // WeChat's server, as the test's network answers for it
        final List<String> asked = new ArrayList<String>();
        // The queue is replaced after the login screen has started but before WeChat's answer,
        // because the two requests go out only once the code arrives. The token URL gets the token
        // JSON, and any other URL gets the user JSON.
        UMShareActivity.mQueue = new RequestQueue(new NoCache(), new Network() {
            @Override
            public NetworkResponse performRequest(Request<?> request) {
                asked.add(request.getUrl());
                String body = request.getUrl().contains("/sns/oauth2/access_token")
                        ? "{\"access_token\":\"token-9\",\"openid\":\"wx-open\",\"unionid\":\"wx-union\"}"
                        : "{\"nickname\":\"Bo\",\"headimgurl\":\"http://wx/bo.png\"}";
                return new NetworkResponse(body.getBytes(StandardCharsets.UTF_8));
            }
        });
        // start() launches Volley's dispatcher threads; responses come back through the main
        // looper, hence the polling below.
        UMShareActivity.mQueue.start();
        WXEntryActivity entry = answerFromWeChat(BaseResp.ErrCode.ERR_OK, "code-7");

        // Up to 250 rounds of 20 ms, about five seconds, each running the main looper so that
        // delivered responses are processed; the loop stops at the first native call.
        for (int i = 0; i < 250 && Game.nativeCalls().isEmpty(); i++) {
            Thread.sleep(20);
            Game.idle();
        }
        UMShareActivity.mQueue.stop();
        assertEquals("[loginAuthCallBack true WeiXin wx-union Bo http://wx/bo.png]", Game.nativeCalls().toString());
        assertTrue(asked.get(0).contains("code=code-7"));
        // The second request uses the token and openid from the first answer's JSON, which shows
        // the requests are chained.
        assertTrue(asked.get(1).contains("access_token=token-9&openid=wx-open"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatLoginCanceledInWeChatFails() {
        signIn(SHARE_MEDIA.WEIXIN, "unionid", "wx-union", "nickname", "Bo");
        AppActivity.loginAuth("WeiXin");
        Game.startNext(UMShareActivity.class);
        answerFromWeChat(BaseResp.ErrCode.ERR_USER_CANCEL, null);

        // A cancel still reports the signed-in id but leaves the name and image URL empty, hence
        // the two trailing spaces.
        assertEquals("[loginAuthCallBack false WeiXin wx-union  ]", Game.nativeCalls().toString());
    }

    @Test
    public void shareToWeChatPassesTheTextsAndAScaledImage() throws Exception {
        File image = new File(folder.getRoot(), "garden.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", image);
        signIn(SHARE_MEDIA.WEIXIN, "unionid", "wx-union");
        AppActivity.share("WeiXin", image.getPath(), "My garden", "Look!", "http://garden");
        UMShareActivity screen = Game.startNext(UMShareActivity.class);

        assertEquals("[shareCallBack 1, getLocalizedText 3014]", Game.nativeCalls().toString());
        ShareAction shared = platforms.shared.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.platform);
        assertEquals("My garden|Look!|http://garden", shared.title + "|" + shared.text + "|" + shared.targetUrl);
        // The 400×300 source arrives as 180×180: both sides are fixed at 180 rather than kept at
        // 4:3.
        assertEquals(180, shared.media.bitmap.getWidth());
        assertEquals(180, shared.media.bitmap.getHeight());
        assertEquals("WEIXIN#3014", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shareWithNoAccountFails() {
        AppActivity.share("QQZone", "", "My garden", "Look!", "");
        Game.startNext(UMShareActivity.class);

        assertEquals("[shareCallBack 0]", Game.nativeCalls().toString());
    }

    @Test
    public void unknownShareTypeJustCloses() {
        AppActivity.share("Facebook", "", "My garden", "Look!", "");
        UMShareActivity screen = Game.startNext(UMShareActivity.class);

        // An unknown share type makes no native call at all, so the game gets no result for it.
        assertEquals("[]", Game.nativeCalls().toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backButtonClosesTheScreen() {
        AppActivity.loginAuth("Facebook");
        UMShareActivity screen = Game.startNext(UMShareActivity.class);
        // Unlike an unknown share type, an unknown login platform leaves the screen open.
        assertFalse(screen.isFinishing());

        // The content view's first child is the activity's layout, and that layout's first child
        // is the view clicked here to go back.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(0).performClick();
        assertTrue(screen.isFinishing());
    }
}
