package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;

/**
 * Opens the protocol link URL in a web page under the protocol title.
 */
final class ProtocolLinkClickListener
  implements View.OnClickListener
{
  final String text;
  final BankCardView owner;

  ProtocolLinkClickListener(BankCardView paramBankCardView, String paramString)
  {
    this.owner = paramBankCardView;
    this.text = paramString;
  }

  public final void onClick(View paramView)
  {
    this.owner.showWebPage(Strings.current.protocolTitle, this.text);
  }
}
