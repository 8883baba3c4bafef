/*
 * Drives the market tab and the screens reached from it against the test server. These cover ad
 * lists per side and coin, the filter screen, paging, the no-network view, the banner, the trade
 * screen with its limits and price bounds, pre-order chat, the advertiser's page with trust and
 * block, and the block list. Each test seeds users, balances and ads through server calls, runs
 * the launcher chain, then polls the UI with waitFor because replies arrive on network threads.
 * The helpers reach the shown coin tab through the fragment tags of the tab host and the pager,
 * and read ads from the TradeItemAdapter's data.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyrivia.otc.adapter.TradeItemAdapter;
import com.cyrivia.otc.bean.MultiType;
import com.cyrivia.otc.bean.TradeItemBean;
import com.cyrivia.otc.fragment.TradeListFragment;
import com.cyrivia.otc.fragment.TradeTopFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.ok.coin.R;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.OkHttpClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the market (trade tab), an ad and its order, other users, trust and block. */
public class MarketJobsTest extends AppFlow {
    /**
     * Mobiles used as account keys: A is the advertiser in every test, and B is the counterparty
     * signed in where an order or a relation is needed.
     */
    private static final String A = "91110001", B = "91110002";

    /**
     * Runs before each test, so A always exists on the server and holds 1 btc.
     */
    @Before
    public void freshStatics() {
        server.addUser(A, "secret1");
        server.setBalance(A, "btc", "1");
    }

    @Test
    public void browseBuyAndSellAdsPerCoin() {
        // A btc ad of each type plus one eth ad of type 1, so each view checked below shows
        // exactly one row.
        server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        server.addAd(A, 0, "btc", "SGD", "bank", "0", "100", "1000");
        server.addAd(A, 1, "eth", "SGD", "bank", "0", "100", "1000");
        MainActivity main = main().get();
        TextView buy = main.findViewById(R.id.tvTradeBuy), sell = main.findViewById(R.id.tvTradeSail);
        assertTrue(App.getApp().isTradeBuy());
        // With buy selected, buy has blue text on a white fill and sell has a blue fill; a click
        // on sell turns its text blue.
        assertEquals(color(R.color.bg_39a1f3), buy.getCurrentTextColor());
        assertEquals(color(R.color.white), ((GradientDrawable) buy.getBackground()).getColor().getDefaultColor());
        assertEquals(color(R.color.bg_39a1f3), ((GradientDrawable) sell.getBackground()).getColor().getDefaultColor());
        assertEquals("user0001 Buy BTC", row(main, 1));
        sell.performClick();
        assertEquals("user0001 Sell BTC", row(main, 1));
        assertEquals(color(R.color.bg_39a1f3), sell.getCurrentTextColor());
        buy.performClick();
        assertEquals("user0001 Buy BTC", row(main, 1));
        // Switching the coin pager to its second page must show the eth ad.
        top(main).getViewPager().setCurrentItem(1);
        assertEquals("user0001 Buy ETH", row(main, 1));
    }

    @Test
    public void filterReloadsTheListWithCurrencyPaymentAndAmount() {
        server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        // Only this ad meets all three filters chosen below (USD, alipay, a minimum of 500). The
        // others fail on currency (SGD), payment (bank) or range (2000 to 5000 leaves out 500).
        int wanted = server.addAd(A, 1, "btc", "USD", "alipay", "0", "100", "1000");
        server.addAd(A, 1, "btc", "USD", "bank", "0", "100", "1000");
        server.addAd(A, 1, "btc", "USD", "alipay", "0", "2000", "5000");
        ActivityController<MainActivity> ctrl = main();
        MainActivity main = ctrl.get();
        row(main, 1);
        click(main, R.id.llFilter);
        FilterAdsActivity filter = next(main, FilterAdsActivity.class);
        // Main is paused while the filter screen covers it, then resumed only after the result is
        // handed over.
        ctrl.pause();
        click(filter, R.id.tvCurrency);
        pick(3); // all, SGD, CNY, USD
        click(filter, R.id.tvPayment);
        pick(2); // all, bank, alipay
        type(filter, R.id.edtTradeMoneyMin, "500");
        click(filter, R.id.tvSubmit);
        assertTrue(filter.isFinishing());
        // Robolectric does not route the result back by itself, so the filter's result code and
        // intent are passed to main by hand.
        shadowOf(main).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        ctrl.resume();
        // The reload is asynchronous, so the test waits until the list holds just the wanted id.
        waitFor(() -> ads(main) != null && ads(main).size() == 1 && ads(main).get(0).getId() == wanted);
    }

