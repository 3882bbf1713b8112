package com.unionpay.mpay.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.resource.ResourceManager;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.widgets.InfoRowView;
import com.unionpay.uppay.PayActivityEx;
import com.unionpay.uppay.PayModel;

import org.json.JSONObject;

/**
 * A page of the plug-in: a title bar over the content. Pages are shown by id through showPage and
 * get the back end's replies for the requests they send.
 */
public abstract class BasePayView extends LinearLayout
{
  /** A progress dialog shown while a request runs. */
  public static final class Progress
  {
    private final Context context;
    private ProgressDialog dialog = null;

    public Progress(Context context)
    {
      this.context = context;
    }

    public void show(String text)
    {
      // One dialog is reused for every request. It cannot be cancelled by Back, so only dismiss
      // ends it.
      if (this.dialog == null) {
        this.dialog = new ProgressDialog(this.context);
        this.dialog.setCancelable(false);
      }
      this.dialog.setMessage(text);
      this.dialog.show();
    }

    public void dismiss()
    {
      // Does nothing when no dialog is showing.
      if ((this.dialog != null) && (this.dialog.isShowing()))
        this.dialog.dismiss();
    }
  }

  protected final Context context;
  protected final PayActivityEx activity;
  protected final PayModel payData;
  protected final PayRequests requester;
  protected final ResourceManager drawables;
  protected final Progress progress;
  protected int pageId = 0;
  protected RelativeLayout titleLayout = null;
  protected RelativeLayout contentLayout = null;
  /** False while a request of this page runs. */
  protected boolean interactive = true;

  protected BasePayView(Context context)
  {
    super(context);
    this.context = context;
    // The context must be the PayActivityEx itself; any other context throws a ClassCastException
    // here.
    this.activity = (PayActivityEx) context;
    this.payData = this.activity.payModel;
    this.requester = this.activity.getRequester();
    this.drawables = ResourceManager.getInstance(context);
    this.progress = new Progress(context);
    setOrientation(VERTICAL);
  }

  /** The page for an id, or null for an id that no page has. */
  public static BasePayView create(Context context, int page)
  {
    // Page 8 has no view here; showPage turns it into 11 or ends the pay.
    switch (page) {
    case 11:
      return new OpenRulesView(context);
    case 12:
      return new CardConfirmView(context);
    case 13:
      return new BankCardView(context);
    default:
      return null;
    }
  }

  public final int getPageId()
  {
    return this.pageId;
  }

  protected abstract void addTitle();

  protected abstract void buildContent();

  /** Title, then content (scrolling when scroll is 1), then the page's own views. */
  protected final void initLayout(int scroll)
  {
    // The title bar is added first so it sits above the content in this vertical layout. addTitle
    // expects titleLayout to be set already.
    this.titleLayout = createTitleLayout();
    addTitle();
    if (scroll == 1) {
      initContent();
    } else {
      this.contentLayout = new RelativeLayout(this.context);
      addView(this.contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    // Runs last, once contentLayout exists in either branch.
    buildContent();
  }

  protected final RelativeLayout createTitleLayout()
  {
    RelativeLayout title = new RelativeLayout(this.context);
    title.setBackgroundColor(-15365480);
    addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, Dimens.buttonHeight));
    return title;
  }

  protected void initContent()
  {
    ScrollView scroll = new ScrollView(this.context);
    // Lets short content still fill the page's height.
    scroll.setFillViewport(true);
    this.contentLayout = new RelativeLayout(this.context);
    this.contentLayout.setPadding(Dimens.padding, 0, Dimens.padding, Dimens.padding);
    scroll.addView(this.contentLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** A row of the order details, null when the item has no label. */
  protected final InfoRowView createInfoRow(JSONObject item)
  {
    String label = JsonUtils.getString(item, "label");
    if (label == null) {
      return null;
    }
    return new InfoRowView(this.context, label, JsonUtils.getString(item, "value"));
  }

  /** Page 8 is the pay's success: the rules page when the back end offers the service, else the end. */
  public final void showPage(int page)
  {
    if (page == 8) {
      // The pay has succeeded, so the status is set before either the rules page or the end.
      this.payData.result.status = "success";
      // Only the exact text "1" shows the rules page; null or any other value ends the pay here.
      if (!"1".equals(this.payData.openUpgradeFlag)) {
        finishPay();
        return;
      }
      page = 11;
    }
    BasePayView view = create(this.context, page);
    // An id with no page is ignored and the current page stays.
    if (view != null) {
      this.activity.push(view);
    }
  }

  public final void showWebPage(String title, String url)
  {
    this.activity.push(new WebContentView(this.context, title, url));
  }

  public final void showMessage(String msg)
  {
    // Showing a message makes the page take input again.
    this.interactive = true;
    new AlertDialog.Builder(this.context).setMessage(msg).setPositiveButton(Strings.current.okLabel, null).show();
  }

  public final void showError(int code)
  {
    // Code 19 is the only code with its own text; every other code shows the generic reply error.
    showMessage((code == 19) ? Strings.current.payTimeout : Strings.current.replyError);
  }

  public final void dismissProgress()
  {
    this.progress.dismiss();
    this.interactive = true;
  }

  public final boolean isBusy()
  {
    return !this.interactive;
  }

  /** Hands the result in payData back to the caller. */
  public final void finishPay()
  {
    this.progress.dismiss();
    this.activity.finishPay();
  }

  public final void exitPay()
  {
    this.payData.result.status = "cancel";
    finishPay();
  }

  /** Back to the page under this one; on the first page the pay is left. */
  public final void returnToPrevious()
  {
    this.progress.dismiss();
    // pop gives false when there is no page to go back to.
    if (!this.activity.pop()) {
      exitPay();
    }
  }

  public void handleBack()
  {
    returnToPrevious();
  }

  /**
   * A page that overrides this must still dismiss the progress, or isBusy stays true.
   */
  public void onResponse(JSONObject reply)
  {
    dismissProgress();
  }

  /** True when the page handled the error itself. */
  protected boolean onError(String msg)
  {
    return false;
  }
}
