package com.unionpay.mpay.global;

/**
 * The list views' name for Dimens.
 */
public final class Dimensions extends Dimens
{
  /**
   * No instances; the sizes are read through the class.
   */
  private Dimensions()
  {
  }
}
