package com.cyrivia.otc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.fragment.OrderRecyclerFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.ok.coin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderJobsTest extends AppFlow {
    private static final String SELLER = "+6590000001", BUYER = "+6590000002", PW = "pass1234";

    /** Both users; the app's user is `me`; returns a new order of 100 SGD on a BTC sale ad of the seller, taken by the buyer. */
    private String order(String me) {
        signIn(me, PW);
        server.addUser(me.equals(SELLER) ? BUYER : SELLER, PW);
        return newOrder();
    }

    private String newOrder() {
        server.setBalance(SELLER, "btc", "1");
        int ad = server.addAd(SELLER, 1, "btc", "SGD", "bank", "0", "100", "1000");
        return call(BUYER, "order/makeorder", "id", String.valueOf(ad), "amount", "100").getJSONObject("data").getString("order_id");
    }

    private JSONObject call(String mobile, String endpoint, String... kv) {
        Map<String, Object> p = new HashMap<>();
        p.put("openid", server.openid(mobile));
        p.put("token", server.token(mobile));
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return server.call(endpoint, p);
    }

    /** The order screen as the order-placing screen opens it, once the order and the chat history are in. */
    private TradeDetailActivity detail(String id) {
        TradeDetailActivity a = Robolectric.buildActivity(TradeDetailActivity.class,
                new Intent().putExtra(KeyUtil.get().getFromAD(), true).putExtra(KeyUtil.get().getID(), id)).setup().get();
        waitFor(() -> text(a, R.id.tvOrderState).length() > 0 && chat(a).getAdapter().getItemCount() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static RecyclerView chat(Activity a) {
        return a.findViewById(R.id.msgRecycleView);
    }

    /** What the bottom bar offers: "cancel+pay" for the buyer's unpaid bar, else the middle button's text. */
    private static String bar(Activity a) {
        if (a.findViewById(R.id.llIng).getVisibility() == View.VISIBLE) return "cancel+pay";
        return text(a, R.id.tvMiddleOption);
    }

    private static String s(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static void waitState(Activity a, int stateText) {
        waitFor(() -> text(a, R.id.tvOrderState).equals(s(stateText)));
    }

    /** Ticks the open confirm dialog's box and presses its OK button. */
    private static Dialog confirm(boolean tick) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((CheckBox) d.findViewById(R.id.cbDialogOption)).setChecked(tick);
        assertTrue(d.findViewById(R.id.btnOpen).performClick());
        return d;
    }

    @Test
    public void orderTabListsOngoingAndFinishedAndOpensTheOrder() {
        String open = order(BUYER);
        String done = newOrder();
        call(BUYER, "order/cancelorder", "id", done);
        MainActivity main = launch();
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        tabHost.setCurrentTabByTag("order");
        RecyclerView[] lists = new RecyclerView[2];
        waitFor(() -> {
            Fragment host = main.getSupportFragmentManager().findFragmentByTag("order");
            for (Fragment f : host == null ? new java.util.ArrayList<Fragment>() : host.getChildFragmentManager().getFragments())
                lists[((OrderRecyclerFragment) f).getOrderStuta()] = f.getView().findViewById(R.id.recyclerView);
            return lists[0] != null && lists[1] != null && lists[0].findViewHolderForAdapterPosition(0) != null
                    && lists[1].findViewHolderForAdapterPosition(0) != null && lists[1].getAdapter().getItemCount() == 1;
        });
        View row = lists[1].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(s(R.string.str_order_status_no_pay), ((TextView) row.findViewById(R.id.tvItemOrderState)).getText().toString());
        assertEquals("Buy BTC", ((TextView) row.findViewById(R.id.tvItemOrderLabel)).getText().toString());
        assertEquals("user0001", ((TextView) row.findViewById(R.id.tvItemOrderName)).getText().toString());
        View over = lists[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals(s(R.string.str_order_status_canceled), ((TextView) over.findViewById(R.id.tvItemOrderState)).getText().toString());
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
        assertTrue(text(a, R.id.tvOrderMoney).startsWith("100"));
        click(a, R.id.llOrderId);
        assertEquals(s(R.string.str_copy_success), toast());
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Activity.CLIPBOARD_SERVICE);
        assertEquals("Order no. " + id, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void buyerMarksPaidOnlyWithTheBoxTicked() {
        TradeDetailActivity a = detail(order(BUYER));
        click(a, R.id.tvMarkPay);
        confirm(false);
        assertEquals(s(R.string.str_tip_has_pay_dialog), toast());
        confirm(true);
        waitState(a, R.string.str_order_status_no_release);
    }
}
