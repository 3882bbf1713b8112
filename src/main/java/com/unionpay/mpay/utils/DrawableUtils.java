package com.unionpay.mpay.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Plain shape backgrounds for the list rows and panels.
 */
public final class DrawableUtils
{
  private static final int NORMAL = -787971;
  private static final int PRESSED = -12607521;
  private static final float RADIUS = 8.0F;

  private DrawableUtils()
  {
  }

  /** Normal look, with the second drawable while pressed. */
  public static Drawable selectorDrawable(Drawable normal, Drawable pressed)
  {
    StateListDrawable drawable = new StateListDrawable();
    // Pressed must be added before the empty set. The empty set matches every state and would
    // always win.
    drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
    drawable.addState(new int[0], normal);
    return drawable;
  }

  /** A fully rounded row: the light normal colour when true, the pressed colour when false. */
  public static Drawable roundDrawable(boolean normal)
  {
    // 15 sets all four corner bits.
    return cornerDrawable(normal ? NORMAL : PRESSED, 15);
  }

  /**
   * Rounds the corners whose bits are set: 1 top left, 2 top right, 4 bottom right, 8 bottom
   * left.
   */
  public static Drawable cornerDrawable(int color, int corners)
  {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setColor(color);
    float[] radii = new float[8];
    for (int i = 0; i < 4; i++) {
      if ((corners & (1 << i)) != 0) {
        // GradientDrawable takes an x and a y radius for each corner, in the order top left, top
        // right, bottom right, bottom left. So bit i fills slots 2i and 2i+1; for example, corners
        // 3 rounds only the top two.
        radii[2 * i] = radii[2 * i + 1] = RADIUS;
      }
    }
    drawable.setCornerRadii(radii);
    drawable.setStroke(1, -3355444);
    return drawable;
  }
}
