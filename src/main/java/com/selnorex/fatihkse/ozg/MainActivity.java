/*
 * Shows a site in a full-screen WebView and keeps its id, sifre and notificationtime cookies in
 * the preferences file "MyPref" between launches. onCreate writes the saved cookies back, checks
 * connectivity once and loads the base url plus a saved path, or a bundled error page when
 * offline. After each page finishes, the cookie string is parsed and the values are saved again. A
 * notificationtime cookie also sets "/hunt.php" as the path for the next launch and calls
 * setAlarm, which schedules a one-shot broadcast that many seconds ahead.
 */
package com.selnorex.fatihkse.ozg;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {
    public String temp,id,sifre;
    public WebView webView;
    public Calendar alarmStartTime;
    public android.app.AlarmManager alarmManager;
    public PendingIntent pendingIntent;
    public Intent alarmIntent;
    public SharedPreferences pref;
    public SharedPreferences.Editor editor;
    public boolean isConnected;
    public Context cntx;
    public String url = "http://site.example";  //site url
    public boolean COOKIE_CHANGE=false;
    @TargetApi(21)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Mode 0 is MODE_PRIVATE; the same preferences and editor are shared by onCreate, the page
        // callback and setAlarm.
        pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        editor = pref.edit();
        webView = (WebView) findViewById(R.id.webView);
        webView.clearFormData();
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public void onReceiveValue(Boolean aBoolean) {
            }
        });
        CookieManager.getInstance().acceptThirdPartyCookies(webView);
        id=pref.getString("id",null);
        // If nothing is saved, getString returns null and string concatenation sends the literal
        // cookie "id=null".
        CookieManager.getInstance().setCookie(url,"id="+id);
        sifre=pref.getString("sifre",null);
        CookieManager.getInstance().setCookie(url,"sifre="+sifre);
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Connectivity is read only here; the page callback reuses this flag and does not check
        // again.
        if(activeNetwork!=null && activeNetwork.isConnected()){
            isConnected = true;
         } else{
            isConnected = false;
         }
        // An empty path loads the base url itself.
        String pth=pref.getString("path",""); 
        if(isConnected) webView.loadUrl(url.concat(pth)); //starts first page
        else webView.loadUrl("file:///android_asset/error.html");
        // Clearing the path right after loading makes a saved path apply to a single launch only.
        editor.putString("path","");
        editor.apply();
        // Replaces the plain client set earlier, so page loads still stay inside this WebView and
        // also run the cookie parsing.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished (WebView view, String url){
                if(isConnected) {
                    temp = CookieManager.getInstance().getCookie(url);
                    // Parsing runs only when both the id and sifre names appear in the cookie
                    // string.
                    if (temp != null && (temp.contains("id=")) && (temp.contains("sifre="))) { //get cookies for later
                        String tmp, tmp2;
                        int i;
                        // The cookie string has the form "a=1; b=2", so each piece may start with
                        // a space; " id=42" becomes "42" once the name and spaces are removed.
                        String[] data = temp.split(";");
                        for (i = 0; i < data.length; i++) {
                            if (data[i].contains("id")) {
                                tmp2 = data[i].replace("id=", "").replace(" ", ""); //prevent errors
                                editor.putString("id", tmp2);
                                editor.apply();
                            }
                            if (data[i].contains("sifre")) {
                                tmp2 = data[i].replace("sifre=", "").replace(" ", "");
                                editor.putString("sifre", tmp2);
                                editor.apply();
                            }
                            if (data[i].contains("notificationtime")) {
                                tmp = data[i];
                                tmp2 = tmp.replace("notificationtime=", "").replace(" ", ""); //prevent errors
                                editor.putString("notificationtime", tmp2);
                                // Makes the next launch open "/hunt.php" instead of the base page.
                                editor.putString("path","/hunt.php");
                                editor.apply();
                                // apply updates the in-memory preferences at once, so this reads
                                // the value that was just put.
                                if (pref.getString("notificationtime", null) != null) {
                                    setAlarm();
                                }
                            }
                        }
                    }
                } else 	webView.loadUrl("file:///android_asset/error.html");
            }
        });
        // setAlarm uses this context to build its PendingIntent.
        cntx=this;
    }
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void setAlarm(){
        // "-5" is used when nothing is saved, which sets a time in the past; text that is not a
        // number throws NumberFormatException.
        int nt=Integer.parseInt(pref.getString("notificationtime","-5"));  //seconds until the notification
        AlarmManager alarmManager = (AlarmManager) getSystemService(android.content.Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent("android.media.action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT");
        // A fixed request code and FLAG_UPDATE_CURRENT give the same PendingIntent each time, so a
        // new call replaces the pending alarm.
        PendingIntent broadcast = PendingIntent.getBroadcast(cntx, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // With nt = 30, the alarm is set to the current time plus 30 seconds.
        cal.add(Calendar.SECOND, nt);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
    }
}
