/*
 * Builds WeChat open SDK requests and sends them through an IWXAPI supplied by the caller. The
 * requests cover text, image, webpage, mini-program and video shares, opening a mini-program,
 * login and app payment. Each method fills a model object, wraps it in WXMediaMessage and
 * SendMessageToWX.Req or uses its own request type, and logs the boolean from sendReq. That
 * boolean only tells whether the request was handed to WeChat. Results arrive later in
 * WXEntryActivity.onResp for shares, login and mini-programs, or in WXPayEntryActivity.onResp for
 * payment, where the transaction set here comes back.
 */
package com.Calretia.wxapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;

public class WxfuntionMy {

    /**
     * Encodes the whole bitmap as PNG at its current size; PNG is lossless, so the quality 100 has
     * no effect. Closing a ByteArrayOutputStream does nothing, so the bytes are already complete.
     */
    private static byte[] bmpToByteArray(Bitmap bmp) {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] result = output.toByteArray();
        try {
            output.close();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void sendTextStr(@NotNull IWXAPI api, @NotNull Integer shareScene, @NotNull String jspStr, @NotNull String title, @NotNull String url) {
        //初始化一个WXTextObject对象,填写分享的文本内容
        WXTextObject textObj = new WXTextObject();
        textObj.text = jspStr;
        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The title goes into the message description; a text share carries no separate title.
        msg.description = title;
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message  = msg;
        // The url travels as the transaction and returns as wxShareSign in WXEntryActivity.
        req.transaction  = url;
        // The scene picks the target, for example SendMessageToWX.Req.WXSceneSession for a chat or
        // WXSceneTimeline for Moments.
        req.scene = shareScene;

        //调用api接口发送数据到微信
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "发送微信客户端是否成功：" + sendread);

    }
    public static void sendImage(@NotNull IWXAPI api, @NotNull Integer shareScene, @NotNull Bitmap thumbBitmap, @NotNull String title, @NotNull String url) {
        WXImageObject imageObject = new WXImageObject(thumbBitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // Scales to exactly 120x120 without keeping the aspect ratio, so an 800x400 image comes
        // out squeezed to a square.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumbBitmap, 120, 120, true);
        // Recycles the caller's bitmap, so the caller must not draw or reuse it after this call.
        thumbBitmap.recycle();
        msg.thumbData = bmpToByteArray(thumbBmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        // title is not placed in the message; only url is sent, as the transaction.
        req.transaction  = url;
        req.message  = msg;
        req.scene = shareScene;
        //调用api接口，发送数据到微信
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "分享图片发送微信客户端是否成功："+ sendread);
    }

    public static void sendWebpage(@NotNull IWXAPI api, int shareScene, @NotNull String title, @NotNull String discrip,@NotNull  String url,  @NotNull Bitmap TopBitmap, @NotNull String returnVal) {

        //初始化WXWebpageObject，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = discrip;
        // Unlike sendImage, the cover bitmap is encoded at full size with no scaling.
        msg.thumbData = bmpToByteArray(TopBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // returnVal returns as resp.transaction, which WXEntryActivity forwards as wxShareSign.
        req.transaction  = returnVal;
        req.message  = msg;
        req.scene = shareScene;
        //调用api接口发送数据到微信
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "分享webpage发送微信客户端是否成功："+ sendread);
    }

    public static void sendMiniProgramFun(@NotNull IWXAPI api, int shareScene, @NotNull String ghId, @NotNull String PathStr, int DevVersion, @NotNull String title, @NotNull String discrip, @NotNull String weburl, @NotNull Bitmap TopBitmap, @NotNull String returnVal) {

        //初始化一个WXMiniProgramObject，填写原始id和path
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        // Holds the page link opened by clients that cannot show the mini-program.
        miniProgramObj.webpageUrl = weburl; //兼容低版本的网页链接
        miniProgramObj.miniprogramType = DevVersion;// 正式版:0，测试版:1，体验版:2
        miniProgramObj.userName = ghId;     // 小程序原始id
        miniProgramObj.path =  PathStr;            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"

        //用WXMiniProgramObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = title;                    // 小程序消息title
        msg.description = discrip;               // 小程序消息desc
        msg.thumbData = bmpToByteArray(TopBitmap);    // 小程序消息封面图片

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // returnVal returns as resp.transaction in WXEntryActivity.
        req.transaction  = returnVal;
        req.message  = msg;
        req.scene = shareScene;

        //调用api接口，发送数据到微信
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "分享miniProgramObj发送微信客户端是否成功："+ sendread);
    }

    public static void sendVideo(@NotNull IWXAPI api, int shareScene, @NotNull String title, @NotNull String discrip,@NotNull  String url,  @NotNull Bitmap TopBitmap, @NotNull String returnVal) {

        //初始化一个WXVideoObject，填写url
        WXVideoObject video = new WXVideoObject();
        // The video is sent as a link for WeChat to open; no video data is attached.
        video.videoUrl = url;
        //用 WXVideoObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = discrip;
        msg.thumbData = bmpToByteArray(TopBitmap);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // returnVal returns as resp.transaction in WXEntryActivity.
        req.transaction  = returnVal;
        req.message  = msg;
        req.scene = shareScene;
        //调用api接口，发送数据到微信
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "分享Video发送微信客户端是否成功："+ sendread);
    }

    public static void sendOpenMiniProgramFun(@NotNull IWXAPI api, int shareScene, @NotNull String ghId, @NotNull String PathStr, int DevVersion) {

        // This request type has no scene field, so shareScene is not sent. The reply comes to
        // WXEntryActivity as COMMAND_LAUNCH_WX_MINIPROGRAM with extMsg.
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();

        req.userName = ghId; // 填小程序原始id
        req.path = PathStr;                  //拉起小程序页面的可带参路径，不填默认拉起小程序首页，对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
        req.miniprogramType = DevVersion;// 可选打开 开发版，体验版和正式版

        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "APP唤起小程序是否成功是否成功："+ sendread);
    }

    public static void sendAuthFun(@NotNull IWXAPI api, @NotNull String state) {
        //微信登录，code 在 WXEntryActivity 的 SendAuth.Resp 里返回
        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope asks to read the user's profile. state is echoed in
        // SendAuth.Resp, but WXEntryActivity forwards only the code.
        req.scope = "snsapi_userinfo";
        req.state = state;
        Boolean sendread = api.sendReq(req);
        Log.e("jw=>", "微信登录发送微信客户端是否成功："+ sendread);
    }


    public static void sendopenopenWxAppPayFun(@NotNull IWXAPI api, @NotNull String appId, @NotNull String partnerid, @NotNull String prepayid, @NotNull String packages, @NotNull String noncestr, @NotNull String timestamp, @NotNull String sign) {
        // Every value is copied over as given; nothing is computed or signed here.
        PayReq payRequest = new PayReq();
        payRequest.appId            = appId;
        payRequest.partnerId        = partnerid;
        payRequest.prepayId         = prepayid;
        payRequest.packageValue     = packages;
        payRequest.nonceStr         = noncestr;
        payRequest.timeStamp        = timestamp;
        payRequest.sign             = sign;
        // The outcome reaches the page later through onWxAppPay in WXPayEntryActivity.
        Boolean sendread = api.sendReq(payRequest);
        Log.e("jw=>", "微信APP支付是否成功是否成功："+ sendread);
    }

}
