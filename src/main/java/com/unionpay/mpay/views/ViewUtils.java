package com.unionpay.mpay.views;

import org.json.JSONObject;

import java.util.List;

public final class ViewUtils
{
  private ViewUtils()
  {
  }

  public static boolean isNotEmpty(List list)
  {
    return (list != null) && (list.size() > 0);
  }

  /** The "title" of a list item, empty when the index is out of range. */
  public static String getItemTitle(List list, int index)
  {
    if (!isNotEmpty(list) || index < 0 || index >= list.size()) {
      return "";
    }
    Object item = list.get(index);
    // An item that is not a JSONObject shows as its string form. A JSONObject without a title
    // gives an empty string.
    return (item instanceof JSONObject) ? ((JSONObject) item).optString("title") : String.valueOf(item);
  }
}
