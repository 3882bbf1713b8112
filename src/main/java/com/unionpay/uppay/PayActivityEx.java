package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.views.BasePayView;
import com.unionpay.mpay.views.PayRequests;
import com.unionpay.mpay_2.uputils.ResponseParser;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Host of the card plug-in (started by com.unionpay.a with tn, ex_mode, reqOriginalId and extra).
 * It asks the back end for the order of the tn, then shows the open-service page (12), or the
 * bank card page (13) when the payer can pay by card already. It always ends with the extra
 * pay_result: "success", "fail" or "cancel".
 */
public class PayActivityEx extends Activity {
    /**
     * Public so the pages can read and write it; finishPay hands its result.status back to the
     * caller.
     */
    public final PayModel payModel = new PayModel();
    private PayRequests requester;
    private BasePayView.Progress progress;
    /**
     * Stack of pages: the last one is shown, and the one before it is reported as previousPage.
     */
    private final ArrayList<BasePayView> pages = new ArrayList<BasePayView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without a tn there is nothing to pay, so it ends at once with "fail", before requester
        // and progress exist.
        if (extras == null || extras.getString("tn") == null) {
            payModel.result.status = "fail";
            finishPay();
            return;
        }
        requester = new PayRequests(this);
        progress = new BasePayView.Progress(this);
        // The spinner stays up until onInit dismisses it.
        progress.show(Strings.current.loadingText);
        requester.init(extras.getString("tn"), extras.getString("ex_mode"), extras.getInt("reqOriginalId"),
                extras.getString("extra"));
    }

    public PayRequests getRequester() {
        return requester;
    }

    public BasePayView currentPage() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    /** The reply to init: the first page, or the end with "fail". */
    public void onInit(JSONObject reply, String error) {
        progress.dismiss();
        // Parsing is skipped when the request already failed; a reply that parses to a non-zero
        // code counts as an error too.
        if (error == null && ResponseParser.parseInitResponse(payModel, reply) != 0) {
            error = Strings.current.replyError;
        }
        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_LONG).show();
            payModel.result.status = "fail";
            finishPay();
            return;
        }
        // open_flag "1" leads to the card page 13; any other value, a missing one included, to the
        // open-service page 12.
        push(BasePayView.create(this, "1".equals(JsonUtils.getString(reply, "open_flag")) ? 13 : 12));
    }

    public void push(BasePayView page) {
        pages.add(page);
        show();
    }

    /** Drops the shown page; false when it was the first. */
    public boolean pop() {
        // The first page is never popped, so once a page is in, the stack never empties; back on
        // the first page is for that page to handle.
        if (pages.size() < 2) {
            return false;
        }
        pages.remove(pages.size() - 1);
        show();
        return true;
    }

    private void show() {
        // Set before the page is shown so that the page can read the id of the one under it; ""
        // with a single page.
        payModel.previousPage = pages.size() < 2 ? "" : String.valueOf(pages.get(pages.size() - 2).getPageId());
        setContentView(currentPage());
    }

    public void finishPay() {
        Intent data = new Intent();
        // status starts as "cancel", so a pay that ends without setting it reports cancel.
        data.putExtra("pay_result", payModel.result.status);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        BasePayView page = currentPage();
        // No page yet means back cancels the pay instead of going to a page.
        if (page == null) {
            payModel.result.status = "cancel";
            finishPay();
        } else {
            page.handleBack();
        }
    }
}
