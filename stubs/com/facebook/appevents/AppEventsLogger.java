/* Stand-in for the Facebook SDK's AppEventsLogger: keeps and prints each logged event; EVENTS holds them. */
package com.facebook.appevents;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {

    /** One line per call: the event name, or "purchase <amount> <currency code>". */
    public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

    private AppEventsLogger() {
    }

    /**
     * Ignores the context, which the SDK needs.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        log(eventName);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        log("purchase " + purchaseAmount.doubleValue() + " " + currency.getCurrencyCode());
    }

    private static void log(String line) {
        EVENTS.add(line);
        System.out.println("FACEBOOK logEvent " + line);
    }
}
