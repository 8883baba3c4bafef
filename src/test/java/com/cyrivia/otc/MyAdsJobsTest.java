/*
 * Covers the ad tab where ads are published, my ads with their ongoing and ended tabs, and the
 * edit, take-down, republish and delete actions. Each test signs in ME and drives a screen. It
 * then checks both the UI and the server state through ad/myads calls as ME or ad/ads calls as
 * OTHER. The price previews come from the server's ticker, for example 305300.85 for btc in CNY.
 * rows is the common wait: it selects a tab and polls until the list shows n ad rows, or only its
 * empty view when n is 0.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyrivia.otc.fragment.MyselAdsFragment;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.ok.coin.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAdsJobsTest extends AppFlow {
    private static final String ME = "+6591110001", OTHER = "+6591110002";

    @Test
    public void publishedAdShowsInMyAdsAndInOthersMarket() {
        signIn(ME, "secret1");
        MainActivity main = launch();
        View ad = adTab(main);
        // Sale is the default type, so a price floor is entered; the buy type asks for a ceiling
        // instead.
        type(ad, R.id.edtPriceMin, "300000");
        type(ad, R.id.edtTradeMoneyMin, "100");
        type(ad, R.id.edtTradeMoneyMax, "5000");
        click(ad, R.id.tvPayment);
        // Confirms the payment popup with its first choice, bank, which brings up the bank name
        // row.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tvOk).performClick();
        assertEquals(View.VISIBLE, ad.findViewById(R.id.rlBank).getVisibility());
        type(ad, R.id.edtBank, "DBS");
        click(ad, R.id.tvSubmit);
        UserADListActivity list = next(main, UserADListActivity.class);
        assertEquals("Ad published", toast());
        RecyclerView rv = rows(list, 0, 1);
        // The row shows the coin and side; the limit is in CNY, the tab's default currency.
        assertEquals("btc Sell ", text(rv, R.id.tvAdNum));
        assertEquals("Limit 100 - 5000 CNY", text(rv, R.id.tvMoneyLimit));
        // OTHER is added only now, to look at the market as another user.
        server.addUser(OTHER, "secret2");
        // A query with type 1 returns the ad, stored with type 0; a query with type 0 returns
        // nothing.
        JSONObject row = market(1).getJSONObject(0);
        assertEquals(0, row.getIntValue("type"));
        assertEquals("DBS", row.getString("bank_name"));
        // The floor typed on the tab reached the server as lowest_price; has_trusted is 0 because
        // OTHER trusts nobody.
        assertEquals(300000, row.getIntValue("lowest_price"));
        assertEquals(0, row.getIntValue("has_trusted"));
        assertEquals(0, market(0).size());
    }

    @Test
    public void buyAdGoesOutWithItsCeilingInTheAreasCurrency() {
        signIn(ME, "secret1");
        MainActivity main = launch();
        View ad = adTab(main);
        click(ad, R.id.cbTypeBuy);
        click(ad, R.id.tvCountry);
        // Choosing Hong Kong switches the currency to HKD and reprices the preview.
        pick(3); // Singapore, China, United States, Hong Kong
        assertEquals("HKD", text(ad, R.id.tvCurrency));
        assertEquals("335400.94", text(ad, R.id.tvPrice));
        type(ad, R.id.edtPriceMax, "400000");
        type(ad, R.id.edtTradeMoneyMin, "100");
        type(ad, R.id.edtTradeMoneyMax, "5000");
        click(ad, R.id.tvPayment);
        pick(2); // bank, alipay, wechat
        click(ad, R.id.tvSubmit);
        next(main, UserADListActivity.class);
        // myAds(1) lists ongoing ads. The area's currency and code, the picked payment and the
        // typed ceiling all reached the server.
        JSONObject mine = myAds(1).getJSONObject(0);
        assertEquals("HKD HK wechat", mine.getString("currency") + " " + mine.getString("location") + " " + mine.getString("payment"));
        assertEquals(400000, mine.getIntValue("highest_price"));
        // Picking indexes 0 to 3 in turn checks the order of the currency list.
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            click(ad, R.id.tvCurrency);
            pick(i);
            codes.append(text(ad, R.id.tvCurrency)).append(' ');
        }
        assertEquals("SGD CNY USD HKD ", codes.toString());
    }

    @Test
    public void publishChecksNameTheEmptyField() {
        signIn(ME, "secret1");
        View ad = adTab(launch());
        // Each refused submit names the first missing field: the floor for a sale ad, and after
        // switching to buy the ceiling, then the minimum, the maximum and the bank name.
        submitRefused(ad, R.string.str_trade_price_min);
        click(ad, R.id.cbTypeBuy);
        submitRefused(ad, R.string.str_trade_price_max);
        type(ad, R.id.edtPriceMax, "310000");
        submitRefused(ad, R.string.str_pay_money_min);
        type(ad, R.id.edtTradeMoneyMin, "100");
        submitRefused(ad, R.string.str_pay_money_max);
        type(ad, R.id.edtTradeMoneyMax, "5000");
        submitRefused(ad, R.string.str_bank_name);
        // No refused submit reached the server: ME has no ongoing ad.
        assertEquals(0, myAds(1).size());
    }

    @Test
    public void priceFollowsPremiumAndTickerAndRankCountsCheaperAds() {
        signIn(ME, "secret1");
        server.addUser(OTHER, "secret2");
        // OTHER's type 1 btc/CNY ad with premium 1 is the one ME's price is ranked against.
        server.addAd(OTHER, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        View ad = adTab(launch());
        TextView price = ad.findViewById(R.id.tvPrice), rank = ad.findViewById(R.id.tv_rank);
        // With no premium the preview equals the market price.
        assertEquals("305300.85", price.getText().toString());
        // The no-coin tip must show and the rank reply arrive before the premium changes.
        waitFor(() -> ad.findViewById(R.id.llNoCoinTip).getVisibility() == View.VISIBLE);
        waitFor(() -> rank.getText().toString().equals("Your price ranks No. 1"));
        type(ad, R.id.edtPricePercent, "2");
        // 305300.85 × 1.02 = 311406.867, shown as 311406.87, while the tip keeps the market price.
        assertEquals("311406.87", price.getText().toString());
        assertEquals("Market price: 305300.85", text(ad, R.id.tvRateTip));
        // At premium 2, above OTHER's 1, ME ranks second; on the buy side, where OTHER has no ad,
        // ME is first again.
        waitFor(() -> rank.getText().toString().equals("Your price ranks No. 2"));
        click(ad, R.id.cbTypeBuy);
        waitFor(() -> rank.getText().toString().equals("Your price ranks No. 1"));
    }

    @Test
    public void myAdsFromMeTabListOngoingAndEndedApart() {
        signIn(ME, "secret1");
        int on = server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        int off = server.addAd(ME, 0, "eth", "CNY", "alipay", "1", "200", "900");
        // Status 0 ends the eth ad before launch, so it belongs in the ended tab.
        changeStatus(off, 0);
        MainActivity main = launch();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Tab index 4 holds llAD, the entry to my ads.
        tabs.getTabWidget().getChildTabViewAt(4).performClick();
        // Runs the tab switch now so the fragment's views exist before the click.
        main.getSupportFragmentManager().executePendingTransactions();
        click(main, R.id.llAD);
        UserADListActivity list = next(main, UserADListActivity.class);
        RecyclerView going = rows(list, 0, 1);
        assertEquals("btc Sell ", text(going, R.id.tvAdNum));
        assertEquals("Ongoing", text(going, R.id.tvStatusAd));
        assertEquals(on, myAds(1).getJSONObject(0).getIntValue("id"));
        RecyclerView ended = rows(list, 1, 1);
        assertEquals("eth Buy ", text(ended, R.id.tvAdNum));
        // The ended tab shows the eth ad with a Republish action.
        assertEquals("Republish", text(ended, R.id.tvItemCommit));
    }

    @Test
    public void takenDownAdMovesToEndedAndBack() {
        signIn(ME, "secret1");
        server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        UserADListActivity list = start(UserADListActivity.class);
        // In the ongoing tab the commit button takes the ad down, leaving no ongoing ad on screen
        // or on the server; in the ended tab the same button republishes it.
        tap(rows(list, 0, 1), R.id.tvItemCommit);
        rows(list, 0, 0);
        assertEquals(0, myAds(1).size());
        tap(rows(list, 1, 1), R.id.tvItemCommit);
        rows(list, 1, 0);
        assertEquals(1, myAds(1).size());
        assertEquals("Ongoing", text(rows(list, 0, 1), R.id.tvStatusAd));
    }

    @Test
    public void deleteRemovesTheAdUnlessItHasAnOpenOrder() {
        signIn(ME, "secret1");
        server.setBalance(ME, "btc", "1");
        int busy = server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        server.addAd(ME, 1, "eth", "CNY", "alipay", "1", "100", "5000");
        server.addUser(OTHER, "secret2");
        // OTHER's order on busy leaves that ad with an open order.
        assertEquals(1, server.call("order/makeorder", auth(OTHER).fluentPut("id", busy).fluentPut("amount", "500")).getIntValue("code"));
        UserADListActivity list = start(UserADListActivity.class);
        RecyclerView rv = rows(list, 0, 2);
        tap(rv, R.id.tvItemDelete);
        // One ad is gone; the one left shows btc, so the first row deleted was the eth ad.
        rows(list, 0, 1);
        // The adapter changes at once; its row is bound again on the next layout.
        waitFor(() -> rv.findViewHolderForAdapterPosition(0) != null
                && "btc Sell ".equals(text(rv.findViewHolderForAdapterPosition(0).itemView, R.id.tvAdNum)));
        // Deleting busy is refused with a toast, and ME still has one ongoing ad.
        tap(rv, R.id.tvItemDelete);
        waitFor(() -> "This ad has open orders".equals(toast()));
        assertEquals(1, myAds(1).size());
    }

    @Test
    public void editedAdShowsNewValuesInMyAdsAndMarket() {
        signIn(ME, "secret1");
        server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        launch();
        // The controller is kept so the list can be stopped while the edit screen covers it and
        // restarted afterwards.
        ActivityController<UserADListActivity> c = Robolectric.buildActivity(UserADListActivity.class).setup();
        tap(rows(c.get(), 0, 1), R.id.tvItemEdit);
        UserADEditActivity edit = next(c.get(), UserADEditActivity.class);
        // The form is filled from the ad: type 1 checks sale and hides the ceiling row, and the
        // premium shows as "1.0".
        assertTrue(((CheckBox) edit.findViewById(R.id.cbTypeSale)).isChecked());
        assertEquals(View.GONE, edit.findViewById(R.id.llMax).getVisibility());
        assertEquals("1.0", text(edit, R.id.edtPricePercent));
        assertEquals("5000", text(edit, R.id.edtTradeMoneyMax));
        type(edit, R.id.edtPricePercent, "3");
        type(edit, R.id.edtPriceMin, "290000");
        type(edit, R.id.edtTradeMoneyMax, "8000");
        // The list goes through pause and stop as if covered; once restarted it must show the
        // edited maximum.
        c.pause().stop();
        click(edit, R.id.tvSubmit);
        waitFor(() -> edit.isFinishing() && "Ad updated".equals(toast()));
        c.restart().start().resume();
        RecyclerView rv = rows(c.get(), 0, 1);
        waitFor(() -> text(rv, R.id.tvMoneyLimit).equals("Limit 100 - 8000 CNY"));
        server.addUser(OTHER, "secret2");
        JSONObject row = market(1).getJSONObject(0);
        // The new premium and floor reached the server.
        assertEquals(3, row.getIntValue("premium"));
        assertEquals(290000, row.getIntValue("lowest_price"));
    }

    @Test
    public void editChecksAskForThePriceBoundOfTheAdType() {
        signIn(ME, "secret1");
        // A type 0 ad with bank payment, so only the ceiling row shows and a bank name is
        // required.
        server.addAd(ME, 0, "btc", "CNY", "bank", "1", "100", "5000");
        UserADEditActivity edit = editOnlyAd();
        assertEquals(View.GONE, edit.findViewById(R.id.llMin).getVisibility());
        // Each required field is cleared in turn; switching to sale makes the floor the required
        // bound.
        type(edit, R.id.edtPriceMax, "");
        submitRefused(edit, R.string.str_trade_price_max);
        click(edit, R.id.cbTypeSale);
        type(edit, R.id.edtPriceMin, "");
        submitRefused(edit, R.string.str_trade_price_min);
        type(edit, R.id.edtPriceMin, "290000");
        type(edit, R.id.edtBank, "");
        submitRefused(edit, R.string.str_bank_name);
        // No refused submit changed the ad: its type is still 0.
        assertEquals(0, myAds(1).getJSONObject(0).getIntValue("type"));
    }

    @Test
    public void editKeepsTheAdsCoinCurrencyAreaAndBank() {
        signIn(ME, "secret1");
        // eth, SGD and bank differ from the ad tab's btc, CNY and alipay, so edit must keep the
        // ad's own values.
        server.addAd(ME, 1, "eth", "SGD", "bank", "1", "100", "5000");
        UserADEditActivity edit = editOnlyAd();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rlBank).getVisibility());
        assertEquals("SGD", text(edit, R.id.tvCurrencyNumMax));
        type(edit, R.id.edtPricePercent, "3");
        // The preview is the eth price in SGD with a 3% premium.
        waitFor(() -> text(edit, R.id.tvPrice).equals("3198.85"));
        click(edit, R.id.tvSubmit);
        waitFor(() -> "Ad updated".equals(toast()));
        JSONObject mine = myAds(1).getJSONObject(0);
        // Only the premium changed; coin, currency, area SG, payment, bank name "Bank" and
        // has_trusted 0 are kept.
        assertEquals("eth SGD SG bank Bank 3 0", mine.getString("coinname") + " " + mine.getString("currency") + " "
                + mine.getString("location") + " " + mine.getString("payment") + " " + mine.getString("bank_name") + " " + mine.getIntValue("premium")
                + " " + mine.getIntValue("has_trusted"));
    }

    @Test
    public void pickingACoinAfterTheTickerFailedChangesTheCoin() {
        signIn(ME, "secret1");
        server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        MainActivity main = launch();
        UserADListActivity list = start(UserADListActivity.class);
        tap(rows(list, 0, 1), R.id.tvItemEdit);
        // The server goes down before the edit screen and ad tab load, so their ticker requests
        // fail.
        server.shutdown();
        UserADEditActivity edit = next(list, UserADEditActivity.class);
        View ad = showAdTab(main);
        // Both screens must still switch to ETH when it is picked with no prices loaded.
        for (View screen : new View[]{ad, root(edit)}) {
            click(screen, R.id.tvCoinKind);
            pick(1); // btc, eth, usdt
            assertEquals("ETH", text(screen, R.id.tvCoinKind));
        }
    }

    @Test
    public void adScreensWorkWithoutBtcOrCnyInTheCachedLists() throws InterruptedException {
        signIn(ME, "secret1");
        server.addAd(ME, 1, "btc", "CNY", "alipay", "1", "100", "5000");
        // A crash on another thread would not fail the test by itself, so such crashes are
        // collected through the default handler and checked at the end.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            MainActivity main = launch();
            JSONArray coins = JSON.parseArray(PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCoinList()));
            coins.remove(0); // btc
            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getCoinList(), coins.toJSONString());
            JSONObject currencies = JSON.parseObject(PreferenceUtil.get().getStrNoSign(KeyUtil.get().getCurrencyList()));
            currencies.remove("CNY");
            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getCurrencyList(), currencies.toJSONString());
            // Clearing the price list makes the screens fetch it again; the waits below block
            // until it is stored.
            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), "");
            View ad = showAdTab(main);
            waitFor(() -> !PreferenceUtil.get().getStrNoSign(KeyUtil.get().getPriceList()).isEmpty());
            // With btc gone from the coin list the amounts are blank, but the rule dialog still
            // opens.
            assertEquals("To sell BTC by ad, keep BTC in your wallet: at least  BTC. Fee per trade: ", ruleText(ad));
            click(ad, R.id.tvCurrency);
            // Index 0 is SGD because CNY was removed from the cached list.
            pick(0); // SGD, USD, HKD
            type(ad, R.id.edtPricePercent, "2");
            waitFor(() -> text(ad, R.id.tv_rank).equals("Your price ranks No. 1"));
            UserADListActivity list = start(UserADListActivity.class);
            tap(rows(list, 0, 1), R.id.tvItemEdit);
            PreferenceUtil.get().putStrNoSign(KeyUtil.get().getPriceList(), "");
            UserADEditActivity edit = next(list, UserADEditActivity.class);
            waitFor(() -> !PreferenceUtil.get().getStrNoSign(KeyUtil.get().getPriceList()).isEmpty());
            assertEquals("To sell BTC by ad, keep BTC in your wallet: at least  BTC. Fee per trade: ", ruleText(root(edit)));
            Thread.sleep(200); // a crash on a reply's thread comes right after that write
            // An empty list means no thread crashed.
            assertEquals("[]", crashes.toString());
        } finally {
            // Restores the previous handler so later tests are unaffected.
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
    }

    /** Opens the ad tab and waits for the ticker's price preview. */
    private static View adTab(MainActivity main) {
        View ad = showAdTab(main);
        // Waits until the ticker's price preview has filled tvPrice.
        waitFor(() -> text(ad, R.id.tvPrice).length() > 0);
        return ad;
    }

    /** Opens the ad tab without waiting for any reply. */
    private static View showAdTab(MainActivity main) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        // Runs the tab switch now so the fragment tagged "ad" has a view to return.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag("ad").getView();
    }

    /** Taps the ad rule row and returns the text of the dialog it opens. */
    private static String ruleText(View screen) {
        click(screen, R.id.rlADRule);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Taps submit and expects the check's toast naming the field, with no request sent. */
    private static void submitRefused(Object screen, int label) {
        View v = root(screen);
        // The expected toast is built from the same format resource and field label.
        String want = String.format(v.getContext().getString(R.string.str_hint_input_format), v.getContext().getString(label));
        assertTrue(v.findViewById(R.id.tvSubmit).performClick());
        assertEquals(want, toast());
        // Submit must stay clickable after a refusal so the next check can tap it again.
        assertTrue(v.findViewById(R.id.tvSubmit).isClickable());
    }

    /** The list of one tab of my ads (0 ongoing, 1 ended), shown and waited for to hold n rows. */
    private static RecyclerView rows(UserADListActivity list, int tab, int n) {
        ((ViewPager) list.findViewById(R.id.id_page_vp)).setCurrentItem(tab);
        // Fragments are taken by position in the fragment manager, tab 0 first.
        Fragment f = list.getSupportFragmentManager().getFragments().get(tab);
        RecyclerView rv = ((MyselAdsFragment) f).getRootView().findViewById(R.id.recyclerView);
        // For n 0 this waits for a child without tvAdNum, the empty view; otherwise for exactly n
        // adapter items with an ad row bound.
        waitFor(() -> rv.getChildCount() > 0 && (n == 0 ? rv.findViewById(R.id.tvAdNum) == null
                : rv.getAdapter().getItemCount() == n && rv.findViewById(R.id.tvAdNum) != null));
        return rv;
    }

    /** The edit screen of the one ongoing ad, opened from my ads. */
    private UserADEditActivity editOnlyAd() {
        launch();
        UserADListActivity list = start(UserADListActivity.class);
        tap(rows(list, 0, 1), R.id.tvItemEdit);
        return next(list, UserADEditActivity.class);
    }

    private static void tap(RecyclerView rv, int id) {
        // Taps the view in the row at adapter position 0; performClick returns true only if the
        // view has a click listener.
        assertTrue(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(id).performClick());
    }

    private static View root(Object in) {
        // Activities give their decor view, so the same id lookups work on screens and on fragment
        // views.
        return in instanceof Activity ? ((Activity) in).getWindow().getDecorView() : (View) in;
    }

    private JSONObject auth(String mobile) {
        return new JSONObject().fluentPut("openid", server.openid(mobile)).fluentPut("token", server.token(mobile));
    }

    private JSONArray myAds(int status) {
        // Status 1 lists ongoing ads and 0 ended ones, as the tab tests show.
        return server.call("ad/myads", auth(ME).fluentPut("status", status)).getJSONArray("data");
    }

    private void changeStatus(int id, int status) {
        server.call("ad/changestatus", auth(ME).fluentPut("id", id).fluentPut("status", status));
    }

    /** The BTC/CNY market as OTHER sees it; type 1 is the buy tab. */
    private JSONArray market(int type) {
        // The coin goes out as "BTC" in capitals; type picks the market tab.
        return server.call("ad/ads", auth(OTHER).fluentPut("coinname", "BTC").fluentPut("type", type).fluentPut("currency", "CNY")).getJSONArray("data");
    }
}
