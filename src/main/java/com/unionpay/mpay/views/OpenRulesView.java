/*
 * Rules page that shows payData.openRulesText under a heading. Its OK button, like the back key,
 * sets the result status to "success" and calls finishPay. The constructor builds the title
 * layout, the title, the content container and the body itself, in that order. onResponse stores
 * the reply's "open_rules" string in payData and shows page 10 when it is non-empty.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.widgets.TitleView;

import org.json.JSONObject;

public final class OpenRulesView extends BasePayView
{
  private TextView submitButton = null;
  /**
   * Field initializers run before the rest of the constructor body, so the listener exists when
   * buildContent attaches it.
   */
  private View.OnClickListener submitClickListener = new OpenRulesClickListener(this);

  public OpenRulesView(Context context) {
    super(context);
    this.pageId = 11;

    // titleLayout must be assigned before addTitle, which adds the TitleView into it.
    this.titleLayout = createTitleLayout();
    addTitle();
    super.initContent();
    buildContent();
  }

  @Override
  protected final void buildContent()
  {
    int padding = Dimens.padding;

    LinearLayout headerLayout = new LinearLayout(this.context);
    headerLayout.setBackgroundColor(-1114114);
    headerLayout.setOrientation(VERTICAL);
    headerLayout.setPadding(0, padding, 0, padding);
    // The header's id lets the text block be placed BELOW it.
    headerLayout.setId(headerLayout.hashCode());

    TextView headingView = new TextView(this.context);

    headingView.setText(Strings.current.openRulesHeading);

    headingView.setTextSize(24.0F);

    headingView.setTextColor(-15365480);

    headingView.setGravity(Gravity.CENTER_HORIZONTAL);
    headingView.getPaint().setFakeBoldText(true);

    headerLayout.addView(headingView);

    LinearLayout divider = new LinearLayout(this.context);

    divider.setOrientation(HORIZONTAL);
    divider.setBackgroundColor(-6958338);

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);

    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.topMargin = (params.bottomMargin = Dimens.padding);

    headerLayout.addView(divider);
    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    this.contentLayout.addView(headerLayout, params);

    LinearLayout textLayout = new LinearLayout(this.context);
    textLayout.setPadding(padding, padding, padding, padding);
    textLayout.setOrientation(VERTICAL);
    // The text block's id lets the OK button be placed BELOW it.
    textLayout.setId(textLayout.hashCode());

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, headerLayout.getId());
    this.contentLayout.addView(textLayout, params);

    TextView rulesView = new TextView(this.context);
    rulesView.setTextSize(18.0F);
    rulesView.setText(this.payData.openRulesText);
    rulesView.setTextColor(-10066330);
    rulesView.setGravity(Gravity.LEFT);

    textLayout.addView(rulesView, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

    this.submitButton = new TextView(this.context);
    this.submitButton.setText(Strings.current.okLabel);
    this.submitButton.setTextSize(22.0F);
    this.submitButton.setTextColor(Color.WHITE);
    this.submitButton.setGravity(Gravity.CENTER);
    this.submitButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);
    this.submitButton.setOnClickListener(this.submitClickListener);

    this.submitButton.setBackgroundDrawable(this.drawables.getDrawable(2009));

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.buttonHeight);

    params.addRule(RelativeLayout.BELOW, textLayout.getId());
    // With both BELOW and ALIGN_PARENT_BOTTOM, the button sits under the text block and against
    // the bottom edge.
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

    params.bottomMargin = (params.topMargin = Dimens.marginSmall);
    params.leftMargin = (params.rightMargin = Dimens.padding);

    this.contentLayout.addView(this.submitButton, params);
  }

  @Override
  protected final void addTitle() {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    TitleView titleView = new TitleView(getContext(), Strings.current.openRulesTitle);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(titleView, params);
  }

  @Override
  public final void handleBack() {
    // Back does not return to an earlier page; it ends the flow with success, just as OK does.
    markSuccess();
  }

  @Override
  public final void onResponse(JSONObject reply) {
    dismissProgress();
    this.payData.openRules = JsonUtils.getJsonString(reply, "open_rules");

    // A null or empty "open_rules" value counts as a failure and shows error 2.
    if ((this.payData.openRules != null) && (this.payData.openRules.length() > 0))
      showPage(10);
    else
      showError(2);
  }

  final void markSuccess()
  {
    // The status is written into payData.result before finishPay is called.
    this.payData.result.status = "success";
    finishPay();
  }
}
