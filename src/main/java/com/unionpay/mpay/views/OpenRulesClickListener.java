package com.unionpay.mpay.views;

import android.view.View;

/**
 * OK button action: it finishes the flow as a success.
 */
final class OpenRulesClickListener
  implements View.OnClickListener
{
  final OpenRulesView owner;

  OpenRulesClickListener(OpenRulesView paramOpenRulesView)
  {
    this.owner = paramOpenRulesView;
  }

  public final void onClick(View paramView)
  {
    this.owner.markSuccess();
  }
}
