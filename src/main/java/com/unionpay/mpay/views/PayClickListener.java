package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay_2.upview.ValidationResult;

/**
 * Pay button action. It does nothing while the page is busy. It checks the form and then the
 * agreement box before sending the pay command.
 */
final class PayClickListener
  implements View.OnClickListener
{
  final BankCardView owner;

  PayClickListener(BankCardView paramBankCardView)
  {
    this.owner = paramBankCardView;
  }

  public final void onClick(View paramView)
  {
    if (this.owner.isBusy()) {
      return;
    }
    this.owner.inputView.dismissKeyboard();
    ValidationResult result = this.owner.inputView.validate();
    if (!result.isValid()) {
      String str1 = result.text;
      this.owner.showMessage(str1);
      return;
    }
    if ((this.owner.agreementBox != null) && (!this.owner.agreementBox.isChecked())) {
      String str2 = Strings.current.agreementRequired;
      this.owner.showMessage(str2);
      return;
    }
    String str3 = Strings.current.loadingText;
    this.owner.progress.show(str3);

    this.owner.interactive = false;
    // State 3 must be set before the request, so that the reply is read as carrying the query
    // number.
    this.owner.state = 3;

    String str4 = Strings.current.loadingText;
    this.owner.progress.show(str4);

    String str5 = "2";
    String str6 = "yes";
    String str7 = result.text;
    this.owner.requester.pay(this.owner.payData.payCommand, str5, str6, str7);
  }
}
