package com.unionpay.mpay.global;

import android.content.res.Resources;

/**
 * Sizes in pixels for the plug-in's pages, from dp at the screen's density. Dimensions is the
 * same thing under the name the list views use.
 */
public class Dimens
{
  /**
   * Computed once when the class loads, from the system density. A density change while the
   * process runs is not picked up.
   */
  public static final int padding = dp(10);
  public static final int margin = dp(8);
  public static final int marginTop = dp(16);
  public static final int marginSmall = dp(6);
  public static final int buttonHeight = dp(48);
  public static final int itemHeight = dp(44);
  public static final int panelHeaderHeight = dp(48);
  public static final int imageSize = dp(24);
  public static final int iconSize = dp(20);

  /**
   * Protected so Dimensions can extend it. Neither class is meant to have instances.
   */
  protected Dimens()
  {
  }

  private static int dp(int value)
  {
    // Rounds to the nearest pixel. At density 2.625, dp(10) is 26.25 + 0.5 = 26.75, which gives
    // 26, and dp(6) is 15.75 + 0.5, which gives 16.
    return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5F);
  }
}
