package com.unionpay.mpay.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.widgets.TitleView;

import org.json.JSONObject;

/**
 * Shows the service rules text. Both the OK button and the back key finish the payment as
 * "success".
 */
public final class OpenRulesView extends BasePayView
{
  private TextView submitButton = null;
  private View.OnClickListener submitClickListener = new OpenRulesClickListener(this);

  public OpenRulesView(Context paramContext) {
    super(paramContext);
    this.pageId = 11;

    // Builds the title, the content and then buildContent itself, in that order, instead of
    // calling initLayout. This way buildContent finds contentLayout already created.
    this.titleLayout = createTitleLayout();
    addTitle();
    super.initContent();
    buildContent();
  }

  @Override
  protected final void buildContent()
  {
    int i = Dimens.padding;

    LinearLayout localLinearLayout1 = new LinearLayout(this.context);
    localLinearLayout1.setBackgroundColor(-1114114);
    localLinearLayout1.setOrientation(1);
    localLinearLayout1.setPadding(0, i, 0, i);
    localLinearLayout1.setId(localLinearLayout1.hashCode());

    TextView localTextView = new TextView(this.context);

    localTextView.setText(Strings.current.openRulesHeading);

    localTextView.setTextSize(24.0F);

    localTextView.setTextColor(-15365480);

    localTextView.setGravity(1);
    localTextView.getPaint().setFakeBoldText(true);

    localLinearLayout1.addView(localTextView);

    LinearLayout localLinearLayout2 = new LinearLayout(this.context);

    localLinearLayout2.setOrientation(0);
    localLinearLayout2.setBackgroundColor(-6958338);

    // These params, a 2 px divider with margins, are replaced before use. The divider is added
    // with the default LinearLayout params.
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, 2);

    localLayoutParams.addRule(14, -1);
    localLayoutParams.topMargin = (localLayoutParams.bottomMargin = Dimens.padding);

    localLinearLayout1.addView(localLinearLayout2);
    localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams.addRule(10, -1);
    this.contentLayout.addView(localLinearLayout1, localLayoutParams);

    LinearLayout localLinearLayout3 = new LinearLayout(this.context);
    localLinearLayout3.setPadding(i, i, i, i);
    localLinearLayout3.setOrientation(1);
    localLinearLayout3.setId(localLinearLayout3.hashCode());

    localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
    localLayoutParams.addRule(3, localLinearLayout1.getId());
    this.contentLayout.addView(localLinearLayout3, localLayoutParams);

    TextView localTextView1 = new TextView(this.context);
    localTextView1.setTextSize(18.0F);
    localTextView1.setText(this.payData.openRulesText);
    localTextView1.setTextColor(-10066330);
    localTextView1.setGravity(3);

    localLinearLayout3.addView(localTextView1, new RelativeLayout.LayoutParams(-1, -2));

    this.submitButton = new TextView(this.context);
    this.submitButton.setText(Strings.current.okLabel);
    this.submitButton.setTextSize(22.0F);
    this.submitButton.setTextColor(-1);
    this.submitButton.setGravity(17);
    this.submitButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
    this.submitButton.setOnClickListener(this.submitClickListener);

    this.submitButton.setBackgroundDrawable(this.drawables.getDrawable(2009));

    localLayoutParams = new RelativeLayout.LayoutParams(-1, Dimens.buttonHeight);

    localLayoutParams.addRule(3, localLinearLayout3.getId());
    // Anchored below the text and also pinned to the parent bottom. Both rules apply.
    localLayoutParams.addRule(12, -1);

    localLayoutParams.bottomMargin = (localLayoutParams.topMargin = Dimens.marginSmall);
    localLayoutParams.leftMargin = (localLayoutParams.rightMargin = Dimens.padding);

    this.contentLayout.addView(this.submitButton, localLayoutParams);
  }

  @Override
  protected final void addTitle() {
    RelativeLayout.LayoutParams localLayoutParams = new RelativeLayout.LayoutParams(-1, -2);

    TitleView titleView = new TitleView(getContext(), Strings.current.openRulesTitle);
    localLayoutParams.addRule(13, -1);
    this.titleLayout.addView(titleView, localLayoutParams);
  }

  /**
   * Back is treated the same as pressing OK: the flow finishes as a success.
   */
  @Override
  public final void handleBack() {
    markSuccess();
  }

  @Override
  public final void onResponse(JSONObject paramJSONObject) {
    dismissProgress();
    // A null or empty "open_rules" value counts as failure, error 2. Otherwise page 10 is shown.
    this.payData.openRules = JsonUtils.getJsonString(paramJSONObject, "open_rules");

    if ((this.payData.openRules != null) && (this.payData.openRules.length() > 0))
      showPage(10);
    else
      showError(2);
  }

  final void markSuccess()
  {
    // The status must be set before finishPay so the caller receives "success".
    this.payData.result.status = "success";
    finishPay();
  }
}
