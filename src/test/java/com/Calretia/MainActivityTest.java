/*
 * Runs MainActivity under Robolectric, with WeChat's package set up by WeChatStandIn, and calls
 * the bridge methods the way the page would. loaded() and tap() drain the main looper because page
 * loads and notification clicks become visible only after idling. Results are read from the
 * WebView's last loaded URL, the shadow NotificationManager, and the application shadow's
 * broadcast and started-activity queues.
 */
package com.Calretia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.webkit.WebView;

import com.Calretia.wxapi.NotifyClickReceiver;
import com.Calretia.wxapi.WXEntryActivity;
import com.Calretia.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private Application app;
    private MainActivity page;
    private WebView webView;
    private NotificationManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before the activity is built, because onCreate registers with WeChat and the
        // start test reads that registration broadcast.
        WeChatStandIn.install();
        page = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = page.findViewById(R.id.webView);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String loaded() {
        // Drains the main looper first, so queued loads reach the WebView before its last URL is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastLoadedUrl();
    }

    private void tap(int msgId) throws Exception {
        // Fires the content intent as a tap would; a missing msgId throws, because getNotification
        // then returns null.
        shadowOf(manager).getNotification(msgId).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensTheWebAppAndRegistersWithWeChat() throws Exception {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(app.getString(R.string.web_url), loaded());
        assertSame(page, shadowOf(webView).getJavascriptInterface("android"));
        // Reads each class's private static Web_View field by reflection to prove all three got
        // the same WebView.
        for (Class<?> c : new Class<?>[]{WXEntryActivity.class, WXPayEntryActivity.class, NotifyClickReceiver.class}) {
            Field f = c.getDeclaredField("Web_View");
            f.setAccessible(true);
            assertSame(c.getName(), webView, f.get(null));
        }
        Intent register = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(ConstantsAPI.ACTION_HANDLE_APP_REGISTER, register.getAction());
        assertEquals("weixin://registerapp?appid=" + app.getString(R.string.wx_app_id),
                register.getStringExtra("_mmessage_content"));
    }

    @Test
    public void savesAndReadsData() {
        assertTrue(page.saveDataFun("user", "token", "abc"));
        assertEquals("abc", page.getDataFun("user", "token"));
        // A missing key, or the same key under another name, reads as null.
        assertNull(page.getDataFun("user", "never"));
        assertNull(page.getDataFun("other", "token"));
    }

    @Test
    public void postsNotificationWithSoundAndVibration() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // ShadowMediaPlayer needs media info for any source it is given; the create listener
        // collects each player made.
        ShadowMediaPlayer.setMediaInfoProvider(s -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);

        assertTrue(page.setNotionMsgFun(7, "Title", "Text", 1, 1, true, false, false, ""));
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Title", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Text", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(0, n.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(1, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // The standard Vibrator pattern form: a delay, then alternating on and off times in
        // milliseconds.
        assertArrayEquals(new long[]{0, 180, 80, 120},
                shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void tapReopensAppAtThePageAndClearsAll() throws Exception {
        // Notification 1 is ongoing, clears all on tap, and targets a URL with an apostrophe to
        // test escaping.
        page.setNotionMsgFun(1, "a", "b", 0, 0, false, true, true, "https://example.com/it's");
        page.setNotionMsgFun(2, "c", "d", 0, 0, false, false, false, "");
        assertNotEquals(0, shadowOf(manager).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT);

        tap(1);

        Intent front = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // The page is already open, so the tap sets location.href in it, with the apostrophe
        // escaped to keep the JavaScript string closed.
        assertEquals("javascript:location.href='https://example.com/it\\'s'", loaded());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tapAfterTheAppWasKilledOpensThePage() throws Exception {
        page.setNotionMsgFun(1, "a", "b", 0, 0, false, true, false, "it.html");
        // With no WebView set, the URL can reach a page only through the started activity's
        // intent.
        NotifyClickReceiver.setWebView(null); // a new process: no page has set it yet

        tap(1);

        Intent front = shadowOf(app).getNextStartedActivity();
        // Building the activity from that intent runs onCreate with its GoToUrl extra.
        webView = Robolectric.buildActivity(MainActivity.class, front).setup().get().findViewById(R.id.webView);
        // "it.html" is longer than 5 chars, so onCreate resolves it against the base URL.
        assertEquals(app.getString(R.string.web_url) + "it.html", loaded());
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tapWithShortUrlStaysAndKeepsTheOthers() throws Exception {
        // "#/a" is only 3 chars, and the page stays at the base URL after the tap.
        page.setNotionMsgFun(1, "a", "b", 0, 0, true, false, false, "#/a");
        page.setNotionMsgFun(2, "c", "d", 0, 0, true, false, false, "");

        tap(1);

        assertNotNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.web_url), loaded());
        // With clickAllNo false the other notification survives the tap.
        assertNotNull(shadowOf(manager).getNotification(2));
    }

    @Test
    public void clearsOneOrAll() {
        page.setNotionMsgFun(1, "a", "b", 0, 0, true, false, false, "");
        page.setNotionMsgFun(2, "c", "d", 0, 0, true, false, false, "");

        assertTrue(page.cancelNotionMsgFun(1));
        assertNull(shadowOf(manager).getNotification(1));
        assertNotNull(shadowOf(manager).getNotification(2));
        assertEquals("清除全部通知", ShadowToast.getTextOfLatestToast());

        // Id 0 stands for all, so both notifications go.
        assertTrue(page.cancelNotionMsgFun(0));
        assertEquals(0, shadowOf(manager).size());
    }
}
