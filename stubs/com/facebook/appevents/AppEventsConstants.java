/* Stand-in for the Facebook SDK's AppEventsConstants: the standard event names the project logs, as the real SDK spells them. */
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_ADDED_TO_CART = "fb_mobile_add_to_cart";
}
