package com.unionpay.mpay.resource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.unionpay.mpay.global.Dimens;

/**
 * The plug-in's images by their numeric ids. The art is not part of the source, so each id is a
 * plain shape placeholder.
 */
public final class ResourceManager
{
  private static ResourceManager instance = null;

  private ResourceManager()
  {
  }

  /**
   * The context is not kept. Every call returns the one shared instance, made on the first call.
   */
  public static synchronized ResourceManager getInstance(Context context)
  {
    if (instance == null) {
      instance = new ResourceManager();
    }
    return instance;
  }

  /**
   * Unknown ids give null. Each call builds a new drawable, so resizing one or changing its state
   * never affects another caller's.
   */
  public Drawable getDrawable(int id)
  {
    int size = Dimens.iconSize;
    switch (id) {
    case 1011: // card icon before a row's arrow
      return shape(GradientDrawable.RECTANGLE, -12607521, size, size * 2 / 3);
    case 1016: // list row icon
      return shape(GradientDrawable.OVAL, -6710887, size, size);
    case 1017: // link icon
      return shape(GradientDrawable.OVAL, -15365480, size / 2, size / 2);
    case 1031: // open-list arrow
      return shape(GradientDrawable.RECTANGLE, -10066330, size / 2, size / 2);
    case 2009: // button: red, darker while pressed, grey when disabled
      StateListDrawable button = new StateListDrawable();
      // A StateListDrawable uses the first state that matches. Disabled comes first so that a
      // disabled button never shows the pressed colour. The empty set comes last because it
      // matches everything.
      button.addState(new int[] { -android.R.attr.state_enabled }, shape(GradientDrawable.RECTANGLE, -5592406, 0, 0));
      button.addState(new int[] { android.R.attr.state_pressed }, shape(GradientDrawable.RECTANGLE, -6160384, 0, 0));
      button.addState(new int[0], shape(GradientDrawable.RECTANGLE, -2415839, 0, 0));
      return button;
    default:
      return null;
    }
  }

  public Drawable getScaledDrawable(int id, int width, int height)
  {
    Drawable drawable = getDrawable(id);
    // Only plain shapes are resized; the button's state list is returned as built.
    if (drawable instanceof GradientDrawable) {
      ((GradientDrawable) drawable).setSize(width, height);
    }
    return drawable;
  }

  /**
   * A width of 0 or less leaves the size unset, so the shape takes the bounds of the view it
   * backs.
   */
  private static GradientDrawable shape(int shape, int color, int width, int height)
  {
    GradientDrawable drawable = new GradientDrawable();
    drawable.setShape(shape);
    drawable.setColor(color);
    drawable.setCornerRadius(shape == GradientDrawable.RECTANGLE ? 6.0F : 0.0F);
    if (width > 0) {
      drawable.setSize(width, height);
    }
    return drawable;
  }
}
