/*
 * Drives the account screens end to end under Robolectric against the local server that AppFlow
 * starts. It covers launch, registration, login and logout, password reset and change, and the
 * update prompt. Each test types into fields and clicks views through AppFlow's helpers. It then
 * checks the toast shown, the values kept in PreferenceUtil and, through server.call, what the
 * server now holds. The helpers at the bottom separate a check the screen makes itself (refused,
 * asserted at once) from a refusal sent back by the server (failed, which waits for the answer).
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.view.DialogNormal;
import com.ok.coin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppFlow {
    /**
     * MOBILE is the full number the server stores. The screens take PHONE and add the +1 code,
     * which is why logIn asks the server for the code sent to "+1" + phone.
     */
    private static final String PHONE = "5550001111", MOBILE = "+1" + PHONE;

    @Test
    public void launchStoresConfigAndRestoresTheLogin() {
        // signIn only seeds the server and the stored login. launch must then run the launcher so
        // the config lists and the user detail are stored.
        signIn(MOBILE, "secret1");
        launch();
        PreferenceUtil p = PreferenceUtil.get();
        assertTrue(p.getStrNoSign(KeyUtil.get().getCountryList()).contains("Singapore"));
        assertTrue(p.getStrNoSign(KeyUtil.get().getCoinList()).contains("btc"));
        assertTrue(p.getStrNoSign(KeyUtil.get().getPriceList()).contains("btc"));
        assertFalse(p.getStrNoSign(KeyUtil.get().getTradeCost()).isEmpty());
        assertEquals("30", p.getStrNoSign(KeyUtil.get().getDepositDelay()));
        assertTrue(p.getIsLogin());
        assertEquals("user1111", p.getString(KeyUtil.get().getNickName()));
        assertFalse(App.getApp().isNeedLoadUserDetail());
    }

    @Test
    public void registerWithSmsCodeThroughTheCountryPicker() {
        launch();
        RegisterActivity reg = next(start(LoginActivity.class), R.id.tv_register, RegisterActivity.class);
        // With no phone typed, asking for a code is refused by the screen itself.
        refused(reg, R.id.tvTipGetVerify, input(reg, R.string.str_phone_number));
        click(reg, R.id.tvCountryCode);
        PopupWindow picker = popup();
        type(picker.getContentView(), R.id.etSearch, "SG");
        RecyclerView list = picker.getContentView().findViewById(R.id.rvCountryes);
        // The list is measured and laid out at 1000 by 1000 px so the RecyclerView creates its
        // rows; without this, getChildAt(0) would be null. The first row is the one left after
        // filtering by SG.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
        assertTrue(list.getChildAt(0).performClick());
        assertTrue(((TextView) reg.findViewById(R.id.tvCountryCode)).getText().toString().endsWith("65"));
        type(reg, R.id.etPhone, "91234567");
        sendCode(reg, R.id.tvTipGetVerify);
        type(reg, R.id.etUserName, "李雷");
        // The code is read from the server for the number the screen builds: country code +65
        // followed by the typed 91234567.
        type(reg, R.id.etCode, server.lastCode("+6591234567"));
        type(reg, R.id.etPwd, "secret1");
        type(reg, R.id.etPwdConfirm, "secret1");
        click(reg, R.id.tvNext);
        // Success shows a new popup, so waiting for a popup other than the picker waits for the
        // server's answer. Dismissing that popup then leaves the screen finishing.
        waitFor(() -> popup() != picker);
        assertEquals("Registered", toast());
        String sg = "+6591234567";
        // The name is checked on the server side, using the new user's own openid and token.
        assertEquals("李雷", server.call("users/detail", Map.of("openid", server.openid(sg), "token", server.token(sg))).getJSONObject("data").getString("nickname"));
        popup().dismiss();
        assertTrue(reg.isFinishing());
    }

    @Test
    public void loginShowsAWrongPasswordThenLogsIn() {
        server.addUser(MOBILE, "secret1");
        launch();
        LoginActivity login = start(LoginActivity.class);
        logIn(login, PHONE, "wrong12");
        // The wrong-password answer keeps the screen open. Only the password is retyped, so the
        // code entered before is sent again.
        waitFor(() -> "Wrong password".equals(toast()));
        assertFalse(login.isFinishing());
        type(login, R.id.edtPwd, "secret1");
        click(login, R.id.tvLogin);
        waitFor(login::isFinishing);
        // The user detail is asked for with the token the app stored after this login.
        assertEquals(1, detail().getIntValue("code"));
        // A fresh LoginActivity shows the last phone without its country code.
        assertEquals(PHONE, ((TextView) start(LoginActivity.class).findViewById(R.id.edtPhone)).getText().toString());
    }

    @Test
    public void forgotPasswordThenLogInWithTheNewOne() {
        server.addUser(MOBILE, "secret1");
        launch();
        LoginActivity login = start(LoginActivity.class);
        ForgetPasswordActivity forget = next(login, R.id.tv_forgetpsw, ForgetPasswordActivity.class);
        type(forget, R.id.edtPhone, PHONE);
        sendCode(forget, R.id.tvCode);
        type(forget, R.id.edtCode, server.lastCode(MOBILE));
        type(forget, R.id.edtPwd, "newpass1");
        type(forget, R.id.edtPwdCmf, "newpass1");
        click(forget, R.id.tvConform);
        waitFor(forget::isFinishing);
        // The same LoginActivity is reused; it stayed open under the forget screen.
        logIn(login, PHONE, "newpass1");
        waitFor(login::isFinishing);
    }

    @Test
    public void unknownTokenForcesReLoginWithTheServersMessage() {
        signIn(MOBILE, "secret1");
        // Logging out on the server makes the stored token unknown to it, while the app still
        // holds that token.
        server.call("users/logout", Map.of("openid", server.openid(MOBILE), "token", token()));
        // The launcher then sends the user to LoginActivity instead of MainActivity, and the
        // stored login is cleared.
        next(start(LauncherActivity.class), LoginActivity.class);
        assertEquals("Your login has expired, please log in again", toast());
        assertFalse(PreferenceUtil.get().getIsLogin());
        assertEquals("", token());
    }

    @Test
    public void logOutFromTheMeTab() {
        signIn(MOBILE, "secret1");
        String token = token();
        Fragment me = meTab(launch());
        // llExit opens a confirm dialog, and its btnOpen button confirms.
        me.getView().findViewById(R.id.llExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        waitFor(() -> token().isEmpty());
        assertEquals("", PreferenceUtil.get().getString(KeyUtil.get().getOpenId()));
        assertEquals(me.getString(R.string.str_login_register), text(me, R.id.tvUserName));
        // The 401 shows the server also ended the old session, not only the app.
        assertEquals(401, server.call("users/detail", Map.of("openid", server.openid(MOBILE), "token", token)).getIntValue("status"));
    }

    @Test
    public void meTabHeaderShowsNameAndStats() {
        signIn(MOBILE, "secret1");
        Fragment me = meTab(launch());
        assertEquals("user1111", text(me, R.id.tvUserName));
        // A new user gets the stats format filled with 0 and 0.0.
        assertEquals(me.getString(R.string.str_name_desc_format, 0, 0f), text(me, R.id.tvUserNameDesc));
    }

    @Test
    public void changeLoginPasswordLogsOutThenTheNewOneLogsIn() {
        signIn(MOBILE, "secret1");
        launch();
        PasswordLoginActivity pwd = next(start(SettingActivity.class), R.id.rlPwdLogin, PasswordLoginActivity.class);
        type(pwd, R.id.edtPwd, "secret1");
        type(pwd, R.id.edtNewPwd, "newpass1");
        type(pwd, R.id.edtRepeatPwd, "newpass1");
        click(pwd, R.id.tvOk);
        // A successful change sends the user to LoginActivity with the login cleared, before the
        // new password is tried.
        LoginActivity login = next(pwd, LoginActivity.class);
        assertFalse(PreferenceUtil.get().getIsLogin());
        logIn(login, PHONE, "newpass1");
        waitFor(login::isFinishing);
    }

    @Test
    public void setFundPasswordWithSmsCode() {
        signIn(MOBILE, "secret1");
        launch();
        PasswordMoneyActivity money = next(start(SettingActivity.class), R.id.rlPwdMoney, PasswordMoneyActivity.class);
        assertEquals(MOBILE, ((TextView) money.findViewById(R.id.tvPhone)).getText().toString());
        sendCode(money, R.id.vvCode);
        // Requesting the code must not yet set the status; it turns to 1 only after the fund
        // password is sent.
        assertEquals("set only once the password is", 0, PreferenceUtil.get().getInt(KeyUtil.get().getMoneyPasswordStatus()));
        type(money, R.id.edtCode, server.lastCode(MOBILE));
        type(money, R.id.edtPwdMoney, "fund123");
        click(money, R.id.tvOk);
        waitFor(money::isFinishing);
        assertEquals(1, PreferenceUtil.get().getInt(KeyUtil.get().getMoneyPasswordStatus()));
        // The status is checked in the app's preferences and on the server, where it sits under
        // the same key name.
        assertEquals(1, detail().getJSONObject("data").getIntValue(KeyUtil.get().getMoneyPasswordStatus()));
    }

    @Test
    public void updatePromptOnlyWhenTheServerHasANewerVersion() {
        start(MainActivity.class);
        // idle waits out the start-up requests, so the missing prompt is checked after the server
        // has answered rather than before.
        idle();
        assertNull(prompt());
        // The server is given version 1.1 and a second MainActivity is started. Its check now
        // shows a DialogNormal with the server's release note.
        server.setAppVersion("1.1");
        start(MainActivity.class);
        waitFor(() -> prompt() != null);
        Dialog dialog = prompt();
        assertEquals("Fixes and improvements", ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void failureCodesShowTheServersMessageAndKeepTheScreen() {
        // The register form below gets 1234567 in every field. With the +1 code the phone becomes
        // +11234567, the user added here, so the server answers that it is already registered.
        server.addUser("+11234567", "secret1");
        // signIn gives PasswordLoginActivity a logged-in user, whose login must survive the
        // refusal, as the last assert checks.
        signIn(MOBILE, "secret1");
        launch();
        RegisterActivity reg = start(RegisterActivity.class);
        for (int[] f : new int[][]{{R.id.etUserName}, {R.id.etPhone}, {R.id.etCode}, {R.id.etPwd}, {R.id.etPwdConfirm}})
            type(reg, f[0], "1234567");
        failed(reg, R.id.tvNext, "This number is already registered");
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.edtPwd, "newpass1");
        type(forget, R.id.edtPwdCmf, "newpass1");
        // The server rejects the typed code 000000 with its own message.
        type(forget, R.id.edtCode, "000000");
        failed(forget, R.id.tvConform, "Wrong verification code");
        PasswordLoginActivity pwd = start(PasswordLoginActivity.class);
        type(pwd, R.id.edtPwd, "wrong12");
        type(pwd, R.id.edtNewPwd, "newpass1");
        type(pwd, R.id.edtRepeatPwd, "newpass1");
        failed(pwd, R.id.tvOk, "The current password is wrong");
        assertTrue(PreferenceUtil.get().getIsLogin());
    }

    @Test
    public void loginAndForgetPasswordChecksRefuseBadInput() {
        LoginActivity login = start(LoginActivity.class);
        String country = login.getString(R.string.str_hint_choose_country_format, login.getString(R.string.str_country_area));
        // Before launch no country list is stored, so login is refused with the choose-country
        // prompt.
        refused(login, R.id.tvLogin, country);
        // No country matched yet: get-code asks for one instead of building a number without it.
        type(login, R.id.edtPhone, PHONE);
        refused(login, R.id.tvCode, country);
        ForgetPasswordActivity noCountry = start(ForgetPasswordActivity.class);
        type(noCountry, R.id.edtPhone, PHONE);
        refused(noCountry, R.id.tvCode, country);
        launch();
        login = start(LoginActivity.class);
        // Each expected message is the input-hint format filled with the field's label.
        String phone = input(login, R.string.str_phone_number), pwd = input(login, R.string.str_password_login), code = input(login, R.string.str_verify_code);
        // The checks run in two passes: empty fields first, in the order phone, password, code,
        // then format. 555-0001 passes the first pass, so the password is asked for next. Once all
        // three are filled, 555-0001 is refused as a phone, then 12345 as a password, then 12345
        // as a code.
        refused(login, R.id.tvLogin, phone);
        type(login, R.id.edtPhone, "555-0001");
        refused(login, R.id.tvLogin, pwd);
        type(login, R.id.edtPwd, "12345");
        refused(login, R.id.tvLogin, code);
        type(login, R.id.edtCode, "12345");
        refused(login, R.id.tvLogin, phone);
        type(login, R.id.edtPhone, PHONE);
        refused(login, R.id.tvLogin, pwd);
        type(login, R.id.edtPwd, "123456");
        refused(login, R.id.tvLogin, code);
        ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
        type(forget, R.id.edtPhone, PHONE);
        type(forget, R.id.edtPwd, "123456");
        type(forget, R.id.edtPwdCmf, "12345");
        type(forget, R.id.edtCode, "123456");
        // A five-digit confirmation is refused with the password hint before the two passwords are
        // compared. 654321 then gets the not-equal message.
        refused(forget, R.id.tvConform, pwd);
        type(forget, R.id.edtPwdCmf, "654321");
        refused(forget, R.id.tvConform, forget.getString(R.string.str_not_equal_format, forget.getString(R.string.str_password)));
        type(forget, R.id.edtPwdCmf, "123456");
        type(forget, R.id.edtCode, "12345");
        refused(forget, R.id.tvConform, code);
    }

    @Test
    public void registerAndPasswordScreenChecksRefuseBadInput() {
        launch();
        RegisterActivity reg = start(RegisterActivity.class);
        refused(reg, R.id.tvNext, input(reg, R.string.str_user_name));
        type(reg, R.id.etUserName, "lei");
        type(reg, R.id.etPhone, PHONE);
        type(reg, R.id.etCode, "12345");
        type(reg, R.id.etPwd, "secret1");
        String differ = reg.getString(R.string.str_not_equal_format, reg.getString(R.string.str_password_login));
        // An empty confirmation counts as differing from the password.
        refused(reg, R.id.tvNext, differ);
        type(reg, R.id.etPwdConfirm, "secret2");
        // The five-digit code is refused before the passwords are compared. Once the code is
        // fixed, the mismatch is reported.
        refused(reg, R.id.tvNext, input(reg, R.string.str_verify_code));
        type(reg, R.id.etCode, "123456");
        refused(reg, R.id.tvNext, differ);
        PasswordLoginActivity pwd = start(PasswordLoginActivity.class);
        type(pwd, R.id.edtPwd, "secret1");
        // new12 has five characters and is refused as a new password before the repeat is
        // compared.
        type(pwd, R.id.edtNewPwd, "new12");
        type(pwd, R.id.edtRepeatPwd, "new12");
        refused(pwd, R.id.tvOk, input(pwd, R.string.str_password_new));
        type(pwd, R.id.edtNewPwd, "newpass1");
        type(pwd, R.id.edtRepeatPwd, "newpass2");
        refused(pwd, R.id.tvOk, pwd.getString(R.string.str_not_equal_format, pwd.getString(R.string.str_password_new)));
        PasswordMoneyActivity money = start(PasswordMoneyActivity.class);
        refused(money, R.id.tvOk, input(money, R.string.str_verify_code));
        type(money, R.id.edtCode, "123456");
        refused(money, R.id.tvOk, input(money, R.string.str_password_money));
        // Five characters are too few for a fund password, which gets the same prompt as an empty
        // one.
        type(money, R.id.edtPwdMoney, "12345");
        refused(money, R.id.tvOk, input(money, R.string.str_password_money));
    }

    /**
     * The code is requested before the password is typed, and it is read from the server for +1
     * plus the phone.
     */
    private void logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.edtPhone, phone);
        sendCode(login, R.id.tvCode);
        type(login, R.id.edtPwd, password);
        type(login, R.id.edtCode, server.lastCode("+1" + phone));
        click(login, R.id.tvLogin);
    }

    /** Asks for an SMS code and waits for the server's answer. */
    private static void sendCode(Activity activity, int button) {
        // The reset comes first so an earlier 'Verification code sent' toast cannot satisfy the
        // wait.
        ShadowToast.reset();
        click(activity, button);
        waitFor(() -> "Verification code sent".equals(toast()));
    }

    /** The screen's own check refuses the input at once with this message. */
    private static void refused(Activity activity, int button, String message) {
        ShadowToast.reset();
        // There is no wait: the screen must show the toast during the click itself, so a check
        // that goes through the server would fail here.
        click(activity, button);
        assertEquals(message, toast());
    }

    /** The server refuses: its message shows and the screen stays. */
    private static void failed(Activity activity, int button, String message) {
        ShadowToast.reset();
        click(activity, button);
        // Waits for any toast and then compares, so a wrong message fails the assert instead of
        // timing out.
        waitFor(() -> toast() != null);
        assertEquals(message, toast());
        assertFalse(activity.isFinishing());
    }

    private static String input(Activity activity, int label) {
        // Builds the prompt the screens show for a missing or malformed field, from the field's
        // label.
        return activity.getString(R.string.str_hint_input_right_format, activity.getString(label));
    }

    private static <T extends Activity> T next(Activity from, int button, Class<T> expected) {
        click(from, button);
        return next(from, expected);
    }

    /**
     * Tab 4 is expected to hold the fragment tagged "user". The wait covers the fragment
     * transaction that adds it after the click.
     */
    private static Fragment meTab(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(4).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("user") != null);
        return main.getSupportFragmentManager().findFragmentByTag("user");
    }

    private static String token() {
        return PreferenceUtil.get().getString(KeyUtil.get().getToken());
    }

    /**
     * Asks the server for the user detail with the token the app holds now, so the answer also
     * shows whether that token is still accepted.
     */
    private JSONObject detail() {
        return server.call("users/detail", Map.of("openid", server.openid(MOBILE), "token", PreferenceUtil.get().getString(KeyUtil.get().getToken())));
    }

    private static Dialog prompt() {
        // Only a DialogNormal that is still showing counts, so closed dialogs from earlier screens
        // are ignored.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DialogNormal && d.isShowing()).findFirst().orElse(null);
    }

    /** Waits until no request of the app is in flight. */
    private static void idle() {
        // The private okHttpClient of NetRequestUtil is read by reflection. Its dispatcher counts
        // the calls still running on background threads.
        OkHttpClient client = ReflectionHelpers.getField(NetRequestUtil.getInstance(), "okHttpClient");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
    }
}
