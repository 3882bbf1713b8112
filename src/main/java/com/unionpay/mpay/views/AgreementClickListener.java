/*
 * Click handler that CardConfirmView sets on its protocol link. It opens the stored url in the
 * owner's web page under the protocol title.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;

final class AgreementClickListener
  implements View.OnClickListener
{
  final String url;
  final CardConfirmView owner;

  AgreementClickListener(CardConfirmView owner, String url)
  {
    this.owner = owner;
    this.url = url;
  }

  public final void onClick(View v)
  {
    this.owner.showWebPage(Strings.current.protocolTitle, this.url);
  }
}