    @Test
    public void filterOpenedWithoutExtrasShowsTheDefaults() {
        // The launcher runs first so start-up data is loaded before the filter screen opens with
        // no extras.
        started(start(LauncherActivity.class));
        FilterAdsActivity filter = start(FilterAdsActivity.class);
        assertEquals("Singapore Dollar", text(filter, R.id.tvCurrency));
        assertEquals("All", text(filter, R.id.tvPayment));
    }

    @Test
    public void loadMoreAppendsTheNextPageOfTheSameSnapshot() {
        int[] ads = new int[22];
        // 22 ads with premiums 0 to 21. Pages hold 10 rows, as the next line waits for 10.
        for (int i = 0; i < 22; i++) ads[i] = server.addAd(A, 1, "btc", "SGD", "bank", String.valueOf(i), "100", "1000");
        MainActivity main = main().get();
        row(main, 10);
        // Created after the first page was loaded; the later pages must not contain it, so paging
        // follows the snapshot taken with the first page.
        int cheapest = server.addAd(A, 1, "btc", "SGD", "bank", "-50", "100", "1000");
        // While the later ads are ended a load-more brings nothing; once they are back, each load-more brings the next page.
        for (int status : new int[]{0, 1}) {
            for (int i = 10; i < 22; i++)
                server.call("ad/changestatus", mine(A).fluentPut("id", ads[i]).fluentPut("status", status));
            loadMore(main);
        }
        // After the loop the list holds 20 rows; this third load-more brings the last 2, for 22
        // distinct ids without the late ad.
        loadMore(main);
        waitFor(() -> ads(main).size() == 22);
        Set<Integer> ids = new HashSet<>();
        for (TradeItemBean b : ads(main)) ids.add(b.getId());
        assertEquals(22, ids.size());
        assertFalse(ids.contains(cheapest));
        // A reload empties the list: a tap on an old row before the new page is in does nothing.
        View old = list(main).getChildAt(0);
        // refreshUI starts the reload, and the old row is tapped right after, before the reply
        // arrives.
        tab(main).refreshUI();
        old.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        // The reload ends with the first page of 10 rows again.
        row(main, 10);
    }

    @Test
    public void aFailedFirstPageShowsTheNoNetworkView() {
        // The launcher runs while the server is up, so MainActivity gets its start intent; only
        // the list's first page then fails.
        Intent intent = started(start(LauncherActivity.class));
        server.shutdown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The adapter is set even on failure, and its first child holds the no-network message.
        waitFor(() -> ads(main) != null && list(main).getChildCount() > 0);
        assertEquals("No network. Pull down to retry.", text(((ViewGroup) list(main).getChildAt(0)).getChildAt(0)));
    }

    @Test
    public void bannerTapOpensItsWebPage() {
        MainActivity main = main().get();
        Banner banner = main.findViewById(R.id.AdPager);
        // The banner's first child is its ViewPager; pages appear only once the banner data is in.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        waitFor(() -> pages.getChildCount() > 0);
        pages.getChildAt(0).performClick();
        ActivityWebView web = next(main, ActivityWebView.class);
        assertEquals("Trade coins person to person", ((TextView) web.findViewById(R.id.tvMiddle)).getText().toString());
        // The page gets the banner's title and loads a URL ending in the notice path of id 1.
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/notice/1"));
    }

