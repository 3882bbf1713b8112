/*
 * Opens the stored url in BankCardView's web page under the protocol title; BankCardView attaches
 * it to the link inside the agreement checkbox.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;

final class ProtocolClickListener
  implements View.OnClickListener
{
  final String url;
  final BankCardView owner;

  ProtocolClickListener(BankCardView owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }

  public final void onClick(View v)
  {
    this.owner.showWebPage(Strings.current.protocolTitle, this.url);
  }
}
