package com.velsavik.sdk.view;

/**
 * Implemented by the activity hosting {@link RechargeSys}: the recharge page's end.
 */
interface IRechargeAction {

    /**
     * Reports the recharge result and closes the recharge screen.
     */
    void finish(boolean success);
}
