/*
 * Tests the main screen that the launcher hands over to. They cover its five tabs with trade shown
 * first, the login redirect from the order tab, start-up that keeps the login through empty or
 * undecryptable replies, requests sent with a non-ASCII device model, and network receivers that
 * follow fragment pause and resume. All tests use the base class's server. The answer helper swaps
 * the wrapped MockWebServer's dispatcher so that one endpoint returns a fixed reply while every
 * other path goes to the dispatcher that was there first, which is kept in the real field.
 */
package com.cyrivia.otc;

import android.support.v4.app.FragmentTabHost;

import com.cyrivia.otc.fragment.BaseLazyFragment;
import com.cyrivia.otc.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import otcserver.Wire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppFlow {

    @Test
    public void launcherEndsOnMainWithTradeTabEvenWithoutServer() {
        // Shutting the server first makes every start-up request fail, so the test shows the
        // launcher still reaches MainActivity on its own.
        server.shutdown();
        MainActivity main = next(start(LauncherActivity.class), MainActivity.class);
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabHost.getTabWidget().getTabCount());
        assertEquals("trade", tabHost.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("trade").isAdded());
    }

    @Test
    public void orderTabWhileLoggedOutOpensLogin() {
        MainActivity main = start(MainActivity.class);
        FragmentTabHost tabHost = main.findViewById(android.R.id.tabhost);
        // Tapping the second tab while nobody is signed in must start LoginActivity and leave
        // trade as the current tab.
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        next(main, LoginActivity.class);
        assertEquals("trade", tabHost.getCurrentTabTag());
    }

    @Test
    public void launcherEndsOnMainWhenAStepAnswersEmptyOrMalformed() throws Exception {
        signIn("+15550001111", "secret1");
        String page = "<html>Bad gateway</html>";
        // Each pair is an endpoint path prefix and the body it will answer with. Each pass
        // relaunches and expects the stored login to survive that one bad reply, while every other
        // endpoint answers normally.
        for (String[] answer : new String[][]{{"appconfig", ""}, {"getticker", ""}, {"users/detail", ""}, {"getticker", page}, {"users/detail", page}}) {
            // An empty reply has no content type, so it reaches the app as it is; the error page goes
            // through the decryption first.
            MockResponse reply = new MockResponse().setBody(answer[1]);
            answer(answer[0], answer[1].isEmpty() ? reply : reply.setHeader("Content-Type", "text/html"));
            launch();
            assertTrue(answer[0], PreferenceUtil.get().getIsLogin());
        }
        // A user registered by e-mail has no mobile in the detail.
        answer("users/detail", new MockResponse().setBody(Wire.encrypt("{\"code\":1,\"data\":{\"nickname\":\"ann\"}}")).setHeader("Content-Type", "text/plain"));
        launch();
        assertTrue(PreferenceUtil.get().getIsLogin());
        assertFalse(App.getApp().isNeedLoadUserDetail());
    }

    @Test
    public void requestsGoOutWithANonAsciiDeviceModel() {
        // The check is that the coin list still reaches the preferences while this model is set.
        ShadowBuild.setModel("Téléphone 手机");
        launch();
        assertTrue(PreferenceUtil.get().getStrNoSign("coinList").contains("btc"));
    }

    @Test
    public void pausedFragmentsStopListeningForTheNetworkTillTheyResume() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        long receivers = networkReceivers();
        // A fragment that is set up and resumed must have registered at least one receiver.
        assertTrue(receivers > 0);
        screen.pause();
        assertEquals(0, networkReceivers());
        // A second pause and resume must bring the count back to its first value, not to twice it.
        screen.resume().pause().resume();
        assertEquals(receivers, networkReceivers());
    }

    /**
     * Counts only BaseLazyFragment.NetWorkStateReceiver registrations on the application, so other
     * receivers don't change the numbers.
     */
    private static long networkReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof BaseLazyFragment.NetWorkStateReceiver).count();
    }

    /** The server answers this endpoint with this response from now on, and the others as before. */
    private void answer(String endpoint, MockResponse response) {
        MockWebServer web = ReflectionHelpers.getField(server, "web");
        // The original dispatcher is captured once, on the first call, so each later wrapper falls
        // back to it rather than to the previous wrapper. An endpoint overridden earlier in the
        // same test therefore gets its normal answer again.
        if (real == null) real = ReflectionHelpers.getField(web, "dispatcher");
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                // This is a prefix match on the path, so anything after the endpoint name, such as
                // a query string, still matches.
                return r.getPath().startsWith("/api/v1/" + endpoint) ? response : real.dispatch(r);
            }
        });
    }

    /**
     * Stays null until the first answer call. JUnit makes a new instance for each test, so it
     * never carries over between tests.
     */
    private Dispatcher real;
}
