/*
 * Form page whose validated input is sent through requester.openService, after which it moves to
 * BankCardView, the page with id 13. buildContent places the form built from payData.confirmInputs
 * at the top, an optional protocol link under it and the submit button last. The button starts
 * disabled and then follows the form's setPayEnabled reports. onResponse parses the reply into
 * payData with parseOpenResponse and shows its error code when that is nonzero.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.widgets.TitleView;
import com.unionpay.mpay_2.upview.InputFormView;
import com.unionpay.mpay_2.upview.InputStateListener;
import com.unionpay.mpay_2.upview.ValidationResult;
import com.unionpay.mpay_2.uputils.ResponseParser;
import com.unionpay.mpay_2.upwidget.LinkTextView;

import org.json.JSONObject;

public final class CardConfirmView extends BasePayView
  implements InputStateListener
{
  private TextView submitButton = null;
  private View.OnClickListener submitClickListener = null;
  /**
   * Set in buildContent; SubmitClickListener validates through it.
   */
  InputFormView inputView = null;

  CardConfirmView(Context context)
  {
    super(context);
    this.pageId = 12;
    this.submitClickListener = new SubmitClickListener(this);
    setBackgroundColor(-66566);
    initLayout(1);
  }

  @Override
  protected final void addTitle()
  {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    TitleView titleView = new TitleView(this.context, Strings.current.confirmTitle);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(titleView, params);
  }

  @Override
  protected final void buildContent() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    // This view is the form's InputStateListener, so setPayEnabled below receives the form's
    // completeness reports.
    this.inputView = new InputFormView(this.context, this.payData.confirmInputs, this);

    this.inputView.setOrientation(VERTICAL);
    this.inputView.setId(this.inputView.hashCode());

    this.contentLayout.addView(this.inputView, params);

    Drawable linkIcon = this.drawables.getDrawable(1017);
    LinkTextView linkView = LinkTextView.create(this.context, this.payData.confirmProtocolLink, linkIcon);

    if (linkView != null) {
      // The link needs an id so that the submit button can be placed BELOW it.
      linkView.setId(linkView.hashCode());
      linkView.setLinkListener(new AgreementClickListener(this, linkView.getUrl()));
      RelativeLayout.LayoutParams linkParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

      linkParams.addRule(RelativeLayout.BELOW, this.inputView.getId());
      linkParams.topMargin = (linkParams.bottomMargin = Dimens.padding);
      linkParams.leftMargin = Dimens.padding;

      this.contentLayout.addView(linkView, linkParams);
    }

    this.submitButton = new TextView(this.context);

    this.submitButton.setText(Strings.current.confirmLabel);

    this.submitButton.setTextSize(22.0F);

    this.submitButton.setTextColor(Color.WHITE);

    this.submitButton.setGravity(Gravity.CENTER);

    // Stays disabled until the form calls setPayEnabled(false).
    this.submitButton.setEnabled(false);

    this.submitButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);

    this.submitButton.setBackgroundDrawable(this.drawables.getDrawable(2009));

    this.submitButton.setOnClickListener(this.submitClickListener);

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.buttonHeight);

    // place the button below the link when there is one, else below the form
    int belowId = this.inputView.getId();
    if (linkView != null) {
      belowId = linkView.getId();
    }

    params.addRule(RelativeLayout.BELOW, belowId);
    params.topMargin = Dimens.marginTop;
    this.contentLayout.addView(this.submitButton, params);
  }

  @Override
  public final void onResponse(JSONObject reply) {
    // Progress is dismissed before parsing, so it closes on error replies as well.
    this.progress.dismiss();

    int result = ResponseParser.parseOpenResponse(this.payData, reply);

    if (result != 0) {
      showError(result);
      return;
    }

    if (this.inputView != null) {
      // The form is notified of the successful submit before the page switch.
      this.inputView.onSubmitted();
    }

    showPage(13);
  }

  public final void onVerifyResult(ValidationResult result)
  {
  }

  public final void setPayEnabled(boolean incomplete)
  {
    // As in BankCardView, true means incomplete and disables the button. The null check covers
    // reports made before the button exists.
    if (this.submitButton != null)
      this.submitButton.setEnabled(!incomplete);
  }
}
