package com.cyrivia.otc;

import android.support.v4.app.FragmentTabHost;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppFlow {

    @Test
    public void launcherEndsOnMainWithTradeTabEvenWithoutServer() {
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
        tabHost.getTabWidget().getChildTabViewAt(1).performClick();
        next(main, LoginActivity.class);
        assertEquals("trade", tabHost.getCurrentTabTag());
    }
}
