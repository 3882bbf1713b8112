package com.unionpay.mpay.views;

import android.view.View;

/**
 * Button action when no card is bound: it returns to the previous page.
 */
final class ConfirmClickListener
  implements View.OnClickListener
{
  final BankCardView owner;

  ConfirmClickListener(BankCardView paramBankCardView)
  {
    this.owner = paramBankCardView;
  }

  public final void onClick(View paramView)
  {
    this.owner.returnToPrevious();
  }
}
