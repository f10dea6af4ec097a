package com.velsavik.sdk.notification.google;

import android.content.Context;

import java.util.Map;

/**
 * Implemented by a class whose name is stored via PushSPUtil and created by reflection, so it
 * needs a public no-argument constructor. Content and data may be null.
 */
public interface MessageDispatcher {
  /**
   * Called when a push message is received.
   * Returning true consumes the message.
   *
   * @param context Context
   * @param content String
   * @param data    Map<String, String>
   */
  boolean onMessage(Context context, String content, Map<String, String> data);

  /**
   * Called when a notification is clicked.
   * Returning true consumes the click.
   *
   * @param activity Activity
   * @param content  String
   * @param data     Map<String, String>
   */
  boolean onClickNotification(Context activity, String content, Map<String, String> data);

  /**
   * Called for messages whose data marks them as not to be shown
   *
   * @param context Context
   * @param content String
   * @param data    Map<String, String>
   */
  void onNotShowMessage(Context context, String content, Map<String, String> data);


}
