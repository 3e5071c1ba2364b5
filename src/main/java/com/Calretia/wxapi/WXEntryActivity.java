/*
 * Serves as the activity the WeChat open SDK returns to after login, share and mini-program launch
 * requests. onCreate and onNewIntent create an IWXAPI with the static APP_ID and pass it the
 * current intent, and the SDK then calls onResp on this handler. onResp turns the result into a
 * JavaScript call in the registered WebView: onWXMiniProgram for mini-program launches and
 * onWXonResp for everything else. It then finishes the activity. setAPPID and setWebView must be
 * called before WeChat returns here.
 */
package com.Calretia.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.Calretia.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static String APP_ID;

    /**
     * These fields are static and are read by the posted Runnables when they run, not when posted,
     * so the Runnables see the values the latest onResp stored.
     */
    private static int errCode;
    private static String wxCode;
    private static String wxShareSign;
    private static WebView Web_View;
    private IWXAPI api;

    public static void setAPPID(@NotNull String id) {
        APP_ID = id;
    }

    public static void setWebView(@NotNull WebView Web_ViewDo) {
        Web_View = Web_ViewDo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
        Log.e("jw=>", "APP_ID:" + APP_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //设置intent，这一步必须要有，否则接收不到微信返回值
        setIntent(intent);
        // Because setIntent comes first, getIntent now returns the new intent from WeChat rather
        // than the one that created the activity.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    /**
     * Requests sent from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final int type = resp.getType(); //发送的消息类型
        errCode = resp.errCode;
        Log.e("jw=>", "APP_ID:" + errCode);

        final String extraData;
        if (resp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            final WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
            //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性，转义后放入 JS 字符串
            extraData = launchMiniProResp.extMsg == null ? null
                    : launchMiniProResp.extMsg.replace("\\", "\\\\").replace("'", "\\'")
                            .replace("\n", "\\n").replace("\r", "\\r");
            // extMsg has backslash, quote, newline and carriage return escaped so it fits in a
            // single-quoted JS string. A null extMsg concatenates as the text null.
            Web_View.post(new Runnable() {
                @Override
                public void run() {
                    Web_View.loadUrl("javascript:onWXMiniProgram('" + type + "','" + errCode + "','" + extraData + "')");
                }
            });
            // The posted Runnable runs on the WebView's thread, so finishing here does not cancel
            // it.
            finish();
        } else {
            // Starts empty so a failed or non-login response does not pass on an earlier code.
            wxCode = "";
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                try {
                    // Share responses are not SendAuth.Resp; the failed cast is caught and wxCode
                    // stays empty.
                    SendAuth.Resp sendResp = (SendAuth.Resp) resp;
                    wxCode = sendResp.code;
                } catch (Exception e) {

                }
            }
            try {
                // transaction echoes the value set on the request, which is the url or returnVal
                // string in WxfuntionMy.
                wxShareSign = resp.transaction;
            } catch (Exception e) {

            }
            Web_View.post(new Runnable() {
                @Override
                public void run() {
                    Web_View.loadUrl("javascript:onWXonResp('" + type + "','" + errCode + "','" + wxCode + "','" + wxShareSign + "')");
                }
            });
            finish();
        }
    }
}
