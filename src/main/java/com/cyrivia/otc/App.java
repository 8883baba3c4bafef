/*
 * Keeps the one Application object in a static field so any code can reach it through getApp(),
 * along with plain strings and flags that screens set and read to pass state to one another. The
 * static field is assigned only in onCreate, so getApp() returns null until the framework has
 * created the application. No field here is saved to storage or synchronized, and each one starts
 * again at null or false when the process restarts.
 */
package com.cyrivia.otc;

import android.app.Application;
import android.content.Context;

/**
 * Application singleton: app-wide context and the flags screens share.
 */
public class App extends Application {
    /**
     * Assigned in onCreate and handed out by getApp(). BaseActivity shows its toasts through it.
     */
    private static App app;
    /**
     * The application context rather than an activity, so keeping it here does not hold any screen
     * alive.
     */
    public Context ctx;
    private String head;
    private String lang;
    private boolean netIsAvailable;
    private boolean needRefresh;
    private boolean needLoadUserDetail;
    private boolean tradeBuy;
    private boolean filter;
    private boolean isStartMainPage;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned right after super.onCreate(), before any screen can run and call getApp().
        app = this;
        ctx = getApplicationContext();
    }

    public static App getApp() {
        return app;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public boolean isNetIsAvailable() {
        return netIsAvailable;
    }

    public void setNetIsAvailable(boolean netIsAvailable) {
        this.netIsAvailable = netIsAvailable;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }

    public boolean isNeedLoadUserDetail() {
        return needLoadUserDetail;
    }

    public void setNeedLoadUserDetail(boolean needLoadUserDetail) {
        this.needLoadUserDetail = needLoadUserDetail;
    }

    public boolean isTradeBuy() {
        return tradeBuy;
    }

    public void setTradeBuy(boolean tradeBuy) {
        this.tradeBuy = tradeBuy;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public boolean getIsStartMainPage() {
        return isStartMainPage;
    }

    public void setIsStartMainPage(boolean isStartMainPage) {
        this.isStartMainPage = isStartMainPage;
    }
}
