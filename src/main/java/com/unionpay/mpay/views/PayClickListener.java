/*
 * Pay button handler for BankCardView when cards are bound. It returns early while the view is
 * busy. Otherwise it hides the keyboard, validates the form, requires the agreement tick only when
 * a checkbox exists, and then sends the pay request with the validated text.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay_2.upview.ValidationResult;

final class PayClickListener
  implements View.OnClickListener
{
  final BankCardView owner;

  PayClickListener(BankCardView owner)
  {
    this.owner = owner;
  }

  public final void onClick(View v)
  {
    if (this.owner.isBusy()) {
      return;
    }
    this.owner.inputView.dismissKeyboard();
    ValidationResult result = this.owner.inputView.validate();
    if (!result.isValid()) {
      this.owner.showMessage(result.text);
      return;
    }
    if ((this.owner.agreementBox != null) && (!this.owner.agreementBox.isChecked())) {
      this.owner.showMessage(Strings.current.agreementRequired);
      return;
    }
    this.owner.progress.show(Strings.current.loadingText);

    this.owner.interactive = false;
    // State 3 routes the reply to the branch that reads the query number.
    this.owner.state = 3;

    this.owner.progress.show(Strings.current.loadingText);

    this.owner.requester.pay(this.owner.payData.payCommand, "2", "yes", result.text);
  }
}
