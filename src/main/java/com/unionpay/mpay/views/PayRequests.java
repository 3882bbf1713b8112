package com.unionpay.mpay.views;

import android.os.Handler;
import android.os.Looper;

import com.pelsanex.pay.mobile.iapppaysecservice.utils.AppConfig;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.mpay.utils.LogUtils;
import com.unionpay.uppay.PayActivityEx;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The plug-in's client for its back end. Each call posts {"cmd", "tn", "params"} and the reply
 * {"resp", "msg", "params"} comes back on the UI thread: to the shown page as onResponse(params),
 * or, when resp is not "00" or the connection fails, as onError(msg). Before the first page the
 * activity gets it.
 */
public final class PayRequests
{
  private static final String SERVER_URL = "https://mobile.unionpay.example/uppay/gateway";

  private final PayActivityEx activity;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private String tn = null;
  private JSONObject config = null;

  public PayRequests(PayActivityEx activity)
  {
    this.activity = activity;
  }

  /** Asks for the order of the tn and the payer's cards. */
  public void init(String tn, String mode, int reqOriginalId, String extra)
  {
    this.tn = tn;
    // quote escapes each text into a JSON string, so send can parse the built params.
    send("init", "{\"mode\":" + JSONObject.quote(mode) + ",\"req_original_id\":" + reqOriginalId
        + ",\"extra\":" + JSONObject.quote(extra) + "}");
  }

  /** The back end's settings from the init reply. */
  public JSONObject getConfig()
  {
    return this.config;
  }

  public void openService(String inputs)
  {
    send("open", inputs);
  }

  public void queryCard(String query)
  {
    send("card", query);
  }

  public void sendSms(String command, String inputs)
  {
    send(command, inputs);
  }

  public void pay(String command, String type, String confirm, String inputs)
  {
    try {
      // inputs must be JSON object text. Otherwise the parse error goes out through reply like any
      // failed request.
      JSONObject params = new JSONObject(inputs);
      params.put("type", type);
      params.put("confirm", confirm);
      send(command, params.toString());
    } catch (JSONException e) {
      reply(null, e.getMessage());
    }
  }

  public void queryStatus(String queryNumber, String type)
  {
    send("query", "{\"qn\":" + JSONObject.quote(queryNumber) + ",\"type\":" + JSONObject.quote(type) + "}");
  }

  public static String getCardId(List cards, int index)
  {
    // Gives null for no cards or an index out of range. A card without an id gives an empty
    // string.
    if (!ViewUtils.isNotEmpty(cards) || index < 0 || index >= cards.size()) {
      return null;
    }
    // Each entry must be a JSONObject, as parseOpenResponse stores them.
    return ((JSONObject) cards.get(index)).optString("id");
  }

  public static String buildCardQuery(String type, String cardId, String withForm, String version)
  {
    return "{\"type\":" + JSONObject.quote(type) + ",\"card\":" + JSONObject.quote(cardId)
        + ",\"form\":" + JSONObject.quote(withForm) + ",\"version\":" + JSONObject.quote(version) + "}";
  }

  private void send(final String command, final String params)
  {
    // Each request runs on its own thread, so two requests may reply in either order.
    new Thread(new Runnable() {
      public void run()
      {
        try {
          JSONObject body = new JSONObject();
          body.put("cmd", command);
          body.put("tn", PayRequests.this.tn);
          // params must itself parse as a JSON object; a failure there is reported as the reply
          // error.
          body.put("params", new JSONObject(params));
          JSONObject answer = new JSONObject(post(body.toString()));
          // Only resp "00" is success. A success without params reaches the page as
          // onResponse(null).
          if ("00".equals(JsonUtils.getString(answer, "resp"))) {
            reply(answer.optJSONObject("params"), null);
          } else {
            String msg = JsonUtils.getString(answer, "msg");
            reply(null, msg == null ? Strings.current.replyError : msg);
          }
        } catch (Exception e) {
          LogUtils.debug("uppay", command + ": " + e);
          // JSON faults show the reply error. Anything else, such as a timeout or an HTTP error
          // status thrown by getInputStream, shows the network error.
          reply(null, (e instanceof JSONException) ? Strings.current.replyError : Strings.current.networkError);
        }
      }
    }, "uppay-" + command).start();
  }

  private static String post(String body) throws Exception
  {
    HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.toServerUrl(SERVER_URL)).openConnection();
    try {
      conn.setConnectTimeout(AppConfig.CONNECT_TIMEOUT);
      conn.setReadTimeout(AppConfig.READ_TIMEOUT);
      conn.setDoOutput(true);
      conn.setRequestMethod("POST");
      conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
      OutputStream out = conn.getOutputStream();
      out.write(body.getBytes("UTF-8"));
      out.close();
      InputStream in = conn.getInputStream();
      ByteArrayOutputStream data = new ByteArrayOutputStream();
      byte[] buf = new byte[4096];
      for (int n; (n = in.read(buf)) > 0; ) {
        data.write(buf, 0, n);
      }
      in.close();
      return data.toString("UTF-8");
    } finally {
      // Runs even when a step above throws.
      conn.disconnect();
    }
  }

  private void reply(final JSONObject params, final String error)
  {
    this.handler.post(new Runnable() {
      public void run()
      {
        // A reply that arrives after the activity began finishing is dropped.
        if (PayRequests.this.activity.isFinishing()) {
          return;
        }
        BasePayView page = PayRequests.this.activity.currentPage();
        // With no page shown yet, this is the init reply. config is taken from it (null on error),
        // and the activity gets the result.
        if (page == null) {
          PayRequests.this.config = (params == null) ? null : params.optJSONObject("config");
          PayRequests.this.activity.onInit(params, error);
        } else if (error == null) {
          page.onResponse(params);
        } else if (!page.onError(error)) {
          page.dismissProgress();
          page.showMessage(error);
        }
      }
    });
  }
}