    @Test
    public void viewAnAdAndPlaceAnOrder() {
        server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        // B signs in, so the order is placed by someone other than the advertiser.
        signIn(B, "secret2");
        MainActivity main = main().get();
        row(main, 1);
        list(main).getChildAt(0).performClick();
        TradeCoinActivity trade = next(main, TradeCoinActivity.class);
        // The title is set only after the ad's details load.
        waitFor(() -> "Buy BTC".equals(text(trade.findViewById(R.id.tvMiddle))));
        assertEquals("Limit 100 - 1000 SGD", text(trade.findViewById(R.id.tvTradeLimitTop)));
        order(trade, "500");
        // Waits for the screen started once the order is confirmed, which must be
        // TradeDetailActivity.
        Intent detail = started(trade);
        assertEquals(TradeDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the order id under KeyUtil's ID key; myorders filtered by it
        // must return that order with amount 500.
        JSONObject o = server.call("order/myorders", mine(B).fluentPut("id", detail.getStringExtra(KeyUtil.get().getID())));
        assertEquals(1, o.getIntValue("code"));
        assertEquals("500", o.getJSONArray("data").getJSONObject(0).getString("amount"));
    }

    @Test
    public void amountsConvertUnderACommaDecimalLocale() {
        // Under Locale.GERMANY a format that follows the default locale would print a comma, but
        // the expected texts use a dot.
        Locale.setDefault(Locale.GERMANY);
        TradeCoinActivity trade = trade(server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000"));
        // btc 43000.12 x SGD 1.35 = 58050.162 a coin.
        waitFor(() -> {
            type(trade, R.id.edtTradeMoney, "500");
            return text(trade.findViewById(R.id.edtCoinBtc)).length() > 0;
        });
        // 500 / 58050.162 = 0.0086132404, shown with 8 decimals.
        assertEquals("0.00861324", text(trade.findViewById(R.id.edtCoinBtc)));
        type(trade, R.id.edtCoinBtc, "1");
        // 1 coin at 58050.162 is shown with 2 decimals.
        assertEquals("58050.16", text(trade.findViewById(R.id.edtTradeMoney)));
    }

    @Test
    public void orderOutsideTheLimitsOrPriceBoundsIsRefused() {
        signIn(B, "secret2");
        server.setBalance(B, "btc", "1");
        int plain = server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        TradeCoinActivity trade = trade(plain);
        // 1500 is above the ad's maximum of 1000, so the screen refuses with a toast and starts
        // nothing.
        order(trade, "1500");
        waitFor(() -> toast() != null);
        assertEquals("The amount must be between 100 and 1000", toast());
        assertNull(shadowOf(trade).getNextStartedActivity());
        // A sale ad whose floor is above today's price (btc 43000.12 x SGD 1.35), and a buy ad whose ceiling is below it.
        refusedByPrice(bounded(1, "lowest_price", "60000"), "The btc price is below ");
        refusedByPrice(bounded(0, "highest_price", "50000"), "The btc price is above ");
        // None of the three refused attempts left an order: B has no order with order_status 1.
        assertEquals(0, server.call("order/myorders", mine(B).fluentPut("order_status", 1)).getJSONArray("data").size());
    }

    @Test
    public void preOrderChatAddsTheTappedPhrases() {
        TradeCoinActivity trade = trade(server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000"));
        click(trade, R.id.tvTalk);
        TradeTalkEasyActivity talk = next(trade, TradeTalkEasyActivity.class);
        assertEquals("Limit 100 - 1000 BTC", text(talk.findViewById(R.id.tvTradeLimit)));
        RecyclerView msgs = talk.findViewById(R.id.msgRecycleView);
        click(talk, R.id.tvTalkTwo);
        List<?> said = ((BaseQuickAdapter<?, ?>) msgs.getAdapter()).getData();
        assertEquals(2, said.size());
        assertEquals("I have paid", ((MultiType) said.get(1)).getMsg());
    }

    @Test
    public void userPageShowsStatsAdsAndTradesWithThisUser() {
        signIn(B, "secret2");
        int ad = server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        server.addAd(A, 0, "eth", "USD", "alipay", "0", "100", "1000");
        // An order between B and A exists before A's page opens, so the trades-with-this-user view
        // has one row.
        assertEquals(1, server.call("order/makeorder", mine(B).fluentPut("id", String.valueOf(ad)).fluentPut("amount", "200")).getIntValue("code"));
        TradeCoinActivity trade = trade(ad);
        click(trade, R.id.ivUser);
        UserDetailActivity user = next(trade, UserDetailActivity.class);
        assertEquals("user0001", text(user.findViewById(R.id.tvName)));
        RecyclerView rows = user.findViewById(R.id.recyclerView);
        // A's page first lists A's 2 ads; the tradeTogether tab then shows the 1 shared order.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 2);
        click(user, R.id.tvTradeTogether);
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size() == 1);
    }

    @Test
    public void trustAndBlockToggleFromTheUserPage() {
        signIn(B, "secret2");
        int ad = server.addAd(A, 1, "btc", "SGD", "bank", "0", "100", "1000");
        TradeCoinActivity trade = trade(ad);
        click(trade, R.id.ivUser);
        UserDetailActivity user = next(trade, UserDetailActivity.class);
        TextView block = user.findViewById(R.id.tvIgnore);
        click(user, R.id.tvTrust);
        waitFor(() -> "Trusted".equals(text(user, R.id.tvTrust)));
        // relation reads B's row for the ad, where trust_this_one records whether B trusts A.
        assertEquals(1, relation(ad).getIntValue("trust_this_one"));
        // Opened again from the ad, the page shows the trust the ad's row carries, and a tap ends it.
        TradeCoinActivity again = trade(ad);
        // The client is read by reflection from the NetRequestUtil singleton so the test can wait
        // until no call is running.
        OkHttpClient client = ReflectionHelpers.getField(NetRequestUtil.getInstance(), "okHttpClient");
        waitFor(() -> client.dispatcher().runningCallsCount() == 0); // the ad as B sees it is in
        click(again, R.id.ivUser);
        UserDetailActivity trusted = next(again, UserDetailActivity.class);
        TextView trust = trusted.findViewById(R.id.tvTrust);
        assertEquals("Trusted", text(trust));
        trust.performClick();
        waitFor(() -> "Trust".equals(text(trust)));
        assertEquals(0, relation(ad).getIntValue("trust_this_one"));
        // The block view belongs to the first user page, which is still alive; each tap flips
        // block_this_one between 1 and 0.
        block.performClick();
        waitFor(() -> "Unblock".equals(text(block)));
        assertEquals(1, relation(ad).getIntValue("block_this_one"));
        block.performClick();
        waitFor(() -> "Block".equals(text(block)));
        assertEquals(0, relation(ad).getIntValue("block_this_one"));
    }

    @Test
    public void blockListOpensTheUserWhoIsUnblockedThere() {
        signIn(B, "secret2");
        // B blocks A directly on the server (status 1) before the block list opens.
        assertEquals(1, server.call("relation/block", mine(B).fluentPut("user_openid", server.openid(A)).fluentPut("status", 1)).getIntValue("code"));
        ActivityController<UserBlockActivity> ctrl = Robolectric.buildActivity(UserBlockActivity.class).setup();
        RecyclerView rows = ctrl.get().findViewById(R.id.recyclerView);
        // A child with tvUserName marks a real user row rather than an empty view.
        waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.tvUserName) != null);
        assertEquals("user0001", text(rows.getChildAt(0).findViewById(R.id.tvUserName)));
        rows.getChildAt(0).performClick();
        UserDetailActivity user = next(ctrl.get(), UserDetailActivity.class);
        // The list is paused while the user page covers it. On resume, with A unblocked, it must
        // end with one child and no tvUserName, which is the empty view.
        ctrl.pause();
        TextView block = user.findViewById(R.id.tvIgnore);
        assertEquals("Unblock", text(block));
        block.performClick();
        waitFor(() -> "Block".equals(text(block)));
        ctrl.resume();
        waitFor(() -> rows.getChildCount() == 1 && rows.getChildAt(0).findViewById(R.id.tvUserName) == null);
    }

