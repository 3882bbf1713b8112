package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;

/**
 * Opens the confirm protocol link in a web page under the protocol title.
 */
final class AgreementClickListener
  implements View.OnClickListener
{
  final String text;
  final CardConfirmView owner;

  AgreementClickListener(CardConfirmView paramCardConfirmView, String paramString)
  {
    this.owner = paramCardConfirmView;
    this.text = paramString;
  }

  public final void onClick(View paramView)
  {
    this.owner.showWebPage(Strings.current.protocolTitle, this.text);
  }
}
