/*
 * Payment page for bound bank cards, pageId 13. buildContent stacks, top to bottom, the order
 * rows, then a card selector with its input form, then the agreement and protocol links, then the
 * pay button. Before or after each request it starts, the page sets state, and onResponse switches
 * on that value. Picking a card sends a card query, a verified form sends an SMS request, and the
 * pay button sends the pay request. The query number in the pay reply is then polled for a final
 * status. With no bound card, a read-only row replaces the selector and the form.
 */
package com.unionpay.mpay.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.utils.LogUtils;
import com.unionpay.mpay.widgets.InfoRowView;
import com.unionpay.mpay.widgets.TitleView;
import com.unionpay.mpay_2.upview.InputFormView;
import com.unionpay.mpay_2.upview.InputStateListener;
import com.unionpay.mpay_2.upview.ValidationResult;
import com.unionpay.mpay_2.upview.listview.OptionItemView;
import com.unionpay.mpay_2.upview.listview.SelectionListener;
import com.unionpay.mpay_2.upview.listview.SelectorPanel;
import com.unionpay.mpay_2.uputils.ResponseParser;
import com.unionpay.mpay_2.upwidget.AgreementCheckBox;
import com.unionpay.mpay_2.upwidget.LinkTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BankCardView extends BasePayView
  implements InputStateListener, SelectionListener
{
  /**
   * Marks which request is pending, for onResponse and onError: 0 is idle or finished, 1 a card
   * query, 2 an SMS request, 3 the pay request and 4 a status poll. onItemSelected,
   * onVerifyResult, PayClickListener and scheduleQuery set it.
   */
  int state = 0;

  /**
   * Created only when bound cards exist, otherwise null. PayClickListener, which dereferences it,
   * is attached to the button only in that case.
   */
  InputFormView inputView = null;
  private View.OnClickListener payClickListener = null;
  private View.OnClickListener confirmClickListener = null;
  private TextView payButton = null;
  private OptionItemView listener = null;
  /**
   * cardList and listContainer are likewise built only in the bound-card branch.
   */
  SelectorPanel cardList = null;
  LinearLayout listContainer = null;
  /**
   * currentIndex is the selected card. previousIndex keeps the earlier one so that a failed card
   * query can restore it.
   */
  private int currentIndex = 0;
  private int previousIndex = 0;
  /**
   * Query number from the pay reply's "qn" field, sent with every status poll.
   */
  private String queryNumber = "";
  /**
   * Status polls left; reset to 5 on each pay reply and decremented once per scheduleQuery call.
   */
  private int retryCount = 5;

  AgreementCheckBox agreementBox = null;

  BankCardView(Context context)
  {
    super(context);
    // CardConfirmView moves to this page with showPage(13).
    this.pageId = 13;

    // Both listeners are built once; buildContent attaches one of them, depending on whether cards
    // are bound.
    this.payClickListener = new PayClickListener(this);
    this.confirmClickListener = new ConfirmClickListener(this);

    setBackgroundColor(-66566);
    initLayout(1);
  }

  @Override
  protected final void addTitle()
  {
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    TitleView titleView = new TitleView(this.context, Strings.current.bankCardTitle);
    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    this.titleLayout.addView(titleView, params);
  }

  @Override
  protected final void buildContent() {
    LinearLayout orderLayout = new LinearLayout(this.context);
    orderLayout.setOrientation(VERTICAL);
    // Each container uses its own hashCode as its view id, so that siblings in the RelativeLayout
    // can be stacked with BELOW.
    orderLayout.setId(orderLayout.hashCode());

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.topMargin = Dimens.marginTop;
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    this.contentLayout.addView(orderLayout, params);
    addItems(orderLayout, this.payData.orderInfo);

    LinearLayout cardLayout = new LinearLayout(this.context);
    cardLayout.setOrientation(VERTICAL);
    cardLayout.setId(cardLayout.hashCode());

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, orderLayout.getId());
    this.contentLayout.addView(cardLayout, params);

    // Bound cards decide the card area. With none, one read-only placeholder row is shown;
    // otherwise the selector panel is shown with the card input form below it.
    if (!hasBoundCards()) {
      // read-only card row shown when no card is bound yet
      String json = "[{\"placeholder\" : \"银行卡卡号\",\"name\" : \"pan\",\"value\" : \"您尚未绑定银行卡\",\"label\" : \"\",\"type\" : \"pan\",\"readonly\" : \"true\",\"tip\" : \"\"}]";
      // If parsing or building the row throws, the exception is dropped and the card area stays
      // empty.
      try {
        JSONArray rows = new JSONArray(json);
        InputFormView placeholderView = new InputFormView(this.context, rows, this.requester.getConfig(), this);
        cardLayout.addView(placeholderView);
      } catch (Exception e) {
      }
    } else {
      this.listContainer = new LinearLayout(this.context);
      this.listContainer.setOrientation(VERTICAL);
      this.listContainer.setId(this.listContainer.hashCode());

      params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.BELOW, orderLayout.getId());
      cardLayout.addView(this.listContainer, params);

      // This view is passed as the panel's SelectionListener, so card picks arrive at
      // onItemSelected.
      this.cardList = new SelectorPanel(this.context, this.payData, this);
      this.listContainer.addView(this.cardList);

      // This view is the form's InputStateListener, whose callbacks here are setPayEnabled and
      // onVerifyResult.
      this.inputView = new InputFormView(this.context, this.payData.cardInputs, this.requester.getConfig(), this);
      this.inputView.setId(this.inputView.hashCode());

      params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      params.addRule(RelativeLayout.BELOW, this.listContainer.getId());
      cardLayout.addView(this.inputView, params);
    }

    LinearLayout linkLayout = new LinearLayout(this.context);
    linkLayout.setOrientation(VERTICAL);
    linkLayout.setId(linkLayout.hashCode());

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.BELOW, cardLayout.getId());

    params.topMargin = Dimens.padding;
    params.leftMargin = (params.bottomMargin = Dimens.padding);
    this.contentLayout.addView(linkLayout, params);

    // The agreement checkbox is built only when both a link and bound cards exist. A null agreementBox
    // lets PayClickListener skip the agreement check.
    if ((this.payData.agreementLink != null) && (hasBoundCards()))
    {
      this.agreementBox = AgreementCheckBox.create(this.context, Strings.current.agreementLabel);

      LinkTextView agreementLinkView = LinkTextView.create(this.context, this.payData.agreementLink, null);
      agreementLinkView.setLinkListener(new ProtocolClickListener(this, agreementLinkView.getUrl()));
      this.agreementBox.addLink(agreementLinkView);
      linkLayout.addView(this.agreementBox);
    }

    Drawable linkIcon = this.drawables.getDrawable(1017);

    LinkTextView protocolLinkView = LinkTextView.create(this.context, this.payData.protocolLink, linkIcon);
    // No protocol row is added when create returns null.
    if (protocolLinkView != null) {
      protocolLinkView.setLinkListener(new ProtocolLinkClickListener(this, protocolLinkView.getUrl()));
      LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
      linkParams.topMargin = Dimens.marginTop;
      linkLayout.addView(protocolLinkView, linkParams);
    }

    this.payButton = new TextView(this.context);

    // With cards, the pay button starts disabled until the form reports completeness through
    // setPayEnabled. Without cards, the button is enabled and only returns to the previous page.
    if (hasBoundCards()) {
      this.payButton.setText(Strings.current.payLabel);

      this.payButton.setOnClickListener(this.payClickListener);

      this.payButton.setEnabled(false);
    } else {
      this.payButton.setText(Strings.current.noCardLabel);

      this.payButton.setOnClickListener(this.confirmClickListener);

      this.payButton.setEnabled(true);
    }
    this.payButton.setTextSize(22.0F);
    this.payButton.setTextColor(Color.WHITE);
    this.payButton.setGravity(Gravity.CENTER);
    this.payButton.setShadowLayer(1.0F, 0.0F, -2.0F, 1711276032);

    this.payButton.setBackgroundDrawable(this.drawables.getDrawable(2009));

    params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, Dimens.buttonHeight);
    params.addRule(RelativeLayout.BELOW, linkLayout.getId());
    params.topMargin = Dimens.marginTop;
    this.contentLayout.addView(this.payButton, params);
  }

  private final boolean hasBoundCards() {
    // False for a null list as well as an empty one.
    return (this.payData.boundCards != null) && (this.payData.boundCards.size() > 0);
  }

  private void addItems(LinearLayout layout, JSONArray items) {
    if (items == null) {
      return;
    }
    InfoRowView rowView = null;
    // Rows for which createInfoRow returns null are skipped, so the layout can hold fewer rows
    // than there are items.
    for (int i = 0; i < items.length(); i++) {
      JSONObject item = (JSONObject) JsonUtils.getItem(items, i);
      rowView = createInfoRow(item);
      if (rowView != null)
        layout.addView(rowView);
    }
  }

  /**
   * Once the card panel is hidden (GONE), the list is refreshed to show the current card.
   */
  public final void onPanelShown(View panel)
  {
    if (panel != null) {
      if (View.GONE == panel.getVisibility()) {
        setCurrentIndex(this.currentIndex);
      }
    }
  }

  public final void onItemSelected(int index) {
    // The old index is saved before the request, so the failure paths in onResponse and onError
    // can roll the selection back.
    this.previousIndex = this.currentIndex;
    this.currentIndex = index;
    String cardId = PayRequests.getCardId(this.payData.boundCards, index);

    this.interactive = false;
    this.state = 1;
    this.progress.show(Strings.current.loadingText);
    this.requester.queryCard(PayRequests.buildCardQuery("1", cardId, "1", "2"));
  }

  public final void onVerifyResult(ValidationResult result)
  {
    // The keyboard closes in either case. An invalid result's text is shown as a message, and a
    // valid result's text becomes the SMS request payload.
    this.inputView.dismissKeyboard();

    if (!result.isValid()) {
      showMessage(result.text);
      return;
    }
    this.interactive = false;
    this.progress.show(Strings.current.loadingText);
    this.requester.sendSms(this.payData.smsCommand, result.text);
    this.state = 2;
  }

  /**
   * The argument is inverted. Passing true disables the button and passing false enables it. The
   * form reports while buildContent creates it, before the button exists.
   */
  public final void setPayEnabled(boolean incomplete) {
    if (this.payButton != null)
      this.payButton.setEnabled(!incomplete);
  }

  @Override
  public final void onResponse(JSONObject reply) {
    // A reply that arrives in state 0 matches no case and is ignored.
    switch (this.state) {
    case 1:
      dismissProgress();
      // A nonzero result is an error code for showError, and the selection then reverts to the
      // previously chosen card.
      int result = ResponseParser.parseCardResponse(this.payData, reply);
      if (result != 0) {
        showError(result);

        setCurrentIndex(this.previousIndex);

        return;
      }
      setCurrentIndex(this.currentIndex);

      // After the reply has been parsed into payData, the panel is toggled and the form is
      // reloaded from payData.cardInputs.
      this.cardList.toggle();

      this.inputView.setItems(this.payData.cardInputs);

      return;
    case 2:
      dismissProgress();
      this.inputView.onSmsSent();
      return;
    case 3:
      this.queryNumber = JsonUtils.getString(reply, "qn");
      // A pay reply without "qn" cannot be polled, so it ends with error 2.
      if (this.queryNumber == null) {
        showError(2);
        return;
      }
      // Example: the reset gives 5, and the first scheduleQuery sends poll 1 and leaves 4. Each
      // "01" reply sends another poll, until poll 5 leaves 0. A fifth "01" reply then fails the
      // retryCount > 0 check and ends in showError(19), so there are at most five polls.
      this.retryCount = 5;
      scheduleQuery(this.queryNumber, "02");

      return;
    case 4:
      String status = JsonUtils.getString(reply, "status");

      // query again while the status is "01" and retries are left
      if ((this.retryCount > 0) && ("01".equalsIgnoreCase(status))) {
        scheduleQuery(this.queryNumber, "02");

        return;
      }
      dismissProgress();
      // "00" means success. The result fields are copied into payData before showPage(8) reads
      // them. A null status falls through to error 19.
      if ("00".equalsIgnoreCase(status)) {
        this.state = 0;

        this.payData.payResult = JsonUtils.getJsonString(reply, "result");
        this.payData.openUpgradeFlag = JsonUtils.getString(reply, "openupgrade_flag");
        this.payData.temporaryPayFlag = JsonUtils.getString(reply, "temporary_pay_flag");
        this.payData.temporaryPayInfo = JsonUtils.getString(reply, "temporary_pay_info");
        this.payData.frontUrl = JsonUtils.getString(reply, "front_url");
        this.payData.frontRequest = JsonUtils.getString(reply, "front_request");

        showPage(8);
        return;
      }
      if ("03".equalsIgnoreCase(status)) {
        // String.valueOf turns a missing fail_msg into the text "null" instead of throwing.
        String failMessage = JsonUtils.getString(reply, "fail_msg");
        showMessage(String.valueOf(failMessage));
        return;
      }
      // Any other status, or "01" with no retries left, leaves the result unknown.
      showError(19);
    }
  }

  @Override
  protected final boolean onError(String msg) {
    // Only card-query errors are handled here: the selection is restored, the panel is toggled,
    // progress is hidden, the message is shown and the method returns true. In every other state
    // it does nothing and returns false.
    if (this.state == 1) {
      setCurrentIndex(this.previousIndex);
      this.cardList.toggle();
      dismissProgress();
      showMessage(msg);
      return true;
    }
    return false;
  }

  private void setCurrentIndex(int index)
  {
    this.currentIndex = index;
    // Keeps the stored index and the panel's shown card in step.
    this.cardList.showSelected(index);
  }

  private void scheduleQuery(String queryNumber, String type)
  {
    // State 4 is set before sending, so the reply reaches the polling branch of onResponse.
    this.state = 4;

    LogUtils.debug("uppay", "wait time=3");

    this.requester.queryStatus(queryNumber, type);

    this.retryCount -= 1;
  }

  @Override
  public final void handleBack()
  {
    // Back first closes the keyboard when dismissKeyboard reports true. Otherwise it returns to
    // payData.previousPage if that is non-empty, and only failing both does it exit the payment.
    // The null check covers the no-card layout.
    if ((this.inputView != null) && (this.inputView.dismissKeyboard())) {
      return;
    }
    if ((this.payData.previousPage != null) && (this.payData.previousPage.length() > 0))
    {
      returnToPrevious();
      return;
    }
    exitPay();
  }
}
