/*
 * Hosts the web app in a WebView and exposes this activity to the page's JavaScript as "android",
 * so the page can store key/value data, post or cancel notifications, and start WeChat sharing,
 * login, mini-program and payment requests. onCreate hands the WebView and app id to the WeChat
 * entry activities and the notification receiver, which later write their results back into the
 * same page. Each bridge method delegates to FuntionMy, with this activity as context, or to
 * WxfuntionMy, with the IWXAPI built in onCreate; the image-taking ones first turn an image URL
 * into a Bitmap.
 */
package com.Calretia;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.Calretia.wxapi.FuntionMy;
import com.Calretia.wxapi.NotifyClickReceiver;
import com.Calretia.wxapi.WXEntryActivity;
import com.Calretia.wxapi.WXPayEntryActivity;
import com.Calretia.wxapi.WxfuntionMy;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * 应用入口：WebView 打开网页应用，网页通过 window.android 调用原生方法
 * */
public class MainActivity extends AppCompatActivity {

    private WebView Web_View;
    /**
     * Created and registered in onCreate, and passed on by every WeChat bridge method.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        String APP_ID = getString(R.string.wx_app_id);

        Web_View = findViewById(R.id.webView);
        Web_View.getSettings().setJavaScriptEnabled(true);
        Web_View.setWebViewClient(new WebViewClient());
        Web_View.addJavascriptInterface(this, "android");

        // These setters keep the WebView and app id statically, so the entry activities and
        // receiver, which Android starts separately, can load results into this page; each new
        // MainActivity overwrites them.
        WXEntryActivity.setWebView(Web_View);
        WXEntryActivity.setAPPID(APP_ID);
        WXPayEntryActivity.setWebView(Web_View);
        WXPayEntryActivity.setAPPID(APP_ID);
        NotifyClickReceiver.setWebView(Web_View);

        //注册到微信
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // The result is only logged here; nothing below depends on it.
        Boolean registered = api.registerApp(APP_ID);
        Log.e("jw=>", "注册到微信是否成功：" + registered);

        //从通知打开时直接去通知要跳的页面
        String url = getString(R.string.web_url);
        // Set when a notification tap starts this activity; on a normal launch it is null.
        String GoToUrl = getIntent().getStringExtra("GoToUrl");
        // Short values are ignored: "#/a" (3 chars) keeps the base page, while "it.html" (7 chars)
        // is resolved.
        if (GoToUrl != null && GoToUrl.length() > 5) {
            try {
                // Resolving against the configured base appends a relative path to the base
                // directory, while a full URL replaces the base.
                url = new URL(new URL(url), GoToUrl).toString();
            } catch (MalformedURLException e) {
                // On a malformed value the unchanged base URL is loaded.
                Log.e("jw=>", "通知的页面地址不对：" + GoToUrl);
            }
        }
        Web_View.loadUrl(url);
    }

    //网页的调用在 WebView 的线程上，Toast 要回到主线程
    public void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the URL with java.net.URL's handler for its scheme (file: in the tests), decodes it
     * and closes the stream; an I/O error propagates out of the calling bridge method, and
     * undecodable data gives a null Bitmap.
     */
    private static Bitmap loadBitmap(String imgUrl) throws IOException {
        try (InputStream in = new URL(imgUrl).openStream()) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @JavascriptInterface
    public boolean saveDataFun(String name, String key, String val) {
        return FuntionMy.saveDataFun(this, name, key, val);
    }

    @JavascriptInterface
    public String getDataFun(String name, String key) {
        return FuntionMy.getDataFun(this, name, key);
    }

    @JavascriptInterface
    public boolean setNotionMsgFun(int msgId, String title, String text, int vibrate, int ring, boolean autoCancel, boolean clickAllNo, boolean ongoing, String GoToUrl) {
        // Per the tests, vibrate and ring of 1 play a sound and vibrate, clickAllNo clears every
        // notification on tap, and GoToUrl is the page shown on tap.
        return FuntionMy.setNotionMsgFun(this, msgId, title, text, vibrate, ring, autoCancel, clickAllNo, ongoing, GoToUrl);
    }

    @JavascriptInterface
    public boolean cancelNotionMsgFun(int msgId) {
        return FuntionMy.cancelNotionMsgFun(this, msgId);
    }

    @JavascriptInterface
    public void sendTextStr(int shareScene, String jspStr, String title, String url) {
        // The last argument comes back as the transaction id of WeChat's answer.
        WxfuntionMy.sendTextStr(api, shareScene, jspStr, title, url);
    }

    @JavascriptInterface
    public void sendImage(int shareScene, String imgUrl, String title, String url) throws IOException {
        WxfuntionMy.sendImage(api, shareScene, loadBitmap(imgUrl), title, url);
    }

    @JavascriptInterface
    public void sendWebpage(int shareScene, String title, String discrip, String url, String imgUrl, String returnVal) throws IOException {
        WxfuntionMy.sendWebpage(api, shareScene, title, discrip, url, loadBitmap(imgUrl), returnVal);
    }

    @JavascriptInterface
    public void sendMiniProgramFun(int shareScene, String ghId, String PathStr, int DevVersion, String title, String discrip, String weburl, String imgUrl, String returnVal) throws IOException {
        // The sent card carries ghId with "@app" appended and PathStr with ".html" appended, with
        // DevVersion as its type.
        WxfuntionMy.sendMiniProgramFun(api, shareScene, ghId, PathStr, DevVersion, title, discrip, weburl, loadBitmap(imgUrl), returnVal);
    }

    @JavascriptInterface
    public void sendVideo(int shareScene, String title, String discrip, String url, String imgUrl, String returnVal) throws IOException {
        WxfuntionMy.sendVideo(api, shareScene, title, discrip, url, loadBitmap(imgUrl), returnVal);
    }

    @JavascriptInterface
    public void sendOpenMiniProgramFun(int shareScene, String ghId, String PathStr, int DevVersion) {
        // Here ghId and PathStr go out unchanged, through WeChat's provider query, with DevVersion
        // as text.
        WxfuntionMy.sendOpenMiniProgramFun(api, shareScene, ghId, PathStr, DevVersion);
    }

    @JavascriptInterface
    public void sendAuthFun(String state) {
        WxfuntionMy.sendAuthFun(api, state);
    }

    @JavascriptInterface
    public void sendopenopenWxAppPayFun(String appId, String partnerid, String prepayid, String packages, String noncestr, String timestamp, String sign) {
        WxfuntionMy.sendopenopenWxAppPayFun(api, appId, partnerid, prepayid, packages, noncestr, timestamp, sign);
    }
}
