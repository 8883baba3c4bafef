// Stand-in for the Zendesk SDK's com.zendesk.logger.Logger (an outside support service, not rebuilt).
package com.zendesk.logger;

/** Only holds the switch the app flips; the stand-in screens log nothing. */
public class Logger {
    private static boolean loggable;

    public static void setLoggable(boolean loggable) {
        Logger.loggable = loggable;
    }
}
