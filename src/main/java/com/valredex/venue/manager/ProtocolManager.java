/*
 * Wraps one FinalHttp client and one FinalBitmap loader behind a process-wide instance built on
 * the application context. The constructor configures image loading and then HTTP. Request methods
 * log the verb and URL, then pass the call and the caller's callback straight to FinalHttp. Image
 * methods go through picLoader with a lazily built default display config. The cookie helpers read
 * the HTTP client's own cookie store and can copy it into a preferences-backed store. release
 * tears the instance down and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.valredex.venue.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import com.valredex.venue.R;
import com.valredex.venue.db.CacheFileUtils;
import com.valredex.venue.util.LogManager;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;
import net.tsz.afinal.http.PreferencesCookieStore;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProtocolManager {
    private FinalHttp finalHttp;
    private FinalBitmap picLoader;
    private Context context;
    /**
     * Set by the first getInstance call and reset only by release.
     */
    private static ProtocolManager mInstance;
    private static final String TAG = "ProtocolManager";
    private BitmapDisplayConfig listDisplayConfig;
    /**
     * Filled only by addCookie and emptied only by clearCookie. This class never hands it to
     * finalHttp.
     */
    private PreferencesCookieStore preferencesCookieStore;

    public ProtocolManager(Context context) {
        // The long-lived singleton keeps the application context, not the caller's context.
        this.context = context.getApplicationContext();
        initPicLoader();
        initFinalHttp();

    }

    public void printCookie() {
        System.err.println("----------------打印cookie--------------");
        // The cast expects FinalHttp's client to be a DefaultHttpClient, whose cookie store holds
        // the cookies from responses.
        CookieStore cookieStore = ((DefaultHttpClient) finalHttp.getHttpClient())
                .getCookieStore();

        List<Cookie> cookies = cookieStore.getCookies();

        for (Cookie cookie : cookies) {
            System.err.println(cookie);
            String cookvalue = cookie.getValue().trim();

            System.err.println("====cookvalue===" + cookvalue);
        }

    }

    private void initPicLoader() {
        picLoader = FinalBitmap.create(context);
        // Three threads decode bitmaps. The disk cache is capped at 1024 * 1024 * 5 = 5,242,880
        // bytes.
        picLoader.configBitmapLoadThreadSize(3);
        picLoader.configDiskCachePath(CacheFileUtils.getCacheImagePath("images"));
        picLoader.configDiskCacheSize(1024 * 1024 * 5);
        picLoader.configRecycleImmediately(false);
    }

    private void initFinalHttp() {
        finalHttp = new FinalHttp();
        finalHttp.configUserAgent("zjwhMobileClientByAndroid");
        // Retry count 0 means each request is sent once. With the 12000 ms (12 s) timeout, a
        // stalled request ends in onFailure.
        finalHttp.configRequestExecutionRetryCount(0);
        finalHttp.configTimeout(12000);
        preferencesCookieStore = new PreferencesCookieStore(context);
    }

    public CookieStore getCookieStore() {
        return ((DefaultHttpClient) finalHttp.getHttpClient())
                .getCookieStore();
    }

    /**
     * Copies every cookie the HTTP client currently holds into the preferences store.
     */
    public void addCookie() {
        CookieStore cookieStore = ((DefaultHttpClient) finalHttp.getHttpClient())
                .getCookieStore();
        List<Cookie> cookies = cookieStore.getCookies();
        for (Cookie cookie : cookies) {

            preferencesCookieStore.addCookie(cookie);
        }
    }

    public void clearCookie() {

        // Empties only the preferences store. The cookies held by the HTTP client remain.
        preferencesCookieStore.clear();
    }

    public void synCookies() {

        // createInstance must run before CookieSyncManager.getInstance. The method only turns on
        // WebView cookie acceptance and syncs; it copies no cookie values from the HTTP client.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        CookieSyncManager.getInstance().sync();
    }


    private String getCookieValue() {
        String name = "";
        String value = "";
        String domain = "";

        CookieStore cookieStore = ((DefaultHttpClient) finalHttp.getHttpClient())
                .getCookieStore();

        List<Cookie> cookies = cookieStore.getCookies();

        // Each pass overwrites the three variables, so the result describes only the last cookie.
        // For example, cookies a=1 then b=2 give "b=2; domain=" plus b's domain. An empty store
        // gives "=; domain=".
        for (Cookie cookie : cookies) {

            name = cookie.getName().trim();

            value = cookie.getValue().trim();

            domain = cookie.getDomain();
        }

        return name + "=" + value + "; domain=" + domain;
    }

    /**
     * Built on first use. Later calls return the same instance until release clears it.
     */
    public static ProtocolManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ProtocolManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public void cleanCache() {
        picLoader.clearCache();
    }

    public void release() {
        // After release this object's picLoader and finalHttp are null. cleanBitmap and getBitMap
        // check for that; disPlay and the request methods need a fresh instance from getInstance.
        picLoader.closeCache();
        picLoader = null;
        finalHttp = null;
        mInstance = null;
    }

    /**
     * Drops one URL from both the memory and disk caches, so the next display loads it again.
     */
    public void cleanBitmap(String url) {
        if (!TextUtils.isEmpty(url) && picLoader != null) {
            picLoader.clearMemoryCache(url);
            picLoader.clearDiskCache(url);
        }
    }

    /**
     * Cache-only lookup, memory first, then disk. Returns null for an empty URL, a released loader
     * or a miss, and never downloads.
     */
    public Bitmap getBitMap(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url) && picLoader != null) {
            bitmap = picLoader.getBitmapFromMemoryCache(url);
            if (bitmap == null) {
                bitmap = picLoader.getBitmapFromDiskCache(url);
            }
        }
        return bitmap;
    }

    public void disPlay(ImageView imageView, String url) {
        disPlay(imageView, url, getBitmapDisplayConfig());
    }

    public void disPlay(ImageView imageView, String url,
                        BitmapDisplayConfig config) {
        picLoader.display(imageView, url, config);
    }

    private BitmapDisplayConfig getBitmapDisplayConfig() {
        // Built once and shared by every two-argument disPlay and loadImage call. The same
        // drawable is shown while loading and after a failure.
        if (listDisplayConfig == null) {
            listDisplayConfig = new BitmapDisplayConfig();

            listDisplayConfig.setLoadingBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.icon));
            listDisplayConfig.setLoadfailBitmap(BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.icon));
            listDisplayConfig.setAnimationType(1);
        }
        return listDisplayConfig;
    }

    public void loadImage(ImageView download_image, String url,
                          BitmapDisplayConfig config) {
        // Both loadImage overloads delegate directly to the matching disPlay.
        disPlay(download_image, url, config);
    }

    public void loadImage(ImageView download_image, String url) {
        disPlay(download_image, url);

    }

    public void getJson(String url, AjaxCallBack<? extends Object> jsonCallBack) {
        LogManager.e(TAG, "URL_PREFIX + get----->" + url);
        finalHttp.get(url, jsonCallBack);
    }

    /**
     * The two layouts use this to post their order queries. The callback receives the response
     * body as a String.
     */
    public void postJson(String url, AjaxParams ajaxParams, AjaxCallBack<? extends String> jsonCallBack) {
        LogManager.e(TAG, "URL_PREFIX + post----->" + url);
        finalHttp.post(url, ajaxParams, jsonCallBack);
    }

    public void putJsonWithAjaxParam(String url, AjaxParams ajaxParams, AjaxCallBack<? extends String> jsonCallBack) {
        LogManager.e(TAG, "URL_PREFIX + put------>" + url);
        finalHttp.put(url, ajaxParams, jsonCallBack);
    }

    public void putJson(String url, AjaxCallBack<? extends String> jsonCallBack) {
        LogManager.e(TAG, "URL_PREFIX + put------>" + url);
        finalHttp.put(url, jsonCallBack);
    }

    public void deleteJson(String url, AjaxCallBack<? extends String> jsonCallBack) {
        LogManager.e(TAG, "URL_PREFIX + delete----->" + url);
        finalHttp.delete(url, jsonCallBack);
    }

    /**
     * Arguments go to FinalHttp.download unchanged. The returned HttpHandler lets the caller
     * control the running download.
     */
    public HttpHandler loadFile(String loadUrl, String savePath,
                                boolean isAppNameWhenHasDownExc, AjaxCallBack<File> callBack) {
        return finalHttp.download(loadUrl, savePath, isAppNameWhenHasDownExc,
                callBack);
    }

    /**
     * Exposes the shared client. It is null after release.
     */
    public FinalHttp getFinalHttp() {
        return finalHttp;
    }
}
