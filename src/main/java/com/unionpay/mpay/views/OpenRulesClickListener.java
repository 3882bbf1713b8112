/*
 * Click handler for the rules page OK button; calls markSuccess to finish with success.
 */
package com.unionpay.mpay.views;

import android.view.View;

final class OpenRulesClickListener
  implements View.OnClickListener
{
  final OpenRulesView owner;

  OpenRulesClickListener(OpenRulesView owner)
  {
    this.owner = owner;
  }

  public final void onClick(View v)
  {
    this.owner.markSuccess();
  }
}
