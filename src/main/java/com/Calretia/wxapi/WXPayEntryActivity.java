/*
 * Serves as the activity WeChat returns to after an app payment. The setup matches
 * WXEntryActivity, with its own static APP_ID and WebView that must be set first. onResp reports
 * only pay responses to the page through onWxAppPay(type, errCode), and finishes for every
 * response type.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.jetbrains.annotations.NotNull;

/*
* 微信支付的 resp 回调
* */
public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    private static String APP_ID;
    private static WebView Web_View;
    /**
     * Static, so the posted Runnable reads the value from the latest onResp when it runs.
     */
    private static int errCode;
    private static String wxCode;
    private static String wxShareSign;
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

        setContentView(R.layout.activity_wxpay_entry);
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
        Log.e("jw=>", "APP_ID:" + APP_ID);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //设置intent，这一步必须要有，否则接收不到微信返回值
        setIntent(intent);
        // The SDK reads the response from getIntent, which setIntent has just replaced with the
        // new intent.
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp resp) {
        final int type = resp.getType(); //发送的消息类型
        errCode = resp.errCode;
        Log.e("jw=>", "APP_ID:" + errCode);

        // Any other response type finishes without calling into the page. errCode is passed raw,
        // for example BaseResp.ErrCode.ERR_OK on success.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Web_View.post(new Runnable() {
                @Override
                public void run() {
                    Web_View.loadUrl("javascript:onWxAppPay('" + type + "','" + errCode + "')");
                }
            });

        }
        finish();
    }
}
