/*
 * Handles the broadcast sent when a notification built by FuntionMy is tapped. It reads the id,
 * clear-all flag and URL from the extras, then brings MainActivity up with the URL attached. If a
 * WebView was registered through setWebView and the URL is longer than five characters, it also
 * navigates that WebView through JavaScript. Finally it clears all notifications when the flag is
 * set.
 */
package com.Calretia.wxapi;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.Calretia.MainActivity;

import org.jetbrains.annotations.NotNull;

/*
 * 监听通知点击
 * */
public class NotifyClickReceiver extends BroadcastReceiver {

    /**
     * The system creates a new receiver object for each broadcast, so the WebView is kept static
     * and must be set through setWebView beforehand.
     */
    private static WebView Web_View;

    public static void setWebView(@NotNull WebView WebViewDo) {
        Web_View = WebViewDo;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int msgId = intent.getIntExtra("MsgId", -1);
        Boolean clickAllNo = intent.getBooleanExtra("clickAllNo", false);
        String GoToUrl = intent.getStringExtra("GoToUrl");
        Log.e("jw=>", "type:id：" + msgId + "|" + GoToUrl + "|" + clickAllNo);

        //重新打开，页面没开着时由它打开要跳的页面
        Intent front = new Intent(context, MainActivity.class);
        // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
        front.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        front.putExtra("GoToUrl", GoToUrl);
        context.startActivity(front);

        //跳转页面
        if (GoToUrl.length() > 5 && Web_View != null) {
            // 转义后放入 JS 字符串
            String safeUrl = GoToUrl.replace("\\", "\\\\").replace("'", "\\'");
            // loadUrl has to run on the WebView's thread, so post queues it there. Backslashes are
            // doubled before quotes are escaped, so a'b becomes a\'b and the single-quoted JS
            // literal stays whole.
            Web_View.post(new Runnable() {
                @Override
                public void run() {
                    Web_View.loadUrl("javascript:location.href='" + safeUrl + "'");
                }
            });
        }

        // 取消全部通知
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When false, the tapped notification only goes away if it was built with autoCancel.
        if (clickAllNo) {
            notificationManager.cancelAll();

        }
    }
}
