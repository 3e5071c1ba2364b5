/*
 * Calls each WeChat bridge method of MainActivity, takes the intent the SDK starts in WeChat's
 * package via WeChatStandIn.received, and checks its extras. It then replays WeChat's answer into
 * WXEntryActivity or WXPayEntryActivity and reads the javascript: call they load into the page.
 * setUp writes an 8x8 PNG to a temp file and passes its file: URL, so the image-taking methods
 * read it locally.
 */
package com.Calretia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.webkit.WebView;

import com.Calretia.wxapi.WXEntryActivity;
import com.Calretia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private MainActivity page;
    private String imgUrl;

    @Before
    public void setUp() throws Exception {
        WeChatStandIn.install();
        page = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The image only has to decode; its size and pixels are not checked.
        File img = File.createTempFile("img", ".png");
        img.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        imgUrl = img.toURI().toString();
    }

    /** What the page was told, as the javascript: call loaded into the WebView. */
    private String pageGot() {
        // Drained first so any queued load from the entry activity has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Checks what every share request has in common: the command type, the scene and the
     * transaction id.
     */
    private static Intent shared(int scene, String transaction) {
        Intent req = WeChatStandIn.received();
        assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, req.getIntExtra("_wxapi_command_type", 0));
        // The default of -1 makes a missing scene fail even when scene 0 is expected.
        assertEquals(scene, req.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(transaction, req.getStringExtra("_wxapi_basereq_transaction"));
        return req;
    }

    @Test
    public void sharesEachKindAndReportsWeChatsAnswer() throws Exception {
        // The fourth argument arrives as the transaction, and the third as the description.
        page.sendTextStr(0, "hello", "Title", "tx1");
        Intent req = shared(0, "tx1");
        assertEquals("hello", req.getStringExtra("_wxtextobject_text"));
        assertEquals("Title", req.getStringExtra("_wxobject_description"));

        page.sendImage(1, imgUrl, "Title", "tx2");
        req = shared(1, "tx2");
        assertNotNull(req.getByteArrayExtra("_wximageobject_imageData"));

        page.sendWebpage(1, "Web", "About", "https://example.com/p", imgUrl, "tx3");
        req = shared(1, "tx3");
        assertEquals("https://example.com/p", req.getStringExtra("_wxwebpageobject_webpageUrl"));
        assertEquals("Web", req.getStringExtra("_wxobject_title"));

        page.sendMiniProgramFun(0, "gh_1", "pages/a", 2, "Card", "About", "https://example.com/w", imgUrl, "tx4");
        req = shared(0, "tx4");
        // The share card appends "@app" to ghId and ".html" to the path; DevVersion 2 becomes the
        // type.
        assertEquals("gh_1@app", req.getStringExtra("_wxminiprogram_username"));
        assertEquals("pages/a.html", req.getStringExtra("_wxminiprogram_path"));
        assertEquals(2, req.getIntExtra("_wxminiprogram_type", -1));

        page.sendVideo(0, "Film", "About", "https://example.com/v", imgUrl, "tx5");
        req = shared(0, "tx5");
        assertEquals("https://example.com/v", req.getStringExtra("_wxvideoobject_videoUrl"));
        assertEquals("Film", req.getStringExtra("_wxobject_title"));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.transaction = "tx5";
        WeChatStandIn.answer(WXEntryActivity.class, resp);
        // onWXonResp gets the response type, errCode, code and transaction; a share answer has no
        // code, so the third is empty.
        assertEquals("javascript:onWXonResp('2','0','','tx5')", pageGot());
    }

    @Test
    public void logsInWithWeChatAndARefusalGivesNoCode() {
        page.sendAuthFun("state1");
        Intent req = WeChatStandIn.received();
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, req.getIntExtra("_wxapi_command_type", 0));
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        assertEquals("state1", req.getStringExtra("_wxapi_sendauth_req_state"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        resp.transaction = "tx";
        WeChatStandIn.answer(WXEntryActivity.class, resp);
        // A login answer carries type 1 and WeChat's code.
        assertEquals("javascript:onWXonResp('1','0','CODE1','tx')", pageGot());

        // Only errCode changes; resp.code still holds "CODE1", yet a refusal of -4 reaches the
        // page with an empty code.
        resp.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        WeChatStandIn.answer(WXEntryActivity.class, resp);
        assertEquals("javascript:onWXonResp('1','-4','','tx')", pageGot());
    }

    @Test
    public void opensMiniProgramAndReportsItsMessage() {
        page.sendOpenMiniProgramFun(0, "gh_2", "pages/b?x=1", 1);
        // Entries 1 to 3 of the provider query carry the username, the path unchanged, and
        // DevVersion as text.
        assertEquals("gh_2", WeChatStandIn.miniProgramQuery[1]);
        assertEquals("pages/b?x=1", WeChatStandIn.miniProgramQuery[2]);
        assertEquals("1", WeChatStandIn.miniProgramQuery[3]);
        // The SDK also starts WeChat after querying its provider.
        assertNotNull(WeChatStandIn.received());

        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "it's\nok";
        WeChatStandIn.answer(WXEntryActivity.class, resp);
        // Type 19 and the extra message reach onWXMiniProgram with the apostrophe and newline
        // escaped, so the string literal stays intact.
        assertEquals("javascript:onWXMiniProgram('19','0','it\\'s\\nok')", pageGot());
    }

    @Test
    public void paysWithWeChat() {
        // All seven strings must arrive untouched in the pay request extras.
        page.sendopenopenWxAppPayFun("wxA", "partner1", "prepay1", "Sign=WXPay", "nonce1", "1700000000", "sign1");
        Intent req = WeChatStandIn.received();
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, req.getIntExtra("_wxapi_command_type", 0));
        assertEquals("wxA", req.getStringExtra("_wxapi_payreq_appid"));
        assertEquals("partner1", req.getStringExtra("_wxapi_payreq_partnerid"));
        assertEquals("prepay1", req.getStringExtra("_wxapi_payreq_prepayid"));
        assertEquals("Sign=WXPay", req.getStringExtra("_wxapi_payreq_packagevalue"));
        assertEquals("nonce1", req.getStringExtra("_wxapi_payreq_noncestr"));
        assertEquals("1700000000", req.getStringExtra("_wxapi_payreq_timestamp"));
        assertEquals("sign1", req.getStringExtra("_wxapi_payreq_sign"));

        WeChatStandIn.answer(WXPayEntryActivity.class, WeChatStandIn.payment());
        // The default answer is a user cancel, reported to onWxAppPay as type 5 with errCode -2.
        assertEquals("javascript:onWxAppPay('5','-2')", pageGot());
    }
}