    // ---- helpers ----

    /** Runs the start-up chain and keeps the main screen's controller. */
    private static ActivityController<MainActivity> main() {
        // Waits for the launcher to start its next screen, then builds MainActivity with that
        // intent.
        Intent intent = started(start(LauncherActivity.class));
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private static Intent started(Activity from) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the one found is saved inside
        // the condition rather than read again.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    private static TradeTopFragment top(MainActivity main) {
        // The trade tab's fragment, found by the tag "trade" that its tab host gives it.
        return (TradeTopFragment) main.getSupportFragmentManager().findFragmentByTag("trade");
    }

    /** The shown coin tab. */
    private static TradeListFragment tab(MainActivity main) {
        ViewPager pager = top(main).getViewPager();
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the current page's fragment, or null if it has not been created yet.
        return (TradeListFragment) top(main).getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }

    /** The shown coin tab's ad list. */
    private static RecyclerView list(MainActivity main) {
        Fragment f = tab(main);
        // Returns null while the tab or its view is missing, so waitFor conditions can call it
        // before loading ends.
        return f == null || f.getView() == null ? null : f.getView().findViewById(R.id.recyclerView);
    }

    /** Pulls up the shown list and waits until the load-more has run and its footer is closed. */
    private static void loadMore(MainActivity main) {
        // The list's direct parent is the SmartRefreshLayout.
        SmartRefreshLayout refresh = (SmartRefreshLayout) list(main).getParent();
        OkHttpClient client = ReflectionHelpers.getField(NetRequestUtil.getInstance(), "okHttpClient");
        // autoLoadMore returns false when it cannot start yet, so it is retried until it starts.
        waitFor(refresh::autoLoadMore);
        waitFor(() -> refresh.getState() == RefreshState.Loading);
        // Done once the layout is idle again and OkHttp has no calls running, so the page request
        // has finished.
        waitFor(() -> refresh.getState() == RefreshState.None && client.dispatcher().runningCallsCount() == 0);
    }

