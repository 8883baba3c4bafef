/*
 * Robolectric tests drive the wallet screens of MainActivity and WalletDetailActivity against the
 * server object from AppFlow. Each test signs in first, directly or through depositAndWithdraw,
 * seeds balances, ads or fund passwords, then clicks, types and drags through views. It then
 * checks texts, toasts, dialogs and server state. walletTab stores the activity in main, which
 * wallet(), the clipboard lookup and the tab and result steps later read. The remaining helpers
 * wrap fragment views, read adapter rows, work the statement's type and date sheets by touch, and
 * build camera frames holding a QR code so the scanner path runs without a device.
 */
package com.cyrivia.otc;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.bean.WalletDetail;
import com.cyrivia.otc.fragment.WalletOptionFragment;
import com.cyrivia.otc.qrcode.QrCodeActivity;
import com.cyrivia.otc.qrcode.QrUtils;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ok.coin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WalletJobsTest extends AppFlow {
    /**
     * The signed-in user's phone number and login password; ME is also the key for every seeding
     * call and for me().
     */
    private static final String ME = "13800000001", PW = "abc123";
    /**
     * Set by walletTab(MainActivity), so walletTab must run before anything that reads it.
     */
    private MainActivity main;

    @Test
    public void balancesShowAPagePerCoinWithTotalAvailableAndFrozen() {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "1");
        server.setBalance(ME, "eth", "2");
        server.addUser("13800000002", PW);
        // The id returned here is what order/makeorder takes as id.
        int ad = server.addAd("13800000002", 0, "btc", "USD", "alipay", "0", "100", "1000");
        // Selling 0.01 BTC (430.0012 USD at 43000.12) on that buy ad freezes 0.01 of my BTC.
        assertEquals(1, server.call("order/makeorder", me().fluentPut("id", ad).fluentPut("amount", "430.0012")).getIntValue("code"));
        ViewPager pager = walletTab();
        // One page per coin in the server's coin list, with BTC first and USDT third.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("BTC", pager.getAdapter().getPageTitle(0));
        assertEquals("USDT", pager.getAdapter().getPageTitle(2));
        WalletOptionFragment btc = page(pager, 0);
        // Available is 1 minus the frozen 0.01, shown with eight decimals, while the total keeps
        // the plain 1.
        assertEquals("0.99000000", text(btc, R.id.tvMoneyUse));
        assertEquals("0.01000000", text(btc, R.id.tvMoneyDisable));
        assertEquals("1", text(btc, R.id.tvMoneyAll));
        // This 0.0005 BTC fee is what the send-all case subtracts later.
        assertEquals("0.0005BTC", text(btc, R.id.etCoinCost));
        assertTrue(text(btc, R.id.tvReceiveTip).contains("after 3 confirmations, usually within 30 minutes"));
        assertEquals("2", text(page(pager, 1), R.id.tvMoneyAll));
    }

    @Test
    @Config(qualifiers = "w400dp-h1200dp")
    public void depositShowsAddressQrCodeCopyAndHistory() throws Exception {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "0.5");
        WalletOptionFragment btc = page(walletTab(), 0);
        // The address comes straight from wallet/total, so the screen, the clipboard and the QR
        // code are all compared with the server's value.
        String address = server.call("wallet/total", me()).getJSONArray("data").getJSONObject(0).getString("address");
        assertEquals("BTC deposit address", text(btc, R.id.tvAddressLabel));
        assertEquals(address, text(btc, R.id.tvWalletAddress));
        RecyclerView history = btc.getView().findViewById(R.id.recyclerView);
        // History rows arrive asynchronously, so the test polls until the first row is bound
        // before reading it.
        waitFor(() -> history.findViewById(R.id.tvAddress) != null);
        assertEquals("0.50000000 BTC (3 confirmations)", ((TextView) history.findViewById(R.id.tvAddress)).getText().toString());

        click(btc, R.id.tvWalletCopy);
        waitFor(() -> "Copied".equals(toast()));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(address, clip.getPrimaryClip().getItemAt(0).getText().toString());

        click(btc, R.id.llQrCode);
        // The QR dialog is the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView qr = dialog.findViewById(R.id.ivQrCode);
        Bitmap image = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        // The bitmap's ARGB pixels are copied row by row so ZXing can build a luminance source and
        // decode the image back to text, proving the drawn code carries the address.
        int[] argb = new int[image.getWidth() * image.getHeight()];
        image.getPixels(argb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(image.getWidth(), image.getHeight(), argb);
        assertEquals(address, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
        // Clicking the image closes the dialog.
        qr.performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withdrawSendsAllAndReloadsTheBalance() {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "0.5");
        server.setFundPassword(ME, "246810");
        WalletOptionFragment btc = page(walletTab(), 0);
        // Tapping the send title reveals the hidden withdraw panel.
        click(btc, R.id.tvSendTitle);
        assertEquals(View.VISIBLE, btc.getView().findViewById(R.id.llWalletSend).getVisibility());
        type(btc, R.id.etAddress, "bc1qdestination");
        // Send all fills the whole available 0.5, and the net field shows 0.5 minus the 0.0005
        // fee, which is 0.4995.
        click(btc, R.id.tvsendall);
        assertEquals("0.50000000", text(btc, R.id.etCoinNum));
        assertEquals("0.4995BTC", text(btc, R.id.etCoinreal));
        type(btc, R.id.etMoneyPwd, "246810");
        // These views are captured before the send, because the page is replaced once the wallet
        // refreshes.
        TextView address = btc.getView().findViewById(R.id.etAddress), amount = btc.getView().findViewById(R.id.etCoinNum);
        click(btc, R.id.tvWalletSend);
        // A successful send clears the address and amount fields; waiting on the address covers
        // the server round trip.
        waitFor(() -> address.getText().length() == 0);
        assertEquals("", amount.getText().toString());
        assertEquals("0.00000000", server.call("wallet/total", me()).getJSONArray("data").getJSONObject(0).getString("available"));
        // The refresh_wallet broadcast rebuilds the pages from wallet/total.
        ViewPager pager = wallet().findViewById(R.id.viewPager);
        // Polls until the pager holds a new BTC fragment whose view shows the reloaded total of 0.
        waitFor(() -> page(pager, 0) != btc && page(pager, 0).getView() != null && "0".equals(text(page(pager, 0), R.id.tvMoneyAll)));
    }

    @Test
    public void withdrawChecksRefuseMissingFieldsOverdraftAndWrongPassword() {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "0.5");
        server.setFundPassword(ME, "246810");
        WalletOptionFragment btc = page(walletTab(), 0);
        click(btc, R.id.tvSendTitle);
        // Each click fails on the first empty field, checked in order: address, then amount, then
        // fund password.
        click(btc, R.id.tvWalletSend);
        assertEquals("Please enter withdrawal address", toast());
        type(btc, R.id.etAddress, "bc1qdestination");
        click(btc, R.id.tvWalletSend);
        assertEquals("Please enter amount", toast());
        type(btc, R.id.etCoinNum, "0.6");
        // Over the balance, the net field just shows the available balance; nothing blocks the send.
        assertEquals("0.50000000", text(btc, R.id.etCoinreal));
        click(btc, R.id.tvWalletSend);
        assertEquals("Please enter fund password", toast());
        type(btc, R.id.etMoneyPwd, "246810");
        click(btc, R.id.tvWalletSend);
        // Only when every field is filled does the request reach the server, which refuses 0.6
        // against 0.5.
        waitFor(() -> "Insufficient balance".equals(toast()));
        type(btc, R.id.etCoinNum, "0.2");
        type(btc, R.id.etMoneyPwd, "111111");
        click(btc, R.id.tvWalletSend);
        waitFor(() -> "Wrong fund password".equals(toast()));
        assertEquals("bc1qdestination", text(btc, R.id.etAddress));
        // Neither failed attempt moved funds.
        assertEquals("0.50000000", server.call("wallet/total", me()).getJSONArray("data").getJSONObject(0).getString("available"));
    }

    @Test
    public void scanningAQrCodeFillsTheWithdrawAddress() {
        signIn(ME, PW);
        WalletOptionFragment btc = page(walletTab(), 0);
        ShadowActivity shadowMain = shadowOf(main);
        // Without the camera permission, the first tap only launches the system permission
        // request.
        click(btc, R.id.ivWalletScan);
        assertEquals("no camera permission: only asked for", "android.content.pm.action.REQUEST_PERMISSIONS",
                shadowMain.getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(btc, R.id.ivWalletScan);
        ShadowActivity.IntentForResult request = shadowMain.getNextStartedActivityForResult();
        assertEquals(QrCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        // The scanner is built from the very intent the page started, so its result can be routed
        // back.
        QrCodeActivity scan = Robolectric.buildActivity(QrCodeActivity.class, request.intent).setup().get();
        // The scanner's camera field is read by reflection so preview frames can be fed through
        // the Robolectric shadow.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        // An all-zero frame of the same 640x480 NV21 size holds no code.
        shadowOf(camera).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertFalse("a frame without a code is skipped", scan.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame("0xscannedaddress"));
        assertTrue(scan.isFinishing());
        // Hands the scanner's result code and intent to MainActivity as the answer to the original
        // request; that fills the address and opens the send panel.
        shadowMain.receiveResult(request.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("0xscannedaddress", text(btc, R.id.etAddress));
        assertEquals(View.VISIBLE, btc.getView().findViewById(R.id.llWalletSend).getVisibility());
    }

    @Test
    public void aCoinAddedOnTheServerGetsItsOwnPage() {
        signIn(ME, PW);
        // The server's config is reached by reflection; removing index 2 drops USDT before the
        // wallet first loads.
        JSONArray coins = ((JSONObject) ReflectionHelpers.getField(server, "cfg")).getJSONArray("coinList");
        Object usdt = coins.remove(2);
        ViewPager pager = walletTab();
        assertEquals(2, pager.getAdapter().getCount());
        // Restoring USDT changes only the server; the pager keeps two pages until the tab reloads.
        coins.add(usdt);
        // Back to the wallet tab from another one: the balances load again.
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Selecting tab 0 and then tab 3 leaves the wallet and comes back to it.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertEquals("USDT", pager.getAdapter().getPageTitle(2));
    }

    @Test
    public void theWalletTabOutlivesTurningTheScreen() {
        signIn(ME, PW);
        LauncherActivity launcher = start(LauncherActivity.class);
        // A one-element array lets the polling lambda store the intent the launcher starts.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(launcher).getNextStartedActivity()) != null);
        // MainActivity is built from the launcher's own intent so the controller can recreate it.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        walletTab(screen.get());
        // Turning the screen builds it anew: the fragment manager brings the coin pages back,
        // without their wallets, before the wallet tab sets them up again.
        screen.recreate();
        ViewPager pager = walletTab(screen.get());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("BTC deposit address", text(page(pager, 0), R.id.tvAddressLabel));
    }

    @Test
    public void withoutACachedCoinListTheWalletScreensStayUp() {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "0.5");
        MainActivity launched = launch();
        // As after a start-up whose config carried no coin list.
        ((SharedPreferences) ReflectionHelpers.getField(PreferenceUtil.get(), "sharedPreferences")).edit().remove(KeyUtil.get().getCoinList()).commit();
        WalletOptionFragment btc = page(walletTab(launched), 0);
        click(btc, R.id.tvSendTitle);
        type(btc, R.id.etCoinNum, "0.2");
        // With no coin list, the net amount stays empty and the page stays usable.
        assertEquals("", text(btc, R.id.etCoinreal));
        WalletDetailActivity detail = start(WalletDetailActivity.class);
        assertTrue(rows(detail).isEmpty());
    }

    /** This month's records of the signed-in user: a deposit of 0.5 BTC and a withdrawal of 0.1. */
    private void depositAndWithdraw() {
        signIn(ME, PW);
        server.setBalance(ME, "btc", "0.5");
        server.setFundPassword(ME, "246810");
        // Withdraws 0.1 directly through the server with the fund password, which creates the
        // withdrawal record.
        server.call("users/withdraw", me().fluentPut("coinname", "btc").fluentPut("address", "bc1qx").fluentPut("quantity", "0.1")
                .fluentPut("capital_password", "246810"));
    }

    @Test
    public void statementListsTheMonthsRecordsWithTotals() {
        depositAndWithdraw();
        walletTab();
        // The title bar's right action on the wallet tab opens the statement.
        click(main, R.id.tvRight);
        WalletDetailActivity detail = next(main, WalletDetailActivity.class);
        Calendar now = Calendar.getInstance();
        // The month is not zero-padded, so March reads as the year followed by -3.
        assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1), text(detail, R.id.tvTime));
        waitFor(() -> rows(detail).size() == 2);
        assertEquals("0.5", text(detail, R.id.tvGet));
        assertEquals("0.1", text(detail, R.id.tvSend));
        // Type 2 marks the withdrawal, which the list holds first.
        assertEquals(2, rows(detail).get(0).getType());
        // Another coin: ETH has no records.
        click(detail, R.id.tvMiddle);
        PopupWindow coins = popup();
        // A drag of -1 moves the coin wheel one item down, from BTC to ETH.
        drag(coins.getContentView().findViewById(R.id.wheelView), -1);
        coins.getContentView().findViewById(R.id.tvOk).performClick();
        waitFor(() -> "0".equals(text(detail, R.id.tvGet)));
        assertTrue(rows(detail).isEmpty());
        assertEquals("ETH received this month", text(detail, R.id.tvReceiveMonthFormat));
        assertEquals("ETH sent this month", text(detail, R.id.tvSendMonthFormat));
        // The reopened picker shows its first entry, BTC; OK without scrolling picks it.
        click(detail, R.id.tvMiddle);
        popup().getContentView().findViewById(R.id.tvOk).performClick();
        waitFor(() -> rows(detail).size() == 2);
        assertEquals("BTC received this month", text(detail, R.id.tvReceiveMonthFormat));
    }

    @Test
    public void statementSendsTheChosenMonthAndType() {
        depositAndWithdraw();
        launch();
        WalletDetailActivity detail = start(WalletDetailActivity.class);
        // Both records load under the default all-types filter.
        waitFor(() -> rows(detail).size() == 2);
        // Type 2 (out to the network) only.
        chooseType(detail, 2);
        waitFor(() -> rows(detail).size() == 1);
        assertEquals(2, rows(detail).get(0).getType());
        // Type 0 (all) leaves the filter out.
        chooseType(detail, 0);
        waitFor(() -> rows(detail).size() == 2);
        Calendar now = Calendar.getInstance();
        // step sets the month wheel's direction: January has no earlier month this year, so the
        // wheel moves forward instead. In March step is 1 and the label shows month 2; in January
        // step is -1 and the label also shows month 2.
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1, step = month > 1 ? 1 : -1;
        // Another month of this year: no records; this month again: both.
        chooseDate(detail, 0, step);
        assertEquals(year + "-" + (month - step), text(detail, R.id.tvTime));
        waitFor(() -> "0".equals(text(detail, R.id.tvGet)) && rows(detail).isEmpty());
        // A drag of -step returns to the current month.
        chooseDate(detail, 0, -step);
        waitFor(() -> rows(detail).size() == 2);
        // This month of the year before: none.
        chooseDate(detail, 1, 0);
        assertEquals((year - 1) + "-" + month, text(detail, R.id.tvTime));
        waitFor(() -> "0".equals(text(detail, R.id.tvGet)) && rows(detail).isEmpty());
        // Cancel changes nothing.
        click(detail, R.id.rlDate);
        popup().getContentView().findViewById(R.id.tvCancel).performClick();
        assertEquals((year - 1) + "-" + month, text(detail, R.id.tvTime));
    }

    @Test
    public void aFailedStatementReloadLeavesNoStaleRows() {
        depositAndWithdraw();
        launch();
        WalletDetailActivity detail = start(WalletDetailActivity.class);
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewById(R.id.tvTradeTitle) != null);
        // Stopping the server makes the next reload fail.
        server.shutdown();
        chooseType(detail, 2);
        // The old rows must disappear even though no new data arrives.
        waitFor(() -> list.findViewById(R.id.tvTradeTitle) == null);
        assertTrue(rows(detail).isEmpty());
    }

    /** Opens the main screen, switches to the wallet tab and waits for its coin pages. */
    private ViewPager walletTab() {
        // Each call launches a fresh MainActivity.
        return walletTab(launch());
    }

    private ViewPager walletTab(MainActivity launched) {
        main = launched;
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        ViewPager[] pager = new ViewPager[1];
        // Waits until the fragment tagged wallet has a view and its pager has an adapter; the
        // one-element array carries the pager out of the lambda.
        waitFor(() -> wallet() != null && (pager[0] = wallet().findViewById(R.id.viewPager)).getAdapter() != null);
        // Coin pages are built after the adapter is set, so the first page's view is awaited too.
        waitFor(() -> page(pager[0], 0).getView() != null);
        return pager[0];
    }

    private View wallet() {
        Fragment wallet = main.getSupportFragmentManager().findFragmentByTag("wallet");
        // Returns null until the wallet fragment exists and has a view, which lets walletTab keep
        // polling.
        return wallet == null ? null : wallet.getView();
    }

    private static WalletOptionFragment page(ViewPager pager, int i) {
        // The tests compare the instances returned here to detect when the pages are rebuilt.
        return (WalletOptionFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i);
    }

    private JSONObject me() {
        // The auth body for ME, holding the server's current openid and token; each call extends
        // it with fluentPut.
        return new JSONObject().fluentPut("openid", server.openid(ME)).fluentPut("token", server.token(ME));
    }

    private static void type(Fragment f, int id, String s) {
        // The fragment's view must already exist; the call is handed to the view-based helper.
        type(f.getView(), id, s);
    }

    private static void click(Fragment f, int id) {
        click(f.getView(), id);
    }

    @SuppressWarnings("unchecked")
    private static List<WalletDetail> rows(WalletDetailActivity detail) {
        // The adapter's live data list, so its size reflects the last load.
        return ((BaseQuickAdapter<WalletDetail, ?>) ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter()).getData();
    }

    /** Picks the type at index in the title's filter sheet. */
    private static void chooseType(WalletDetailActivity detail, int index) {
        click(detail, R.id.tvRight);
        View sheet = popup().getContentView();
        // Measuring at 480 pixels wide and at most 800 tall, then laying out, makes the
        // RecyclerView bind its rows so getChildAt finds the index.
        sheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        sheet.layout(0, 0, 480, sheet.getMeasuredHeight());
        // performClick returns true only when the row has a click listener, so the assert also
        // checks that the row reacts.
        assertTrue(((RecyclerView) sheet.findViewById(R.id.recyclerView)).getChildAt(index).performClick());
    }

    /** Moves the date sheet's year and month wheels by whole items (1: one back) and presses OK. */
    private static void chooseDate(WalletDetailActivity detail, int years, int months) {
        click(detail, R.id.rlDate);
        View sheet = popup().getContentView();
        // A count of zero leaves that wheel untouched.
        if (years != 0) drag(sheet.findViewById(R.id.yearWheel), years);
        if (months != 0) drag(sheet.findViewById(R.id.monthWheel), months);
        sheet.findViewById(R.id.tvOk).performClick();
    }

    /** Drags a wheel slowly by whole items: 1 moves to the item above (finger down), -1 to the item below. */
    private static void drag(View wheel, int items) {
        // One item is taken as 18 scaled pixels times 2.2: at scaledDensity 1, a count of 1 ends
        // the finger 39.6 pixels below the start at 200, and -1 ends it at 160.4.
        float y = 200 + items * 18 * wheel.getResources().getDisplayMetrics().scaledDensity * 2.2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the same x and are one second apart, forming a single vertical
        // drag.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 50, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, y, 0));
    }

    /** An NV21 camera frame, 640x480, of a QR code of text made by QrUtils. */
    private static byte[] frame(String text) {
        Bitmap qr = QrUtils.createQRImage(text, 400, 400);
        // A 640x480 NV21 frame takes 460800 bytes: 307200 of luminance followed by 153600 of
        // chroma.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Filling with 255 makes the frame white, so only the code's modules show dark.
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < 400; y++)
            for (int x = 0; x < 400; x++)
                nv21[(y + 40) * 640 + x + 120] = (byte) (qr.getPixel(x, y) & 0xff);
        return nv21;
    }
}
