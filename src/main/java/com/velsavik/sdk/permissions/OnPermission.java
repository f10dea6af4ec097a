package com.velsavik.sdk.permissions;

import java.util.List;

/**
 * Result of a GTPermissions request.
 */
public interface OnPermission {

    /**
     * @param granted the granted permissions
     * @param all     true when every requested permission is granted
     */
    void hasPermission(List<String> granted, boolean all);

    /**
     * @param denied the denied permissions
     * @param quick  true when at least one of them was denied with "never ask again", so only the
     *               app's settings page can grant it now
     */
    void noPermission(List<String> denied, boolean quick);
}
