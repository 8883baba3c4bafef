/*
 * Sends the app's HTTP calls and opens its WebSocket through one shared OkHttp client, held by a
 * lazily created singleton. Each public send method builds a request with the same Lang,
 * Accept-Language and User-Agent headers, adds a no-cache directive to the HTTP calls, and
 * enqueues the request, so the caller's Callback runs on an OkHttp worker thread. Every HTTP
 * response first passes through ResponseInterceptor. On a 401 it clears the stored login data and
 * may open the login screen; otherwise it may rewrite the body text, optionally through
 * DesUtil.decode. Cookies are kept in an in-memory map per host inside the client and are lost
 * when the process ends.
 */
package com.cyrivia.otc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.cyrivia.otc.App;
import com.cyrivia.otc.LoginActivity;
import com.cyrivia.otc.view.DialogConfirm;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class NetRequestUtil {

    /**
     * The constructor wraps this in a synchronized WeakHashMap, so an entry can disappear once its
     * key string is no longer referenced anywhere else.
     */
    private Map<String, Call> requestHandleMap = null;
    /**
     * Created on the first getInstance call and reused for the rest of the process, so all callers
     * share one client, one connection pool and one cookie map.
     */
    private static NetRequestUtil instance = null;
    private OkHttpClient okHttpClient;
    /**
     * Set to no-cache in the constructor and attached to every GET and POST built here, so a
     * response is never served from a cache without asking the server. WebSocket requests do not
     * carry it.
     */
    private CacheControl cacheControl = null;

    private Activity globalActivity;
    Handler handler;

    protected DialogConfirm oldLoginDialog;
    private WebSocket mWebSocket;
    /**
     * get and post refresh this on each call, while the multipart and WebSocket methods use
     * whatever value was stored last.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Application context, used as the base for the login Intent started from the interceptor.
     */
    private Context mContext = App.getApp();

    /**
     * The 30 s ping interval makes OkHttp ping open WebSockets, and the interceptor added here
     * sees each HTTP response before any callback does.
     */
    private NetRequestUtil() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .pingInterval(30, TimeUnit.SECONDS)
                .addInterceptor(new ResponseInterceptor())
                .cookieJar(new CookieJar() {
                    // Keyed by the exact host name, so cookies saved for one host are never sent
                    // to another host, subdomains included. The map is held only in memory and is
                    // not synchronized.
                    private final Map<String, List<Cookie>> cookiesMap = new HashMap<>();

                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // Each response replaces the host's whole list instead of merging into it,
                        // so a response that sets one cookie drops the cookies saved earlier for
                        // that host.
                        String host = url.host();
                        if (cookiesMap.get(host) != null) {
                            cookiesMap.remove(host);
                        }
                        LogUtil.i("test--" + cookies.toString());
                        cookiesMap.put(host, cookies);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        List<Cookie> cookies = cookiesMap.get(url.host());
                        // An unknown host gets an empty list rather than null, so OkHttp simply
                        // sends no Cookie header.
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    }
                })
                .build();
        requestHandleMap = Collections.synchronizedMap(new WeakHashMap<String, Call>());
       //no cache
        cacheControl = new CacheControl.Builder().noCache().build();
    }

    /**
     * The first call builds the instance and its client; later calls return the same object.
     */
    public static NetRequestUtil getInstance() {
        if (instance == null) {
            instance = new NetRequestUtil();
        }
        return instance;
    }

    /**
     * Enqueues an asynchronous GET, and the callback then runs on an OkHttp worker thread, not on
     * the UI thread.
     */
    public void get(String url, Callback callback) {
        // Read again on each call so that a change of language is picked up. For example, locale
        // en_US gives the header value "en-us".
        locale = Locale.getDefault();
        LogUtil.i("sheaf:net:lang:"+locale.getLanguage()+"-"+ locale.getCountry().toLowerCase());
        // Because a User-Agent is set here, OkHttp does not add its own default agent.
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgentApp())
                .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .cacheControl(cacheControl)
                .get()
                .build();

        LogUtil.i("get request url : " + url);
        LogUtil.i("get request body : " + request.toString());
        LogUtil.i("get request header :" + request.headers().toString());
        okHttpClient.newCall(request).enqueue(callback);
    }

    /**
     * Sends json as a UTF-8 application/json body. If building the request throws, the exception
     * is printed and the callback is not invoked.
     */
    public void post(String url, String json, Callback callback) {
        locale = Locale.getDefault();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        LogUtil.i("post request url : " + url);
        try {
            // A null json throws here and is handled by the catch below.
            RequestBody  requestBody = RequestBody.create(mediaType, json);
            LogUtil.i("request language  " +locale.getLanguage()+"-"+ locale.getCountry().toLowerCase());
            LogUtil.i("request real json: " + json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                    .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", getUserAgentApp())
                    .post(requestBody)
                    .cacheControl(cacheControl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads one image as the form part "portrait", together with a data part that holds the
     * stored open id and token as JSON. A null or empty path returns without calling the callback.
     */
    public void postUploadFile(String url, String filePath , Callback callback) {
        if(TextUtils.isEmpty(filePath)){
            LogUtil.i("the filePath is null or empty ");
            return;
        }
        File mediaFile = new File(filePath);
        if (mediaFile != null && mediaFile.length() >= 0) {
            // Takes the text after the last '/'. For example, "/sdcard/a/me.jpg" gives "me.jpg"; a
            // path with no '/' is used whole, because lastIndexOf returns -1 and the substring
            // starts at 0.
            String picName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            LogUtil.i("  pic name " + picName);
            Map<String, String> data = new HashMap<>();
            // Read through PreferenceUtil.getString, so the values come from keys suffixed with
            // the current signKey, while the JSON uses the bare KeyUtil names as its keys.
            data.put(KeyUtil.get().getOpenId(), PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
            data.put(KeyUtil.get().getToken(),PreferenceUtil.get().getString(KeyUtil.get().getToken()));
            String json = JsonUtils.toJsonParams(data);
            // the json carries the login token, so it is not logged
            LogUtil.i("request real json prepared");
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM).addFormDataPart("portrait", picName,
                    RequestBody.create(MediaType.parse("image/*"), mediaFile));
            builder.addFormDataPart(KeyUtil.get().getData(),json);
            MultipartBody body = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                    .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", getUserAgentApp())
                    .post(body)
                    .cacheControl(cacheControl)
                    .build();
            okHttpClient.newCall(request).enqueue(callback);
        }
    }



    /**
     * Posts the whole data map as one JSON part, plus two image parts whose file paths are taken
     * from data itself under the KeyUtil front and back keys. Both paths must be present, because
     * new File(null) throws. An empty map returns without calling the callback.
     */
    public void postCardVerify(String url, Map<String,String >data, Callback callback) {
        if(data.size() <= 0 ){
            return ;
        }
        String picFrontPath  = data.get(KeyUtil.get().getFrontPath());
        String picBackPath = data.get(KeyUtil.get().getBackPath());

        MultipartBody.Builder builder = new MultipartBody.Builder();
        // The map is serialized as it is, so the two path entries also appear inside the JSON
        // part.
        String json = JsonUtils.toJsonParams(data);
        LogUtil.i("request real json: " + json);
        builder.setType(MultipartBody.FORM).addFormDataPart(KeyUtil.get().getData(),json);
        // Each image part is named by its KeyUtil key and carries the file's own name as its file
        // name.
        builder.addFormDataPart(KeyUtil.get().getFrontPath(), new File(picFrontPath).getName(), RequestBody.create(MediaType.parse("image/*"), new File(picFrontPath)));
        builder.addFormDataPart(KeyUtil.get().getBackPath(), new File(picBackPath).getName(), RequestBody.create(MediaType.parse("image/*"), new File(picBackPath)));
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgentApp())
                .post(body)
                .cacheControl(cacheControl)
                .build();
        LogUtil.i("auth name request url : " + url);
        okHttpClient.newCall(request).enqueue(callback);

    }

    /**
     * Opens a WebSocket with the same language and agent headers and reports its events to
     * listener. The returned socket is not stored in mWebSocket, so the caller holds the only
     * reference to it.
     */
    public WebSocket getChatWebSocket(String url, WebSocketListener listener) {
        Request webSocketRequest = new Request.Builder()
                .url(url)
                .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgentApp())
                .build();
        LogUtil.i("--web socket url--" + url);
        // The handshake runs asynchronously; success or failure arrives through listener, not as
        // the return value.
        return okHttpClient.newWebSocket(webSocketRequest, listener);
    }


    /**
     * 设置User-Agent
     * APP-Name/APP-VersionName(Android;Codename Release;)Model
     **/
    private String getUserAgentApp() {
        // The result has the form CyriVia/<version name>(Android;<codename> <release>;)<model>,
        // where the codename is "REL" on release builds of Android.
        String agent = "";
        String appName = "CyriVia/" + Utils.getVerName();//APP名称
        StringBuilder agentBuilder = new StringBuilder();
        agentBuilder.append(appName);
        agentBuilder.append("(Android;");
        agentBuilder.append(Build.VERSION.CODENAME);
        agentBuilder.append(" ");
        agentBuilder.append(Build.VERSION.RELEASE);
        agentBuilder.append(";)");
        agentBuilder.append(Build.MODEL);
        //转化成utf-8字符串,防止中文之类的非法字符
        // The whole agent is escaped, the model and release with the app name.
        String rawAgent = agentBuilder.toString();
        agentBuilder.setLength(0);
        int agentLength = rawAgent.length();
        char tempChar;
        for (int i = 0; i < agentLength; ++i) {
            tempChar = rawAgent.charAt(i);
            if ((tempChar > 31 && tempChar < 127)) {
                //小于127大于31的都是ASCII码中的可见字符。
                agentBuilder.append(tempChar);
            } else {
                agentBuilder.append(String.format("\\u%04x", (int) tempChar));
            }
        }
        agent = agentBuilder.toString();
        LogUtil.i("user-agent: " + agent);
        return agent;
    }

    /**
     * On API 17 and above it reads the WebView default agent, falling back to the http.agent
     * system property if that throws; older versions use the property directly. It then escapes
     * the result the same way getUserAgentApp does.
     */
    private String getUserAgent(){
        String userAgent = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(App.getApp().getApplicationContext());
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 自定义拦截器。拦截服务器返回
     */
    private class ResponseInterceptor implements Interceptor {
        /**
         * Runs on an OkHttp thread for every HTTP call made by this client. A 500 passes through
         * untouched, and a 401 passes through after its side effects. Responses for two specific
         * URLs and bodies with no content type also pass through; every other body is read,
         * rewritten and replaced.
         */
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);
            LogUtil.i("code = : " + response.code());
            // Returned before any body handling, so callbacks receive the server's own body for a
            // 500.
            if (response.code() == 500) {
                return response;
            }
            // Stored login data is cleared first. The login screen opens only if a relogin header
            // is present and decodes to non-empty text, and that text goes to the screen as the
            // "relogin" extra.
            if (response.code() == 401) {
                cleanUserInfo();
                String headerRelogin = response.header("relogin");
                LogUtil.i("header:sheaf--->" + headerRelogin);
                if (headerRelogin != null) {
                    // Decoded with this package's Base64 helper, and the resulting bytes are read
                    // as UTF-8.
                    headerRelogin = new String(Base64.decode(headerRelogin), "utf-8");
                    if (!TextUtils.isEmpty(headerRelogin)) {
                        Intent login = new Intent(mContext, LoginActivity.class);
                        login.putExtra("relogin", headerRelogin);
                        // Needed because the activity is started from the application context
                        // rather than from an Activity.
                        login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getApp().startActivity(login);
                    }
                }
                return response;
            }
            LogUtil.i("message = : " + response.message());
            LogUtil.i("protocol = : " + response.protocol());

            // Responses for the picture-code and logout URLs skip the rewriting, so their bodies
            // reach the caller exactly as sent.
            if (request.url().url().toString().equals(UrlUtil.get().getPicCode())
                    || request.url().toString().equals(UrlUtil.get().getLoginOut())) {
                return response;
            }
            // Without a content type the body cannot be rebuilt with the same type below, so the
            // response passes through.
            if (response.body() == null || response.body().contentType() == null) {
                return response;
            }
            MediaType mediaType = response.body().contentType();
            // string() consumes the body, which is why every response returned after this point
            // gets a new ResponseBody attached.
            String responseStr = response.body().string();
            LogUtil.i("mediaType = : " + mediaType.toString());

            LogUtil.i("response body string = : " + responseStr);
            LogUtil.i("response body unicode2 str -> " + Utils.unicode2Str(responseStr));
            // This unicode2Str form of the raw text is the body used when LogUtil.isNoEncode() is
            // true or when decoding fails.
            ResponseBody responseBody = ResponseBody.create(mediaType, Utils.unicode2Str(responseStr));
            // Otherwise the raw text goes through DesUtil.decode and then unicode2Str, and that
            // result replaces the body.
            if (!LogUtil.isNoEncode()) {
                try {
                    LogUtil.i("response url : -->" + request.url().toString());
                    String resCode = DesUtil.decode(responseStr);
                    responseBody = ResponseBody.create(mediaType, Utils.unicode2Str(resCode));
                    LogUtil.i(" decode --" + Utils.unicode2Str(DesUtil.decode(responseStr)));

                } catch (Exception e) {
                    e.printStackTrace();
                    // The original body has been read; the caller gets its text undecoded.
                    return response.newBuilder().body(responseBody).build();
                }
            }
            return response.newBuilder().body(responseBody).build();
        }
    }

    /**
     * A CookieJar backed by PersistentCookieStore that saves each cookie against the URL it came
     * with. The client built in the constructor uses the in-memory jar instead.
     */
    private class CookiesManager implements CookieJar {
        private final PersistentCookieStore cookieStore = new PersistentCookieStore(App.getApp());

        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {

            // A null or empty list is ignored, so cookies saved earlier for the URL are kept.
            if (cookies != null && cookies.size() > 0) {
                for (Cookie item : cookies) {
                    LogUtil.i("cookie-  >  " + item.name() + " - " + item.value());
                    cookieStore.add(url, item);
                }
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {

            List<Cookie> cookies = cookieStore.get(url);
            return cookies;
        }
    }


    /**
     * Marks the user as logged out and removes the token and open id. remove appends the current
     * signKey, so it deletes the same suffixed entries that putString wrote; the stored sign key
     * itself stays.
     */
    private void cleanUserInfo() {
        PreferenceUtil.get().setIsLogin(Boolean.FALSE);
        PreferenceUtil.get().remove(KeyUtil.get().getToken());
        PreferenceUtil.get().remove(KeyUtil.get().getOpenId());
    }

    /**
     * Posts data as JSON plus one image part for each path, each part named by the file name. It
     * returns without calling the callback when picPaths is empty, even if data is not, because no
     * file was added. Two paths with the same file name produce two parts with the same name.
     */
    public void postReport(String url,Map<String,String > data, List <String> picPaths, final Callback callback) {
        if(data.size() <= 0 && picPaths.size() <= 0 ){
            return ;
        }

        List<String> picNames=new ArrayList<>();
        List<File> files = new ArrayList<>();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        String json = JsonUtils.toJsonParams(data);
        LogUtil.i("request real json: " + json);
         builder.setType(MultipartBody.FORM);
        for(String filePath : picPaths){
            File mediaFile = new File(filePath);

            if (mediaFile.length() < 0) {
                return;
            }
            files.add(mediaFile);
            LogUtil.i("frontPath:sheaf1--->"+filePath);
            // Same rule as in postUploadFile: the text after the last '/', or the whole path if it
            // has none.
            String picName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
            LogUtil.i("frontPicName:sheaf2--->"+ picName);
            picNames.add(picName);
            builder.addFormDataPart(picName, picName,
                    RequestBody.create(MediaType.parse("image/*"), mediaFile));

        }
        // Added after the image parts, so it is the last part of the body.
        builder.addFormDataPart(KeyUtil.get().getData(),json);
        // At least one image is needed; data on its own is never sent.
        if(files.size()<=0){
            return;
        }
        MultipartBody body = builder.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Lang", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .addHeader("Accept-Language", locale.getLanguage()+"-"+ locale.getCountry().toLowerCase())
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgentApp())
                .post(body)
                .cacheControl(cacheControl)
                .build();
        LogUtil.i("auth name request url : " + url);
        okHttpClient.newCall(request).enqueue(callback);

    }

    /**
     * Builds the confirm dialog only once and reuses it after that. Touches outside it do not
     * dismiss it, and confirming opens the login screen.
     */
    private void  initOldLoginDialog(Context activity){
        if(oldLoginDialog == null){
            oldLoginDialog =  new DialogConfirm(activity);
             oldLoginDialog.setCanceledOnTouchOutside(false);
            oldLoginDialog.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent(mContext, LoginActivity.class);
                    App.getApp().startActivity(intent);
                }
            });
        }
    }
}
