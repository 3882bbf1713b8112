package com.unionpay.mpay.utils;

import android.util.Log;

/**
 * Debug logging through android.util.Log under the caller's tag.
 */
public final class LogUtils
{
  private LogUtils()
  {
  }

  public static void debug(String tag, String msg)
  {
    Log.d(tag, msg);
  }
}
