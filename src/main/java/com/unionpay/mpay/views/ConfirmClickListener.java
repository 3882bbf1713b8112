/*
 * Click handler for BankCardView's no-card button, which returns to the previous page.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class ConfirmClickListener
  implements View.OnClickListener
{
  final BankCardView owner;

  ConfirmClickListener(BankCardView owner)
  {
    this.owner = owner;
  }

  public final void onClick(View v)
  {
    this.owner.returnToPrevious();
  }
}
