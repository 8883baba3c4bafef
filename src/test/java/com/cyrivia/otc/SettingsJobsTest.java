/*
 * Drives the Me tab and the settings screens under Robolectric against the AppFlow server fixture.
 * It covers avatar changes from album and camera, web pages and their URLs, e-mail binding,
 * real-name verification and the signed-out paths to login. Pickers, cameras and permission
 * prompts are answered by hand through Robolectric's shadows: a test clicks the chooser entry,
 * takes the started intent and feeds a result back. Most tests start with me, which signs MOBILE
 * in only when the server has no openid for it, and auth and page build request parameters and
 * expected URLs from that user's openid. LegacyMedia takes the MediaStore's place where the camera
 * needs a file path to write to.
 */
package com.cyrivia.otc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;
import com.zendesk.sdk.support.SupportActivity;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsJobsTest extends AppFlow {
    private static final String MOBILE = "+6590001111";

    @Test
    public void avatarFromAlbumIsUploadedAndShownFromServer() throws Exception {
        MainActivity main = me();
        click(main, R.id.ivUser);
        // The avatar tap first asks for permissions; the system REQUEST_PERMISSIONS activity it
        // starts is taken off the queue here.
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        grant(ask.requestedPermissions);
        // After granting on the shadow, the result is delivered by hand with two zeros,
        // PERMISSION_GRANTED for both asked permissions.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{0, 0});
        File pic = jpeg("album.jpg");
        // The album answer is a file Uri on the picked JPEG.
        choose(main, R.id.tvAlbum, new Intent().setData(Uri.fromFile(pic)));
        waitFor(() -> "Portrait updated".equals(toast()));
        // The portrait the server stores must be byte for byte the picked file.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), portrait(server.call("users/detail", auth()).getJSONObject("data").getString("portrait")));
        me();
        // After the Me tab is built again, the head the app holds must name the same bytes.
        assertArrayEquals(Files.readAllBytes(pic.toPath()), portrait(App.getApp().getHead()));
    }

    @Test
    public void avatarUploadFailureIsReported() throws Exception {
        MainActivity main = me();
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.ivUser);
        // With the server down after the chooser opens, the upload that follows the pick must fail
        // and be reported.
        server.shutdown();
        choose(main, R.id.tvAlbum, new Intent().setData(Uri.fromFile(jpeg("album.jpg"))));
        waitFor(() -> "Avatar upload failed".equals(toast()));
    }

    @Test
    public void avatarFromCameraGoesThroughHeadSettingAndRxBus() throws Exception {
        MainActivity main = me();
        LegacyMedia media = new LegacyMedia();
        // Registered under MediaStore's authority, so the app's insert records where the camera
        // must write.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(main, R.id.ivUser);
        choose(main, R.id.tvCamera, null);
        // The app must ask for a path under external storage's image folder.
        assertTrue(media.path, media.path.startsWith(Environment.getExternalStorageDirectory().getPath() + "/image/"));
        // Writes the photo where the app asked, standing in for the camera's output.
        File photo = jpegAt(new File(media.path));
        HeadSettingActivity head = next(main, HeadSettingActivity.class);
        assertEquals(Uri.fromFile(photo), head.getIntent().getData());
        // tvRight confirms; the screen closes and the upload runs.
        click(head, R.id.tvRight);
        assertTrue(head.isFinishing());
        waitFor(() -> "Portrait updated".equals(toast()));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), portrait(server.call("users/detail", auth()).getJSONObject("data").getString("portrait")));
    }

    @Test
    public void cameraPhotoReachesTheMeTabBuiltAnewMeanwhile() throws Exception {
        signIn(MOBILE, "secret1");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        tab(screen.get());
        LegacyMedia media = new LegacyMedia();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.get(), R.id.ivUser);
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvCamera).performClick());
        ShadowActivity.IntentForResult camera = shadowOf(screen.get()).getNextStartedActivityForResult();
        // While the camera is in front, the screen is built anew (turned, or its process reclaimed).
        screen.recreate();
        File photo = jpegAt(new File(media.path));
        // The result goes to the rebuilt activity, which must still know where the photo is.
        shadowOf(screen.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photo), next(screen.get(), HeadSettingActivity.class).getIntent().getData());
    }

    @Test
    public void shareCertificateErrorIsShownAndCancelsTheLoad() {
        MainActivity main = me();
        click(main, R.id.llFriends);
        WebView web = next(main, ShareWebActivity.class).findViewById(R.id.wv_shareweb);
        String[] answer = new String[1];
        // Calls the page's WebView client directly with a handler that records which answer it
        // got; the SslError is null.
        shadowOf(web).getWebViewClient().onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answer[0] = "proceed";
            }

            @Override
            public void cancel() {
                answer[0] = "cancel";
            }
        }, null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Pressing the positive button must end in cancel, not proceed.
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        waitFor(() -> answer[0] != null);
        assertEquals("cancel", answer[0]);
    }

    @Test
    public void loggedOutMeTabSendsAvatarAndSettingsToLogin() {
        // No sign-in, so the Me tab is the logged-out one.
        MainActivity main = launch();
        tab(main);
        click(main, R.id.ivUser);
        next(main, LoginActivity.class);
        click(main, R.id.llSetting);
        next(main, LoginActivity.class);
    }

    @Test
    public void settingsShowStoredStatesAndOpenEachScreen() {
        MainActivity main = me();
        // Certified 1, KYC 2 and fund password 1 must show as Verified, Under review and Set.
        PreferenceUtil.get().putInt(KeyUtil.get().getIsCertficated(), 1);
        PreferenceUtil.get().putInt(KeyUtil.get().getKYCState(), 2);
        PreferenceUtil.get().putInt(KeyUtil.get().getMoneyPasswordStatus(), 1);
        SettingActivity s = settings(main);
        assertEquals("Bound", text(s, R.id.tvPhoneState));
        assertEquals("Verified", text(s, R.id.tvAuthState));
        // A verified user cannot reopen real-name entry.
        assertFalse(s.findViewById(R.id.rlRealName).isClickable());
        assertEquals("Under review", text(s, R.id.tvAuthKYC));
        assertEquals("Set", text(s, R.id.tvMoneyState));
        assertEquals("Not bound", text(s, R.id.tvEmailState));
        click(s, R.id.rlPwdMoney);
        next(s, PasswordMoneyActivity.class);
        click(s, R.id.rlPwdLogin);
        next(s, PasswordLoginActivity.class);
        click(s, R.id.rlEmailBind);
        next(s, EmailBindActivity.class);
        click(s, R.id.rlKYC);
        assertEquals(page("users/kyccertificate"), url(next(s, KYCWebActivity.class)));
    }

    @Test
    public void bindEmailWithMailedCode() {
        SettingActivity s = settings(me());
        click(s, R.id.rlEmailBind);
        EmailBindActivity e = next(s, EmailBindActivity.class);
        click(e, R.id.tvOk);
        assertEquals("Please enter e-mail address", toast());
        type(e, R.id.edtEmail, "ann@mail.example");
        click(e, R.id.vvCode);
        waitFor(() -> "Verification code sent".equals(toast()));
        // Types a code sure to differ from the mailed one: 111111 if the mail held 000000,
        // otherwise 000000.
        type(e, R.id.edtCode, "000000".equals(server.lastCode("ann@mail.example")) ? "111111" : "000000");
        click(e, R.id.tvOk);
        waitFor(() -> "Wrong verification code".equals(toast()));
        assertFalse(e.isFinishing());
        type(e, R.id.edtCode, server.lastCode("ann@mail.example"));
        click(e, R.id.tvOk);
        waitFor(() -> "E-mail bound".equals(toast()));
        assertTrue(e.isFinishing());
        // A fresh SettingActivity must read the new state.
        assertEquals("Bound", text(start(SettingActivity.class), R.id.tvEmailState));
        assertEquals(1, server.call("users/detail", auth()).getJSONObject("data").getIntValue("is_mail_verified"));
    }

    @Test
    public void realNameSendsDataAndBothIdImages() throws Exception {
        SettingActivity s = settings(me());
        click(s, R.id.rlRealName);
        AuthRealNameActivity a = next(s, AuthRealNameActivity.class);
        type(a, R.id.edtName, "Ann Lee");
        type(a, R.id.edtIdCard, "S1234567A");
        type(a, R.id.edtNationality, "SG");
        // Only the front image is picked, so the first submit asks for the back.
        pick(a, R.id.ivFront, jpeg("front.jpg"));
        click(a, R.id.tvOk);
        assertEquals("Please choose back of the ID card", toast());
        pick(a, R.id.ivBack, jpeg("back.jpg"));
        click(a, R.id.tvOk);
        // Waits for a toast other than the prompts; the next line checks it is the success one.
        waitFor(() -> !toast().startsWith("Please"));
        assertEquals("Real-name verification passed", toast());
        assertTrue(a.isFinishing());
        assertEquals(1, server.call("users/detail", auth()).getJSONObject("data").getIntValue("is_certficated"));
        assertEquals("Verified", text(start(SettingActivity.class), R.id.tvAuthState));
    }

    @Test
    public void webPagesOpenWithTheirUrls() {
        MainActivity main = me();
        click(main, R.id.llmycowt);
        assertEquals(page("candy/detail"), url(next(main, COWTWebActivity.class)));
        click(main, R.id.llFriends);
        ShareWebActivity share = next(main, ShareWebActivity.class);
        assertEquals(page("activity/inviting"), shadowOf((WebView) share.findViewById(R.id.wv_shareweb)).getLastLoadedUrl());
        click(main, R.id.llNotice);
        ActivityWebView notice = next(main, ActivityWebView.class);
        // Notices and About open fixed help-centre pages, checked together with their titles.
        assertEquals("https://support.otc.example/hc/en-us/categories/360000535553", url(notice));
        assertEquals("Notices", text(notice, R.id.tvMiddle));
        click(main, R.id.llAbout);
        ActivityWebView about = next(main, ActivityWebView.class);
        assertEquals("https://support.otc.example/hc/en-us/categories/360000136453", url(about));
        assertEquals("About us", text(about, R.id.tvMiddle));
    }

    @Test
    public void helpCentreAndLiveChatOpenTheirStandIns() {
        MainActivity main = launch();
        tab(main);
        click(main, R.id.llHelpCenter);
        next(main, SupportActivity.class);
        click(main, R.id.llService);
        next(main, ZopimChatActivity.class);
    }

    /** Signed in, launched and on the Me tab. */
    private MainActivity me() {
        // Signs in only when the server has no openid for MOBILE, so a second call in one test
        // reuses the session.
        if (server.openid(MOBILE) == null) signIn(MOBILE, "secret1");
        MainActivity main = launch();
        tab(main);
        return main;
    }

    private static void tab(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
        // llSetting exists only once the Me tab's view is built.
        waitFor(() -> main.findViewById(R.id.llSetting) != null);
    }

    private static void grant(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static SettingActivity settings(MainActivity main) {
        click(main, R.id.llSetting);
        return next(main, SettingActivity.class);
    }

    /** Taps the chooser's entry and answers the picker or camera it opens with OK and data. */
    private static void choose(MainActivity main, int id, Intent data) {
        // The chooser is a popup window; the entry's click must reach a listener.
        assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick());
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // The same start is also queued as a plain start; it is taken off so later next calls see
        // only what follows.
        shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    private static void pick(Activity a, int id, File pic) {
        click(a, id);
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).getNextStartedActivity();
        // Images must be asked for with GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
    }

    private Map<String, String> auth() {
        Map<String, String> m = new HashMap<>();
        m.put("openid", server.openid(MOBILE));
        // The token comes from the app's preferences, so requests act as the session the app
        // holds.
        m.put("token", PreferenceUtil.get().getString(KeyUtil.get().getToken()));
        return m;
    }

    private String page(String path) {
        // Host from the otc.server system property, then the path, the user's openid and
        // lang=en-us.
        return "http://" + System.getProperty("otc.server") + "/api/v1/" + path + "?openid=" + server.openid(MOBILE) + "&lang=en-us";
    }

    private static byte[] portrait(String name) throws Exception {
        // The load-portrait pattern takes the name through String.format.
        Request get = new Request.Builder().url(String.format(UrlUtil.get().getLoadPortrait(), name)).build();
        return new OkHttpClient().newCall(get).execute().body().bytes();
    }

    private static String url(ActivityWebView a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static File jpeg(String name) throws Exception {
        return jpegAt(new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private static File jpegAt(File f) throws Exception {
        // A 64x48 JPEG of default black pixels; tests compare its bytes, not the picture.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
        return f;
    }

    /** The MediaStore of a device below API 29, the app's target, which takes the file path (_data) the camera is to write; Robolectric's own refuses it, as API 29+ does for sandboxed apps. */
    private static final class LegacyMedia extends ContentProvider {
        /**
         * The path the app asked the camera to write, null until insert runs.
         */
        String path;

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            path = values.getAsString(MediaStore.Images.Media.DATA);
            // Returns the given Uri with /1 appended.
            return Uri.withAppendedPath(uri, "1");
        }

        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
