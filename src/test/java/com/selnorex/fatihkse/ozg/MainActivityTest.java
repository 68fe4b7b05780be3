/*
 * Robolectric tests of MainActivity's WebView behaviour. They cover restoring the saved login and
 * path at start, showing the error page when offline, saving login cookies to preferences, and
 * scheduling an alarm from a cookie whose notification reopens the activity.
 */
package com.selnorex.fatihkse.ozg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.CookieManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the same "MyPref" preferences that MainActivity reads and writes, as the
     * assertions on them show.
     */
    private final SharedPreferences pref = app.getSharedPreferences("MyPref", 0);

    /**
     * Simulates a page finishing loading, since Robolectric never runs the page. The cookies are
     * stored for activity.url first so the WebViewClient can read them when it handles the
     * callback.
     */
    private static void finishPage(MainActivity activity, String... cookies) {
        for (String cookie : cookies) CookieManager.getInstance().setCookie(activity.url, cookie);
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, activity.url);
    }

    @Test
    public void startLoadsSavedPathWithSavedLogin() {
        // commit() is synchronous, so the values are stored before the activity is created and
        // reads them.
        pref.edit().putString("id", "7").putString("sifre", "pw").putString("path", "/hunt.php").commit();
        MainActivity next = Robolectric.setupActivity(MainActivity.class);
        assertEquals("http://site.example/hunt.php", shadowOf(next.webView).getLastLoadedUrl());
        assertTrue(next.webView.getSettings().getJavaScriptEnabled());
        // The saved path is used once: after loading, it is cleared to "".
        assertEquals("", pref.getString("path", null));
        assertEquals("id=7; sifre=pw", CookieManager.getInstance().getCookie(next.url));
    }

    @Test
    public void offlineLoadsErrorPageAfterEveryPage() {
        // A null active network makes the activity treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.setupActivity(MainActivity.class);
        assertEquals("file:///android_asset/error.html", shadowOf(offline.webView).getLastLoadedUrl());
        // Even after loading the site URL directly, the page-finished callback sends the WebView
        // back to the error page.
        offline.webView.loadUrl(offline.url);
        finishPage(offline);
        assertEquals("file:///android_asset/error.html", shadowOf(offline.webView).getLastLoadedUrl());
    }

    @Test
    public void loginCookiesAreSaved() {
        finishPage(Robolectric.setupActivity(MainActivity.class), "id=42", "sifre=secret");
        assertEquals("42", pref.getString("id", null));
        assertEquals("secret", pref.getString("sifre", null));
    }

    @Test
    public void notificationTimeSetsAlarmWhoseNotificationOpensMainActivity() throws Exception {
        long now = System.currentTimeMillis();
        finishPage(Robolectric.setupActivity(MainActivity.class), "id=1", "sifre=2", "notificationtime=60");
        // A notificationtime cookie also saves "/hunt.php" as the path to open on the next start.
        assertEquals("/hunt.php", pref.getString("path", null));
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // notificationtime=60 is read as seconds, so the alarm fires at about now + 60 × 1000 =
        // 60000 ms; the 5000 ms delta allows for time spent in setup.
        assertEquals(now + 60000, alarm.getTriggerAtMs(), 5000);

        // Fires the alarm's broadcast, and idling the main looper delivers it so the notification
        // gets posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Sending the notification's content intent simulates a tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