    private static List<TradeItemBean> ads(MainActivity main) {
        RecyclerView rv = list(main);
        // Null when the list is missing or its adapter is not a TradeItemAdapter.
        return rv != null && rv.getAdapter() instanceof TradeItemAdapter ? ((TradeItemAdapter) rv.getAdapter()).getData() : null;
    }

    /** Waits for n ad rows on screen and gives the first one's user and label. */
    private static String row(MainActivity main, int n) {
        // Requires exactly n ads in the data and a bound first row with tvUser.
        waitFor(() -> ads(main) != null && ads(main).size() == n && list(main).getChildCount() > 0
                && list(main).getChildAt(0).findViewById(R.id.tvUser) != null);
        View first = list(main).getChildAt(0);
        return text(first.findViewById(R.id.tvUser)) + " " + text(first.findViewById(R.id.tvItemTrade));
    }

    /** The trade screen of an ad, opened with the row the market list gives for it. */
    private TradeCoinActivity trade(int ad) {
        // The launcher runs first so start-up data is loaded before the trade screen opens.
        started(start(LauncherActivity.class));
        // The row comes from ad/ads by id, with no login fields, and is parsed into TradeItemBean,
        // the same type the market list holds.
        TradeItemBean row = JSON.parseObject(server.call("ad/ads", new JSONObject().fluentPut("id", ad))
                .getJSONArray("data").getJSONObject(0).toJSONString(), TradeItemBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TradeCoinActivity.class)
                .putExtra(KeyUtil.get().getIsBuyCoin(), row.getType() == 0).putExtra(KeyUtil.get().getTradeADItem(), row);
        return Robolectric.buildActivity(TradeCoinActivity.class, intent).setup().get();
    }

    /** Types the fiat amount once the price is known, taps trade and confirms. */
    private static void order(TradeCoinActivity trade, String money) {
        TextView coin = trade.findViewById(R.id.edtCoinBtc);
        // Typing is retried until the coin field fills, which happens only once the price is
        // known.
        waitFor(() -> {
            type(trade, R.id.edtTradeMoney, money);
            return coin.length() > 0;
        });
        click(trade, R.id.tvTrade);
        // The OK button of the confirmation dialog must take the click.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnDialogOk).performClick());
    }

    private void refusedByPrice(int ad, String message) {
        TradeCoinActivity trade = trade(ad);
        order(trade, "500");
        // Earlier toasts are cleared so the wait and the check see the one this order produces.
        ShadowToast.reset();
        waitFor(() -> toast() != null);
        assertTrue(toast(), toast().startsWith(message));
        assertNull(shadowOf(trade).getNextStartedActivity());
    }

    /** A btc/SGD ad of A with a price floor or ceiling. */
    private int bounded(int type, String bound, String price) {
        // bound is lowest_price or highest_price, sent as one more field to ad/newad, which
        // returns the new id under data.
        JSONObject p = mine(A).fluentPut("type", type).fluentPut("coinname", "btc").fluentPut("currency", "SGD").fluentPut("payment", "bank")
                .fluentPut("bank_name", "Bank").fluentPut("premium", "0").fluentPut("min", "100").fluentPut("max", "1000").fluentPut(bound, price);
        return server.call("ad/newad", p).getJSONObject("data").getIntValue("id");
    }

    /** The ad's row as B sees it, with B's relation to its advertiser. */
    private JSONObject relation(int ad) {
        // Sent with B's openid and token, so trust_this_one and block_this_one reflect B's
        // relation to A.
        return server.call("ad/ads", mine(B).fluentPut("id", ad)).getJSONArray("data").getJSONObject(0);
    }

    private JSONObject mine(String mobile) {
        // The openid and token the server holds for that mobile, which are the login fields of
        // each call.
        return new JSONObject().fluentPut("openid", server.openid(mobile)).fluentPut("token", server.token(mobile));
    }

    private static int color(int id) {
        return RuntimeEnvironment.getApplication().getColor(id);
    }

    private static String text(View v) {
        // The view must be a TextView.
        return ((TextView) v).getText().toString();
    }
}
