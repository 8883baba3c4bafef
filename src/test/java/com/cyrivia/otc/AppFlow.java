/*
 * Gives the job tests one Robolectric base. Before each test it starts an OtcServer, points the
 * app at its port through the otc.server property and clears static state the app keeps between
 * tests. After each test it shuts the server down. The static helpers drive screens: start builds
 * an activity, and next waits for the one it launches. waitFor turns the main looper and real time
 * together so replies from the server threads can arrive. type, click and text reach views by id.
 */
package com.cyrivia.otc;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrivia.otc.fragment.TradeListFragment;
import com.cyrivia.otc.fragment.TradeTopFragment;
import com.cyrivia.otc.rxbus.RxBus;
import com.cyrivia.otc.util.KeyUtil;
import com.cyrivia.otc.util.NetRequestUtil;
import com.cyrivia.otc.util.PreferenceUtil;
import com.cyrivia.otc.util.UrlUtil;
import com.ok.coin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import otcserver.OtcServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the job tests: a fresh server on 127.0.0.1, the app pointed at it, fresh singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppFlow {
    protected OtcServer server;

    @Before
    public void startServer() {
        server = new OtcServer();
        // The value returned by start(0) is used as the port the app connects to.
        System.setProperty("otc.server", "127.0.0.1:" + server.start(0));
        // Both singletons are dropped so no instance from an earlier test, with its own state, is
        // reused.
        PreferenceUtil.instance = null;
        ReflectionHelpers.setStaticField(NetRequestUtil.class, "instance", null);
        // Static singletons: an earlier test's screens would still get its broadcasts.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ((List<?>) ReflectionHelpers.getField(RxBus.get(), "subscribers")).clear();
        // The trade tab's filter is static too.
        ReflectionHelpers.setStaticField(TradeListFragment.class, "filterMap", new HashMap<>());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(TradeTopFragment.class, "filterMap")).clear();
    }

    @After
    public void stopServer() {
        server.shutdown();
    }

    /** A user the server knows, stored in the app as logged in, as LoginActivity stores it. */
    protected void signIn(String mobile, String password) {
        server.addUser(mobile, password);
        // initMd5 runs before the puts, with the same mobile. The mobile is then stored both as a
        // plain value and through putString.
        PreferenceUtil.get().initMd5(mobile);
        PreferenceUtil.get().putStrNoSign(KeyUtil.get().getMobile(), mobile);
        PreferenceUtil.get().putString(KeyUtil.get().getMobile(), mobile);
        PreferenceUtil.get().putString(KeyUtil.get().getOpenId(), server.openid(mobile));
        // No launcher runs here; tests call launch afterwards when they need the start-up loads.
        PreferenceUtil.get().putString(KeyUtil.get().getToken(), server.token(mobile));
    }

    /** Runs the app's start-up (config, ticker, user detail) and returns the main screen. */
    protected static MainActivity launch() {
        return next(start(LauncherActivity.class), MainActivity.class);
    }

    /** Runs the main looper, with its clock, until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is checked before each round, so a condition already true returns at once.
        // Up to 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 200);
            // Idling moves the looper's clock so posted and delayed tasks run. The real sleep lets
            // OkHttp's threads get the server's reply in the meantime.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        // setup drives the activity through create, start, resume and visible, so its views exist
        // on return.
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Waits for the activity to start another, and starts that one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        // A one-slot array lets the lambda store the intent it found, since a captured local
        // cannot be reassigned.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // The assert message is the class actually started, shown when the run fails.
        assertTrue(next[0].getComponent().getClassName(), next[0].getComponent().getClassName().equals(expected.getName()));
        // The new activity is built with the captured intent, so its extras reach it.
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The popup window shown last, e.g. a PushBottomWindow. */
    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags the open chooser's wheel n items on, as a slow finger would, and confirms. */
    protected static void pick(int n) {
        PopupWindow popup = popup();
        View wheel = popup.getContentView().findViewById(R.id.wheelView);
        // One item is taken as 2.2 times 18sp in pixels. At density and font scale 1 this is 39.6
        // px, so n = 3 moves the finger from y 400 to about 281.
        float step = 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, wheel.getResources().getDisplayMetrics());
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        // Five seconds between events keeps the drag speed low. Moving up, to a smaller y,
        // advances the wheel.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 5000, MotionEvent.ACTION_MOVE, 10, 400 - n * step, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 10000, MotionEvent.ACTION_UP, 10, 400 - n * step, 0));
        // tvOk must have a click listener, since performClick returns true only then.
        assertTrue(popup.getContentView().findViewById(R.id.tvOk).performClick());
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(Fragment fragment, int id) {
        return text(fragment.getView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /**
     * Setting the text directly skips key events but still runs the field's TextWatchers.
     */
    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        // Asserts that a listener ran; a view with none returns false and fails the test.
        assertTrue(root.findViewById(id).performClick());
    }
}
