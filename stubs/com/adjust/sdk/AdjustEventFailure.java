/* Stand-in for the Adjust SDK's AdjustEventFailure: the report of an event that could not be tracked. */
package com.adjust.sdk;

public class AdjustEventFailure {

    public final String eventToken;
    public final String adid;
    public final String message;

    AdjustEventFailure(String eventToken, String adid, String message) {
        this.eventToken = eventToken;
        this.adid = adid;
        this.message = message;
    }

    @Override
    public String toString() {
        return "Event Failure msg:" + message + " eventToken:" + eventToken + " adid:" + adid;
    }
}
