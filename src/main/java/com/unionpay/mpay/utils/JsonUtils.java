package com.unionpay.mpay.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of the back end's replies: a missing key gives null.
 */
public final class JsonUtils
{
  private JsonUtils()
  {
  }

  /** A string value, or null when the key is missing or holds no string. */
  public static String getString(JSONObject json, String key)
  {
    Object value = (json == null) ? null : json.opt(key);
    // A number or boolean under the key also gives null, not its text.
    return (value instanceof String) ? (String) value : null;
  }

  /** Any value as text (an object or array as its JSON), or null when missing. */
  public static String getJsonString(JSONObject json, String key)
  {
    Object value = (json == null) ? null : json.opt(key);
    // JSON null gives null here, not the text "null".
    return (value == null || value == JSONObject.NULL) ? null : value.toString();
  }

  /**
   * Gives null for a null array or an index out of range.
   */
  public static Object getItem(JSONArray array, int index)
  {
    return (array == null) ? null : array.opt(index);
  }
}
