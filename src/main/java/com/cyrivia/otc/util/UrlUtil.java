/*
 * Builds the endpoint URLs the app calls, all from one shared instance returned by get(). Most
 * getters run initUrl, which resolves the server base through initEnvironment, clears a single
 * reused StringBuffer, and writes the base plus "/api/v1/". The getter then appends its own path.
 * A few getters leave out that prefix for captcha and file paths, return the websocket address, or
 * build support-site links from the device locale. Paths containing %s are templates that the
 * caller fills in with String.format.
 */
package com.cyrivia.otc.util;

import java.util.Locale;

public class UrlUtil {
    /**
     * Staging HTTP base and the production HTTPS base below it; initEnvironment picks one unless a
     * system property overrides both.
     */
    private static final String URL_BASE_TEST = "http://www.staging.example:8088";

    private static final String URL_BASE_OFFICIAL = "https://www.otc.example";

    /**
     * Empty until initEnvironment runs; it is rewritten on every call that resolves the
     * environment.
     */
    private static String URL_BASE = "";

    private static final String WEB_SOCKET_URL_TEST = "ws://www.staging.example:2346";

    private static final String WEB_SOCKET_URL_OFFICIAL = "wss://www.otc.example:2346";

    private static String WEB_SOCKET_URL = "";

    /**
     * Private and never reassigned in this class, so when no otc.server property is set, the
     * official base and the secure websocket are chosen.
     */
    private static Boolean ENVIRONMENT = true;

    private static final String SLASH = "/";

    private static final String VERSION = "v1";

    private static final String API = "api";

    /**
     * Shared by every getter. Each getter resets its length to zero before writing, and toString
     * returns a new String, so a URL already handed out does not change when a later call reuses
     * the buffer.
     */
    private StringBuffer buffer = new StringBuffer();
    /**
     * Created on the first get() call; every later call returns the same object and so the same
     * buffer.
     */
    public static UrlUtil instance;

    private UrlUtil() {
    }

    public static UrlUtil get() {
        if (instance == null)
            instance = new UrlUtil();
        return instance;
    }

    private void initEnvironment() {
        // Setting "otc.server" (host:port) points the app at a server on this machine.
        String server = System.getProperty("otc.server");
        if (server != null) {
            URL_BASE = "http://" + server;
            WEB_SOCKET_URL = "ws://" + server;
        } else if (ENVIRONMENT) {
            URL_BASE = URL_BASE_OFFICIAL;
            WEB_SOCKET_URL = WEB_SOCKET_URL_OFFICIAL;
        } else {
            URL_BASE = URL_BASE_TEST;
            WEB_SOCKET_URL = WEB_SOCKET_URL_TEST;
        }
    }

    private void initUrl() {
        // The environment is resolved again on every request, so a property set at runtime takes
        // effect on the next URL built.
        initEnvironment();
        // Clearing first drops the previous getter's path; without it, URLs would pile up one
        // after another.
        buffer.setLength(0);
        buffer.append(URL_BASE).append(SLASH).append(API).append(SLASH).append(VERSION).append(SLASH);
    }

    public String getTimeUrl() {
        initUrl();
        return buffer.append("gettime").toString();
    }


    public String getAllCountry() {
        initUrl();
        return buffer.append("countrycode").toString();
    }

    public String getCoinKind() {
        initUrl();
        return buffer.append("currency").toString();
    }


    public String getPayment() {
        initUrl();
        return buffer.append("payment").toString();
    }

    public String getSmsCodePhone() {
        initUrl();
        // Returns a template: the caller formats the %s segment, so "sms/%s" becomes "sms/"
        // followed by the supplied value.
        return buffer.append("sms/%s").toString();
    }

    public String getSmsCodeNormal() {
        initUrl();
        // Same template as getSmsCodePhone, with a fixed "/true" segment after the placeholder.
        return buffer.append("sms/%s/true").toString();
    }

    public String getEmailCode() {
        initUrl();
        return buffer.append("email/%s").toString();
    }

    public String getPicCode() {
        initEnvironment();
        buffer.setLength(0);
        return buffer.append(URL_BASE).append(SLASH).append("captcha").toString();
    }

    public String getRegister() {
        initUrl();
        return buffer.append("users/regist").toString();
    }

    public String getLogin() {
        initUrl();
        return buffer.append("users/login").toString();
    }

    public String getForgetPsw() {
        initUrl();
        return buffer.append("users/forgetpassword").toString();
    }

    public String getAppConfig() {
        initUrl();
        return buffer.append("appconfig").toString();
    }


    public String getUserDetail() {
        initUrl();
        return buffer.append("users/detail").toString();
    }

    public String getPasswordMoney() {
        initUrl();
        return buffer.append("users/modifycapitalpassword").toString();
    }

    public String getEmailBind() {
        initUrl();
        return buffer.append("users/bindmail").toString();
    }

    public String getPasswordLogin() {
        initUrl();
        return buffer.append("users/modifypassword").toString();
    }

    public String getUserAccount() {
        initUrl();
        return buffer.append("wallet/total").toString();
    }

    public String getAdRank() {
        initUrl();
        return buffer.append("ad/getranking").toString();
    }

    public String getUploadPortrait() {
        initUrl();
        return buffer.append("users/uploadportrait").toString();
    }

