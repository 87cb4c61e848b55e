/*
 * Builds JSON payloads describing prefetch requests and image prefetches, keyed by the request or
 * image URL, the page URL and the priority, with a status added by the End variants. reportSDKInit
 * sends an empty payload as the jw_sdk_init event through BundleReporter, and convertNullString
 * supplies a placeholder for a missing URL.
 */
package com.bytedance.ttgame.module.rn.utils;

import android.text.TextUtils;

import app.zalrolio.internal.BundleReporter;

import org.json.JSONObject;

public class RNMonitorUtil {

  public static void reportPrefetchData(String requestUrl, String url, int priority) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("request_url", requestUrl);
      // A null or empty URL is recorded as "be_null" rather than being omitted from the object.
      jsonObject.put("url", convertNullString(url));
      // The priority is stored as a string, so 3 becomes "3".
      jsonObject.put("priority", "" + priority);
    } catch (Exception e) {
    }
  }

  public static void reportPrefetchDataEnd(String requestUrl, String url, int priority, int status) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("request_url", requestUrl);
      jsonObject.put("url", convertNullString(url));
      jsonObject.put("priority", "" + priority);
      // Status is stringified the same way as priority.
      jsonObject.put("status", "" + status);
    } catch (Exception e) {
    }
  }

  public static void reportPrefetchImage(String imageUrl, String url, int priority) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("image_url", imageUrl);
      jsonObject.put("url", convertNullString(url));
      jsonObject.put("priority", "" + priority);
    } catch (Exception e) {
    }
  }

  public static void reportPrefetchImageEnd(String imageUrl, String url, int priority, int status) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("image_url", imageUrl);
      jsonObject.put("url", convertNullString(url));
      jsonObject.put("priority", "" + priority);
      jsonObject.put("status", "" + status);
    } catch (Exception e) {
    }
  }

  public static void reportSDKInit() {
    JSONObject jsonObject = new JSONObject();
    BundleReporter.sendEvent("jw_sdk_init", jsonObject);
  }

  /**
   * Maps both null and "" to the same marker, so the two cases can't be told apart downstream.
   */
  public static String convertNullString(String data) {
    return TextUtils.isEmpty(data) ? "be_null" : data;
  }
}
