/*
 * Submit handler for CardConfirmView. When the form is valid, it blocks interaction, shows
 * progress and sends the validated text to requester.openService. Otherwise it shows the
 * validation text as a message.
 */
package com.unionpay.mpay.views;

import android.view.View;

import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay_2.upview.ValidationResult;

final class SubmitClickListener
  implements View.OnClickListener
{
  final CardConfirmView owner;

  SubmitClickListener(CardConfirmView owner)
  {
    this.owner = owner;
  }

  public final void onClick(View v)
  {
    ValidationResult result = this.owner.inputView.validate();
    if (result.isValid()) {
      this.owner.interactive = false;
      this.owner.progress.show(Strings.current.loadingText);
      this.owner.requester.openService(result.text);
      return;
    }
    this.owner.showMessage(result.text);
  }
}