    public String getAllAd() {
        initUrl();
        return buffer.append("ad/ads").toString();
    }

    public String getLoadPortrait() {
        initEnvironment();
        buffer.setLength(0);
        // Root-level uploads path with no API prefix. The caller fills %s with the stored file
        // name.
        return buffer.append(URL_BASE).append(SLASH).append("uploads/%s").toString();
    }

    public String getTicker() {
        initUrl();
        return buffer.append("getticker").toString();
    }

    public String getSubmitAD() {
        initUrl();
        return buffer.append("ad/newad").toString();
    }

    public String getEditUserAD() {
        initUrl();
        return buffer.append("ad/editad").toString();
    }

    public String getADByUser() {
        initUrl();
        return buffer.append("ad/myads").toString();
    }

    public String getChangeADStatus() {
        initUrl();
        return buffer.append("ad/changestatus").toString();
    }

    public String getCreateOrder() {
        initUrl();
        return buffer.append("order/makeorder").toString();
    }

    public String getAllOrder() {
        initUrl();
        return buffer.append("order/myorders").toString();
    }

    public String getOrderWithHis() {
        initUrl();
        return buffer.append("order/orderswithpartner").toString();
    }

    public String getCancelOrder() {
        initUrl();
        return buffer.append("order/cancelorder").toString();
    }

    public String getFinishPayment() {
        initUrl();
        return buffer.append("order/finishpayment").toString();
    }

    public String getReleaseOrder() {
        initUrl();
        return buffer.append("order/releaseorder").toString();
    }

    public String getEvaluateOrder() {
        initUrl();
        return buffer.append("order/commentorder").toString();
    }

    public String getBlockUserUrl() {
        initUrl();
        return buffer.append("relation/block").toString();
    }

    public String getTrustUserUrl() {
        initUrl();
        return buffer.append("relation/trust").toString();
    }

    public String getMyTrustList() {
        initUrl();
        return buffer.append("relation/trusting").toString();
    }

    public String getTrustedMeList() {
        initUrl();
        return buffer.append("relation/trusted").toString();
    }

    public String getNewVersion() {
        initUrl();
        return buffer.append("version").toString();
    }

    public String getBlockList() {
        initUrl();
        return buffer.append("relation/blocking").toString();
    }

    public String getDeposit() {
        initUrl();
        return buffer.append("users/deposit").toString();
    }


    public String getBanner() {
        initUrl();
        // Produces ".../api/v1/banner/banner", since the segment is appended twice around a slash.
        return buffer.append("banner").append(SLASH).append("banner").toString();
    }

    public String getWithDraw() {
        initUrl();
        return buffer.append("users/withdraw").toString();
    }

    public String getWalletComing() {
        initUrl();
        return buffer.append("wallet/coming").toString();
    }

    public String getWalletDetailAll() {
        initUrl();
        return buffer.append("wallet/trade").toString();
    }

    public String getBannerPic() {
        initEnvironment();
        buffer.setLength(0);
        // Base plus a bare placeholder, so a server-relative image path given to String.format
        // becomes a full URL.
        return buffer.append(URL_BASE).append(SLASH).append("%s").toString();
    }

    public String getLoginOut() {
        initUrl();
        return buffer.append("users/logout").toString();
    }

    public String getWebSocketUrl() {
        // Returns the field directly without touching the shared buffer, so this call leaves it
        // untouched.
        initEnvironment();
        return WEB_SOCKET_URL;
    }

    public String getCardVerifyUrl() {
        initUrl();
        return buffer.append("users/certificate").toString();
    }

    public String getReportUrl() {
        initUrl();
        return buffer.append("order/reportorder").toString();
    }


    public String getNoticeUrl() {
        buffer.setLength(0);
        Locale cur = Locale.getDefault();
        // Builds a lowercase language-region tag such as "en-us" for an English US locale. A
        // locale with no country yields "en-" with a trailing hyphen.
        String lang = cur.getLanguage() + "-" + cur.getCountry().toLowerCase();

        // Goes to the separate support site, not URL_BASE, so this link ignores the staging and
        // official switch and the otc.server property.
        String noticeUrl = String.format("https://support.otc.example/hc/%s/categories/360000535553", lang);

        return buffer.append(noticeUrl).toString();
    }

    public String getAboutUsUrl() {
        buffer.setLength(0);
        Locale cur = Locale.getDefault();
        String lang = cur.getLanguage() + "-" + cur.getCountry().toLowerCase();

        // Same locale tag as getNoticeUrl, pointing at a different support category.
        String noticeUrl = String.format("https://support.otc.example/hc/%s/categories/360000136453", lang);

        return buffer.append(noticeUrl).toString();
    }

    public String getNewApkUrl() {
        buffer.setLength(0);
        // Reads URL_BASE as the last environment-resolving call left it, without calling
        // initEnvironment itself.
        String url = URL_BASE + "%s";
        return buffer.append(url).toString();
    }

    public String getDeleteAdUrl() {
        initUrl();
        return buffer.append("ad/del").toString();
    }


    public String getShareWebUrl(){
        initUrl();
        return buffer.append("activity/inviting").toString();
    }

    public String getKYCWebUrl(){
        initUrl();
        return buffer.append("users/kyccertificate").toString();
    }

    public String getCOWTUrl(){
        initUrl();
        return buffer.append("candy/detail").toString();
    }


}
