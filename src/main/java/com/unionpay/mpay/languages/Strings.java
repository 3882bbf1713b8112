package com.unionpay.mpay.languages;

/**
 * The plug-in's user text; the pages read it through current.
 */
public final class Strings
{
  /**
   * Not final, yet only this class can create a Strings, since the constructor is private. Views
   * read it when they are built.
   */
  public static Strings current = new Strings();

  public final String confirmTitle = "开通手机支付";
  public final String confirmLabel = "确认开通";
  public final String openRulesTitle = "服务规则";
  public final String openRulesHeading = "手机支付服务规则";
  public final String okLabel = "确定";
  public final String bankCardTitle = "银行卡支付";
  public final String agreementLabel = "我已阅读并同意";
  public final String agreementRequired = "请先阅读并同意协议";
  public final String payLabel = "确认支付";
  public final String noCardLabel = "返回";
  public final String protocolTitle = "服务协议";
  public final String loadingText = "请稍候...";
  public final String smsLabel = "获取验证码";
  public final String smsSent = "已发送";
  public final String inputRequired = "请输入";
  public final String replyError = "服务器返回数据有误";
  public final String payTimeout = "支付结果未知，请稍后查询";
  public final String networkError = "网络连接失败，请稍后重试";

  private Strings()
  {
  }
}
