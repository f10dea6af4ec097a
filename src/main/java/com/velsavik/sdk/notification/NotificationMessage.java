package com.velsavik.sdk.notification;

import java.util.Map;

/**
 * One received push message, kept until the user opens or clears the notification.
 */
public class NotificationMessage {
    /**
     * Written only: no getter reads the title.
     */
    private String title;
    private String content;
    /**
     * Null until setData. The map is stored as passed, so later changes to it show here.
     */
    private Map<String, String> data;
    /**
     * Null when no URL was set.
     */
    private String clickOpenUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** the message's data payload */
    public Map<String, String> getData() {
        return data;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /** the URL to open when the notification is clicked */
    public String getClickOpenUrl() {
        return clickOpenUrl;
    }

    public void setClickOpenUrl(String clickOpenUrl) {
        this.clickOpenUrl = clickOpenUrl;
    }
}
