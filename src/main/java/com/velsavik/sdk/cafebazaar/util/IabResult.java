package com.velsavik.sdk.cafebazaar.util;

/**
 * The billing result IabException carries: the same as the Play helper's.
 */
public class IabResult extends com.velsavik.sdk.pay.util.IabResult {
    /**
     * Adds nothing: the response code and message are the parent's.
     */
    public IabResult(int response, String message) {
        super(response, message);
    }
}
