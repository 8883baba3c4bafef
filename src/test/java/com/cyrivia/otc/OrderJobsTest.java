/*
 * Drives the app's order screens under Robolectric against the server fixture inherited from
 * AppFlow. Each test seeds users, balances and ads on that server and moves orders through its
 * endpoints with call. It then opens the order tabs, the order detail, its chat or the report
 * screen, and checks what they show and what reaches the server. The helpers at the top create a
 * 100 SGD order on a BTC sale ad, open the detail screen only once the order and chat history are
 * loaded, and read the bottom bar, list rows and chat entries. The static image and photo fields
 * are shared with the Images provider, so the report test must set image before each album pick
 * and can read photo only after the camera request has inserted its entry.
 */
package com.cyrivia.otc;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.adapter.MsgListAdapter;
import com.cyrivia.otc.bean.MultiType;
import com.cyrivia.otc.fragment.MyselAdsBuyFragment;
import com.cyrivia.otc.fragment.OrderRecyclerFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.ok.coin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderJobsTest extends AppFlow {
    /**
     * The numbers are the two users' sign-in names; PW is the password of both.
     */
    private static final String SELLER = "+6590000001", BUYER = "+6590000002", PW = "pass1234";

    /** Both users; the app's user is `me`; returns a new order of 100 SGD on a BTC sale ad of the seller, taken by the buyer. */
    private String order(String me) {
        // Only `me` is signed in to the app; the other party exists only on the server, so its
        // moves must go through call.
        signIn(me, PW);
        server.addUser(me.equals(SELLER) ? BUYER : SELLER, PW);
        return newOrder();
    }

    private String newOrder() {
        // The seller needs BTC before the ad can be taken. This 1 BTC is what the cancel test
        // expects back as 1.00000000.
        server.setBalance(SELLER, "btc", "1");
        // The second argument picks the ad's side: 1 gives the sale ad used here, 0 the buy ads of
        // later tests.
        int ad = server.addAd(SELLER, 1, "btc", "SGD", "bank", "0", "100", "1000");
        // The buyer takes the ad through order/makeorder for amount 100, and the new id is read
        // from data.order_id of the reply.
        return call(BUYER, "order/makeorder", "id", String.valueOf(ad), "amount", "100").getJSONObject("data").getString("order_id");
    }

    /**
     * Signs the request as mobile with that user's openid and token from the server, then adds kv
     * as key/value pairs. An odd-length kv reads past its end and throws.
     */
    private JSONObject call(String mobile, String endpoint, String... kv) {
        Map<String, Object> p = new HashMap<>();
        p.put("openid", server.openid(mobile));
        p.put("token", server.token(mobile));
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return server.call(endpoint, p);
    }

    /** The order screen as the order-placing screen opens it, once the order and the chat history are in. */
    private TradeDetailActivity detail(String id) {
        // Both extras are set as the order-placing screen sets them: the from-AD flag true and the
        // order id.
        TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class,
                new Intent().putExtra(KeyUtil.get().getFromAD(), true).putExtra(KeyUtil.get().getID(), id)).setup().get();
        // Waiting on both the state text and a non-empty chat lets tests read either at once. The
        // chat is never empty for a new order, as its history starts with the New order notice.
        waitFor(() -> text(a, R.id.tvOrderState).length() > 0 && chat(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static RecyclerView chat(Activity a) {
        return a.findViewById(R.id.msgRecycleView);
    }

    /** What the bottom bar offers: "cancel+pay" for the buyer's unpaid bar, else the middle button's text. */
    private static String bar(Activity a) {
        // Returns a fixed tag when llIng shows, so callers compare one string for the two-button
        // bar. Otherwise it returns the state or action on tvMiddleOption, such as Release BTC.
        if (a.findViewById(R.id.llIng).getVisibility() == View.VISIBLE) return "cancel+pay";
        return text(a, R.id.tvMiddleOption);
    }

    private static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitState(Activity a, int stateText) {
        // The expected text comes from the resources, so the check holds in whatever language they
        // resolve to.
        waitFor(() -> text(a, R.id.tvOrderState).equals(s(stateText)));
    }

    /** The list's first order row (the one holding the view textId) once the orders are in, else null. */
    private static View first(RecyclerView list, int textId) {
        // A null list, an unbound position 0 or a row lacking textId all give null, so callers
        // waiting on first keep polling.
        RecyclerView.ViewHolder h = list == null ? null : list.findViewHolderForAdapterPosition(0);
        return h == null || h.itemView.findViewById(textId) == null ? null : h.itemView;
    }

    /** Ticks the open confirm dialog's box and presses its OK button. */
    private static Dialog confirm(boolean tick) {
        // Acts on the most recent dialog, so it must run right after the click that opened it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cbDialogOption)).setChecked(tick);
        // performClick returns true only when a click listener ran, so this asserts that OK is
        // wired.
        assertTrue(d.findViewById(R.id.btnOpen).performClick());
        return d;
    }

    @Test
    public void orderTabListsOngoingAndFinishedAndOpensTheOrder() {
        // One unpaid order for the ongoing tab, and a second one cancelled at once for the
        // finished tab.
        String open = order(BUYER);
        String done = newOrder();
        call(BUYER, "order/cancelorder", "id", done);
        MainActivity main = launch();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("order");
        RecyclerView[] lists = new RecyclerView[2];
        OrderRecyclerFragment[] tabs = new OrderRecyclerFragment[2];
        // Tabs are stored by getOrderStatus: index 1 gets the ongoing list and 0 the finished one,
        // as the unpaid and cancelled asserts below show.
        waitFor(() -> {
            Fragment host = main.getSupportFragmentManager().findFragmentByTag("order");
            // Until the order host fragment exists, the loop runs over an empty list and the wait
            // goes on.
            for (Fragment f : host == null ? new ArrayList<Fragment>() : host.getChildFragmentManager().getFragments()) {
                tabs[((OrderRecyclerFragment) f).getOrderStatus()] = (OrderRecyclerFragment) f;
                lists[((OrderRecyclerFragment) f).getOrderStatus()] = f.getView().findViewById(R.id.recyclerView);
            }
            return first(lists[0], R.id.tvItemOrderState) != null && first(lists[1], R.id.tvItemOrderState) != null;
        });
        // Only the open order is ongoing; the cancelled one is in list 0.
        assertEquals(1, lists[1].getAdapter().getItemCount());
        View row = first(lists[1], R.id.tvItemOrderState);
        assertEquals(s(R.string.str_order_status_no_pay), ((TextView) row.findViewById(R.id.tvItemOrderState)).getText().toString());
        assertEquals("Buy BTC", ((TextView) row.findViewById(R.id.tvItemOrderLabel)).getText().toString());
        // The row names the counterparty, the seller, shown as user0001 as on the detail screen.
        assertEquals("user0001", ((TextView) row.findViewById(R.id.tvItemOrderName)).getText().toString());
        View over = first(lists[0], R.id.tvItemOrderState);
        assertEquals(s(R.string.str_order_status_canceled), ((TextView) over.findViewById(R.id.tvItemOrderState)).getText().toString());
        // A reload (the network is back) empties the list: a tap on the old row before the new page is in does nothing.
        for (Runnable reload : new Runnable[]{tabs[1]::refreshData, tabs[1]::refreshUI}) {
            reload.run();
            row.performClick();
            // getNextStartedActivity gives null when nothing was started, so the tap on the stale
            // row opened no screen.
            assertNull(shadowOf(main).getNextStartedActivity());
            waitFor(() -> first(lists[1], R.id.tvItemOrderState) != null);
            // Takes the freshly bound row so the next round and the final tap act on a view that
            // is in the list now.
            row = first(lists[1], R.id.tvItemOrderState);
        }
        row.performClick();
        TradeDetailActivity d = next(main, TradeDetailActivity.class);
        waitState(d, R.string.str_order_status_no_pay);
        assertEquals("Order no. " + open, text(d, R.id.tvOrderId));
    }

    @Test
    public void detailShowsTheOrderAndCopiesItsId() {
        String id = order(BUYER);
        TradeDetailActivity a = detail(id);
        assertTrue(text(a, R.id.tvOrderSeller).contains("user0001"));
        assertTrue(text(a, R.id.tvOrderBuyer).contains("user0002"));
        // startsWith leaves whatever formatting follows 100 unchecked.
        assertTrue(text(a, R.id.tvOrderMoney).startsWith("100"));
        click(a, R.id.llOrderId);
        assertEquals(s(R.string.str_copy_success), toast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE);
        // The copied text carries the same Order no. prefix as the shown id.
        assertEquals("Order no. " + id, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buyerMarksPaidOnlyWithTheBoxTicked() {
        TradeDetailActivity a = detail(order(BUYER));
        click(a, R.id.tvMarkPay);
        // With the box unticked the app must refuse with the has-paid tip; the next confirm again
        // takes the latest dialog.
        confirm(false);
        assertEquals(s(R.string.str_tip_has_pay_dialog), toast());
        confirm(true);
        // After the server accepts the payment mark, the state becomes awaiting release.
        waitState(a, R.string.str_order_status_no_release);
    }

    @Test
    public void buyerCancelsAndTheCoinGoesBackToTheSeller() {
        TradeDetailActivity a = detail(order(BUYER));
        click(a, R.id.tvCancelTrade);
        confirm(true);
        waitState(a, R.string.str_order_status_canceled);
        assertEquals(s(R.string.str_order_status_canceled), bar(a));
        // The whole 1 BTC is available to the seller again, printed with eight decimals.
        assertEquals("1.00000000", btc(SELLER));
    }

    @Test
    public void sellerReleasesOnlyWithTheRightFundPassword() {
        // The app user is the seller, so once the buyer has paid on the server the middle button
        // is the release action.
        String id = order(SELLER);
        server.setFundPassword(SELLER, "246810");
        call(BUYER, "order/finishpayment", "id", id);
        TradeDetailActivity a = detail(id);
        // Each round reopens the release dialog, ticks and presses OK through confirm, then types
        // the password into that dialog and presses OK again.
        for (String pw : new String[]{"135790", "246810"}) {
            click(a, R.id.tvMiddleOption);
            Dialog d = confirm(true);
            ((TextView) d.findViewById(R.id.edtPwdMoney)).setText(pw);
            assertTrue(d.findViewById(R.id.btnOpen).performClick());
            // Only the wrong password starts with 1; its rejection toast must show before the
            // right one is tried.
            if (pw.startsWith("1")) waitFor(() -> "Wrong fund password".equals(toast()));
        }
        waitState(a, R.string.str_order_status_no_evaluate);
        // The amount on the order equals the buyer's available BTC afterwards, since this order is
        // the buyer's only BTC.
        assertEquals(text(a, R.id.tvOrderNum), btc(BUYER) + " BTC");
    }

    @Test
    public void theOrderCompletesOnceBothPartiesRated() {
        String id = order(SELLER);
        server.setFundPassword(SELLER, "246810");
        call(BUYER, "order/finishpayment", "id", id);
        // Payment and release both go through the server, so the screen opens already awaiting
        // ratings.
        call(SELLER, "order/releaseorder", "id", id, "password", "246810");
        TradeDetailActivity a = detail(id);
        click(a, R.id.tvMiddleOption);
        // The rating choices come in a popup window, not a dialog; the good rating is picked.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tvGood).performClick();
        waitFor(() -> "Thank you for the rating".equals(toast()));
        // One side's rating alone keeps the awaiting-rating state.
        assertEquals(s(R.string.str_order_status_no_evaluate), text(a, R.id.tvOrderState));
        call(BUYER, "order/commentorder", "id", id, "comment", "2");
        // The buyer's rating arrives only through the server; the open screen must pick it up and
        // show completed.
        waitState(a, R.string.str_order_status_completed);
    }

    @Test
    public void sellerBarFollowsTheBuyersPayment() {
        String id = order(SELLER);
        TradeDetailActivity a = detail(id);
        // The title names the action and the counterparty from the seller's side.
        assertEquals("Sell BTC to user0002", text(a, R.id.tvMiddle));
        assertEquals(s(R.string.str_order_status_no_pay), bar(a));
        call(BUYER, "order/finishpayment", "id", id);
        // No tap here: the bar must change from the server-side payment alone.
        waitFor(() -> bar(a).equals("Release BTC"));
    }

    @Test
    public void onABuyAdTheAdvertiserIsTheBuyerAndCannotRelease() {
        signIn(BUYER, PW);
        server.addUser(SELLER, PW);
        server.setBalance(SELLER, "btc", "1");
        // Side 0 makes a buy ad owned by the signed-in user, so the app user becomes the buyer and
        // the seller takes the ad.
        int ad = server.addAd(BUYER, 0, "btc", "SGD", "bank", "0", "100", "1000");
        String id = call(SELLER, "order/makeorder", "id", String.valueOf(ad), "amount", "100").getJSONObject("data").getString("order_id");
        TradeDetailActivity a = detail(id);
        assertEquals("cancel+pay", bar(a));
        call(BUYER, "order/finishpayment", "id", id);
        // After payment the buyer sees awaiting release as a plain state in the middle slot.
        waitFor(() -> bar(a).equals(s(R.string.str_order_status_no_release)));
        // Tapping that state must open no dialog, so the latest dialog stays the one from before
        // the tap.
        Dialog last = ShadowDialog.getLatestDialog();
        click(a, R.id.tvMiddleOption);
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void myBuysAndMySalesEachListTheirSide() {
        // The buyer ends up on both sides: buying on the seller's sale ad, then selling on the
        // seller's buy ad, funded with 1 BTC.
        String bought = order(BUYER);
        server.setBalance(BUYER, "btc", "1");
        int ad = server.addAd(SELLER, 0, "btc", "SGD", "bank", "0", "100", "1000");
        String sold = call(BUYER, "order/makeorder", "id", String.valueOf(ad), "amount", "100").getJSONObject("data").getString("order_id");
        MainActivity main = launch();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("user");
        waitFor(() -> main.findViewById(R.id.rlBuy) != null);
        // Each round opens My buys or My sales from the Me tab.
        for (boolean buy : new boolean[]{true, false}) {
            click(main, buy ? R.id.rlBuy : R.id.rlSale);
            UserTradeListActivity l = next(main, UserTradeListActivity.class);
            RecyclerView[] going = new RecyclerView[1];
            waitFor(() -> {
                for (Fragment f : l.getSupportFragmentManager().getFragments())
                    if (((MyselAdsBuyFragment) f).getTradeStatus() == 1) going[0] = f.getView().findViewById(R.id.recyclerView);
                return first(going[0], R.id.tvTradeType) != null;
            });
            assertEquals(1, going[0].getAdapter().getItemCount());
            View row = first(going[0], R.id.tvTradeType);
            // The label is the side's string followed by the coin.
            assertEquals(s(buy ? R.string.str_buy_self : R.string.str_sale_self) + " BTC", ((TextView) row.findViewById(R.id.tvTradeType)).getText().toString());
            row.performClick();
            TradeDetailActivity d = next(l, TradeDetailActivity.class);
            assertEquals("Order no. " + (buy ? bought : sold), text(d, R.id.tvOrderId));
            // As buyer the bar offers cancel and pay; as seller it shows only the unpaid state.
            assertEquals(buy ? "cancel+pay" : s(R.string.str_order_status_no_pay), bar(d));
        }
    }

    @Test
    public void chatShowsHistorySendsAndReceivesTexts() {
        String id = order(BUYER);
        // A line the seller sends before the screen opens must come with the loaded history.
        server.say(id, SELLER, "hello buyer");
        TradeDetailActivity a = detail(id);
        // Two entries: the new-order notice and the seller's line.
        waitFor(() -> msgs(a).size() == 2);
        type(a, R.id.etInput, "paid now");
        click(a, R.id.tvSendWords);
        waitFor(() -> msgs(a).size() == 3);
        server.say(id, SELLER, "ok");
        waitFor(() -> msgs(a).size() == 4);
        // Entries read as type:text. Here 3 is the notice, 1 the other party and 2 the app user's
        // own messages.
        assertEquals("[3:New order " + id + ", 1:hello buyer, 2:paid now, 1:ok]", msgs(a).toString());
        RecyclerView.Adapter rows = chat(a).getAdapter();
        // Row 2 is bound by hand, outside the list's layout, to read the right-hand fields of the
        // user's own message.
        RecyclerView.ViewHolder mine = rows.createViewHolder(chat(a), rows.getItemViewType(2));
        rows.bindViewHolder(mine, 2);
        assertEquals("paid now", ((TextView) mine.itemView.findViewById(R.id.tvMsgRight)).getText().toString());
        assertEquals("user0002", ((TextView) mine.itemView.findViewById(R.id.tvRightUserName)).getText().toString());
        // The socket may open before startChatSocket stores it; the login goes to the socket onOpen is handed.
        List<String> sent = new ArrayList<>();
        // The proxy records each call's method name and first argument and sends nothing.
        WebSocket handed = (WebSocket) Proxy.newProxyInstance(WebSocket.class.getClassLoader(), new Class<?>[]{WebSocket.class},
                (proxy, method, args) -> sent.add(method.getName() + " " + args[0]));
        // With the stored socket cleared, the login can only go through the socket passed to
        // onOpen.
        ReflectionHelpers.setField(a, "mWebSocket", null);
        // Calls the activity's listener directly, as okhttp does when the connection opens.
        ReflectionHelpers.<WebSocketListener>getField(a, "listener").onOpen(handed, null);
        assertEquals(1, sent.size());
        // The single recorded call must be a send that carries the order id.
        assertTrue(sent.get(0), sent.get(0).startsWith("send ") && sent.get(0).contains(id));
    }

    @Test
    public void chatHidesTheOthersNoticesAndDropsARefusedText() {
        String id = order(BUYER);
        // A line the buyer sent before opening the screen; it shows as the user's own type 2
        // entry.
        server.say(id, BUYER, "mine");
        TradeDetailActivity a = detail(id);
        waitFor(() -> msgs(a).size() == 2);
        // A text of only spaces must not be sent, so after the second send the count reaches
        // three, not four.
        type(a, R.id.etInput, "   ");
        click(a, R.id.tvSendWords);
        type(a, R.id.etInput, "second");
        click(a, R.id.tvSendWords);
        waitFor(() -> msgs(a).size() == 3);
        assertEquals("[3:New order " + id + ", 2:mine, 2:second]", msgs(a).toString());
    }

    @Test
    public void reportNeedsAReasonAndSendsReasonsTextAndImages() throws Exception {
        String id = order(BUYER);
        TradeDetailActivity d = detail(id);
        click(d, R.id.tvRight);
        ReportActivity r = next(d, ReportActivity.class);
        // Submitting with no reason chosen is refused.
        click(r, R.id.tvReport);
        assertEquals("Please choose report reason", toast());
        // Taps 0, 1, 1, 3; the second tap on 1 deselects it, leaving reasons 0 and 3, which the
        // server gets as type 1,4.
        for (int i : new int[]{0, 1, 1, 3}) reason(r, i);
        type(r, R.id.etReportContent, "no reply");
        click(r, R.id.tvReport);
        waitFor(() -> r.isFinishing() && "Report submitted".equals(toast()));

        // Registers Images as the MediaStore provider, so album queries and camera inserts reach
        // this test's store.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(d, R.id.tvRight);
        ReportActivity r2 = next(d, ReportActivity.class);
        RecyclerView evidence = r2.findViewById(R.id.rv_evidence);
        // Two picks, one image each.
        for (int n = 1; n <= 2; n++) {
            // image names the file the provider's query returns, so each pick yields the file
            // written just before it.
            image = new File(app().getCacheDir(), "evidence" + n + ".png").getPath();
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", new File(image));
            click(r2, R.id.choose_img);
            popup().getContentView().findViewById(R.id.tvAlbum).performClick();
            MultiImageSelectorActivity pick = next(r2, MultiImageSelectorActivity.class);
            ViewGroup root = (ViewGroup) ((ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0);
            ((ListView) root.getChildAt(0)).performItemClick(null, 1, 1);
            root.getChildAt(1).performClick();
            // The picker's result is handed back to the report screen by hand through the shadow.
            shadowOf(r2).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
            // The nth pick lands at adapter position n-1; the copy is final so the lambda can use
            // it.
            int shown = n - 1;
            waitFor(() -> evidence.findViewHolderForAdapterPosition(shown) != null);
        }
        // And a photo from the camera, written where the app asked for it.
        click(r2, R.id.choose_img);
        popup().getContentView().findViewById(R.id.tvCamera).performClick();
        Intent camera = shadowOf(r2).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // photo is the path the app inserted into the provider; the file is written before the
        // result, so the app finds it there.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(photo));
        shadowOf(r2).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> evidence.findViewHolderForAdapterPosition(2) != null);
        // The first image is taken out again, with two taps on remove, and is not sent.
        assertTrue(evidence.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        ViewGroup dialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View remove = ((ViewGroup) dialog.getChildAt(1)).getChildAt(1);
        remove.performClick();
        remove.performClick();
        // Three images less the removed one.
        waitFor(() -> evidence.getAdapter().getItemCount() == 2);
        evidence.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_evidence).performClick();
        ImgPreViewActivity preview = next(r2, ImgPreViewActivity.class);
        assertNotNull(((ImageView) preview.findViewById(R.id.ivPreview)).getDrawable());
        // Reason index 5 goes to the server as type 6.
        reason(r2, 5);
        click(r2, R.id.tvReport);
        waitFor(r2::isFinishing);
        // A later report screen starts with no images of its own.
        click(d, R.id.tvRight);
        ReportActivity r3 = next(d, ReportActivity.class);
        reason(r3, 0);
        click(r3, R.id.tvReport);
        waitFor(r3::isFinishing);
        // Reports come back in the order sent: the text-only one, the one with images, then the
        // imageless third.
        List<JSONObject> reports = server.reports(id);
        // Type 1,4 from reasons 0 and 3, the typed message, and no files.
        assertEquals("1,4 no reply 0", reports.get(0).getString("type") + " " + reports.get(0).getString("message") + " " + reports.get(0).getJSONArray("files").size());
        // Type 6 with the two images left after the removal.
        assertEquals("6 2", reports.get(1).getString("type") + " " + reports.get(1).getJSONArray("files").size());
        // The third screen's report has no files, so the images did not carry over.
        assertEquals("1 0", reports.get(2).getString("type") + " " + reports.get(2).getJSONArray("files").size());
    }

    private static void reason(ReportActivity r, int i) {
        RecyclerView types = r.findViewById(R.id.recyclerView);
        // Waits until the reason row is bound before tapping it.
        waitFor(() -> types.findViewHolderForAdapterPosition(i) != null);
        assertTrue(types.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvReportType).performClick());
    }

    private static List<String> msgs(TradeDetailActivity a) {
        List<String> out = new ArrayList<>();
        // Each entry becomes itemType:msg, the format the chat asserts compare with.
        for (MultiType m : ((MsgListAdapter) chat(a).getAdapter()).getData()) out.add(m.getItemType() + ":" + m.getMsg());
        return out;
    }

    private String btc(String mobile) {
        // Reads the first wallet entry's available amount; these tests set only BTC balances.
        return call(mobile, "wallet/total").getJSONArray("data").getJSONObject(0).getString("available");
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Shared with Images: the test sets image before each album pick, and Images.insert fills
     * photo.
     */
    private static String image, photo;

    /** The device's image store, holding one picture; a new entry's file is the camera's photo. */
    public static class Images extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The one row holds a single value, so this answers only queries whose projection
            // names exactly one column.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{image});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Keeps the file path the camera is to write, so the test can write the photo there.
            photo = values.getAsString(MediaStore.Images.Media.DATA);
            // The new entry gets id 2.
            return ContentUris.withAppendedId(uri, 2);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
