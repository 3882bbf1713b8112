/*
 * Holds the Chinese text shown on the payment, top-up, card, login, registration and update
 * screens as public constants; the class has no methods and computes nothing. Callers read the
 * fields directly and fill the ones containing %1$s-style slots with String.format before display.
 * Each single String field is a compile-time constant, so javac copies its value into every class
 * that reads it, and an edited value only reaches those classes once they are recompiled. The two
 * card-denomination arrays are matched by index and must be changed together.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar;

/**
 * 支付界面文字资源
 */
public class String_List {

	/**
	 * Version text kept with the messages; like the other String fields it is inlined into readers
	 * at compile time.
	 */
	public static final String Version = "3.3.0";

	/**
	 * Names for the wallet account, the virtual currency, its counting unit and the cash balance,
	 * used as standalone labels.
	 */
	public static final String pay_account_user = "百度钱包";
	public static final String pay_v_name = "百钻";
	public static final String pay_unit_name = "钻";
	public static final String pay_t_name = "钱包余额";

	public static final String pay_v_balance = "百钻余额";
	public static final String pay_btn_sure = "确定";
	public static final String pay_btn_cancel = "取消";
	public static final String pay_start = "正在连接支付中心，请稍候...";
	public static final String pay_networking = "处理中，请稍候...";
	/**
	 * Positional template: String.format(pay_push, "6.00") places 6.00 directly before 元, so the
	 * caller passes a bare formatted number without a unit.
	 */
	public static final String pay_push = "您已成功购买商品，本次支付金额为%1$s元，感谢您的支持！";
	public static final String pay_loading = "加载中，请稍候...";
	public static final String pay_bfg_unsupport = "支付方式暂不支持您选择的金额，请选择其它支付方式";
	public static final String pay_bfg_wallet_unsupport = "钱包余额不足，请选择其它支付方式";
	public static final String pay_bfg_invalid_user = "登录会话已经失效，请重新登录";
	public static final String pay_is_exit = "确定放弃本次支付?";
	public static final String apay_price_tv_1 = "应付金额: ";
	public static final String apay_price_tv_2 = "元";
	public static final String apay_price_tv_3 = ", 或";
	public static final String apay_cp_phone_label = "客服: ";
	/**
	 * Holds HTML anchor markup, so it reads as a link only where the text is parsed as HTML; shown
	 * raw, the tags appear literally.
	 */
	public static final String apay_more_pay = "<a href=\" = \">其他支付</a>";
	public static final String pay_go_pay = "前往支付";
	public static final String pay_no_tip = "知道了，不再提示";
	public static final String pay_bbs = "没有最新公告";
	public static final String pay_pay_type = "支付方式";
	public static final String pay_type_warn1 = "请选择支付方式:";
	// 账号
	public static final String pay_type_account = "";
	public static final String pay_type_aibeiLabel = "应付:";
	// 兑换比例
	public static final String pay_type_tips = "%1$s兑换比例：1元=%2$s.";
	// 我需支付 ... 元
	public static final String pay_tip1 = "我需支付      ";
	/**
	 * Closes the sentence opened by pay_tip1, whose run of trailing spaces leaves room for the
	 * amount shown between the two parts.
	 */
	public static final String pay_tip2 = "元";
	// 充值卡充值提示
	public static final String pay_card_warn = "请确保所选面额与卡实际面额一致，否则将可能导致充值失败、意外销卡或资金损失。";
	// 在“充值%1$s”中可使用话费支付
	public static final String pay_charge_phone_tip = "在“充值%1$s”中可使用话费支付";
	public static final String pay_back_aibeibi_text = "预计将到账";
	public static final String pay_other_deno = "其它金额(元):";
	public static final String pay_consume_query = "交易记录查询";
	/**
	 * HTML anchor markup like apay_more_pay, with the same need to be parsed as HTML to appear as
	 * a link.
	 */
	public static final String pay_consume_query_text = "<a href=\"\">(查询交易记录)</a>";
	/**
	 * Takes one argument, a currency or account name placed where %1$s stands before 进行支付.
	 */
	public static final String pay_charge_tips = "充值到账户后,请使用%1$s进行支付.";
	public static final String pay_charge_warn = "请选择充值方式:";
	public static final String pay_charge_input_tip = "请选择充值金额:";
	/**
	 * Button caption template: String.format(pay_charge_btn_text, "百钻") gives 充值百钻.
	 */
	public static final String pay_charge_btn_text = "充值%1$s";
	public static final String pay_charge_option = "关于%1$s";
	public static final String pay_get_chargelist_error = "获取充值列表失败，请重试!";
	/**
	 * Same text as pay_aibeibi: it only appends an ASCII colon to the single argument, turning a
	 * name into a label.
	 */
	public static final String pay_now_charge = "%1$s:";

	public static final String pay_money_name = "账户余额: ";
	public static final String pay_account = "账户信息";
	public static final String pay_charge = "充值";
	/**
	 * The %1$s slot takes the name of the item that is not yet set, inserted before 未设置.
	 */
	public static final String pay_account_tip = "注: 您的%1$s未设置,为了您的账户安全,请设置账户.";
	public static final String pay_account_old_pwd = "原  密  码:";
	public static final String pay_account_new_pwd = "新  密  码:";
	public static final String pay_account_confirm_pwd = "确认密码:";
	public static final String pay_modify_psd = "修改密码";
	public static final String pay_set_account_info = "设置账户";
	public static final String pay_aibeibi = "%1$s:";
	public static final String pay_login_pwd = "账户密码:";
	public static final String pay_account_pwd = "账户密码:";
	public static final String pay_login = "已有账户请登录";
	public static final String pay_switch_account = "切换账户";
	public static final String pay_account_hint = "6~32数字或字母";
	public static final String pay_pwd_display_text = "密码可见";
	public static final String pay_protocol_warn = "请确认同意服务协议.";
	public static final String pay_active_reg = "注册";
	/**
	 * Validation messages for the account forms; the 6-64 character limits live only in the
	 * wording, and nothing in this class enforces them.
	 */
	public static final String pay_active_pwd_noequals = "密码输入不一致!";
	public static final String pay_active_username_not_null = "账号不可为空!";
	public static final String pay_active_pwd_not_null = "密码不可为空!";
	public static final String pay_active_username_longer = "账号长度为6-64字符!";
	public static final String pay_active_pwd_longer = "密码长度为6-64字符!";
	public static final String pay_active_activing = "正在登录中，请稍候...";
	public static final String pay_active_reging = "正在提交设置中，请稍候...";
	public static final String pay_active_oldpwd_not_null = "原密码不可为空!";
	public static final String pay_active_oldpwd_longer = "原密码长度为6-64字符!";
	public static final String pay_active_newpwd_not_null = "新密码不可为空!";
	public static final String pay_active_newpwd_longer = "新密码长度为6-64字符!";
	public static final String pay_loading_update_info = "正在更新信息，请稍候...";
	public static final String pay_account_pwd_modify_succ = "密码修改成功!";
	public static final String pay_account_pwd_modify_fail = "密码修改失败!";
	public static final String pay_please_input_account = "请输入%1$s";
	public static final String pay_please_input_pwd = "请输入账户密码";
	public static final String pay_please_input_confirm_pwd = "请输入确认密码";
	public static final String pay_please_input_old_pwd = "请输入原密码";
	public static final String pay_please_input_new_pwd = "请输入新密码";
	public static final String pay_switch_msg = "本机中有余额，登录操作会丢失，建议您先设置账户完善账户信息.";
	public static final String pay_account_remain = "请设置账户信息.";
	public static final String pay_account_relogin = "请登录";
	public static final String pay_account_cancel_login = "取消登录";
	public static final String pay_account_ledreg_rereg = "为了您的账户安全，请注册";
	public static final String pay_account_ledreg_error = "您提交的账户已经存在，请您注册新的用户";
	public static final String pay_account_ledreg_retry = "请登录/注册!";

	// 子账户功能
	public static final String pay_child_account_help = "若您需要在本游戏中使用多个角色（养小号），请添加子账号，每个子账号对应一个角色。";

	// 手机充值卡
	public static final String pay_card_deno_label = "请选择%1$s面额:";
	public static final String pay_szf_deno_label = "其它面额(元):";
	public static final String pay_szf_card_input_label = "卡号:";
	public static final String pay_szf_pwd_input_label = "卡密:";
	public static final String pay_szf_edit_hint_label = "8~21位数字";
	/**
	 * Three card-type titles; their order is the order in which they are indexed.
	 */
	public static final String[] pay_shenzhoufu_charge_card_title = { "移动卡",
			"联通卡", "电信卡" };
	/**
	 * Eight denominations that pair by index with the eight labels in pay_gamecard_deno; at every
	 * index the integer is 100 times the yuan number in the label, for example 500 at index 0 with
	 * "5元". Adding or removing an entry in one array without the other breaks that pairing.
	 */
	public static final int[] pay_gamecard_deno_int = { 500, 1000, 1500, 2000,
			3000, 4000, 5000, 6000 };
	/**
	 * The first two messages state a minimum length and the _1 variants an exact length; each
	 * takes the digit count as %1$s.
	 */
	public static final String pay_card_no_min_error = "卡号长度应最小为%1$s位.";
	public static final String pay_card_pwd_min_error = "卡密长度应最小为%1$s位.";
	public static final String pay_card_no_min_error_1 = "卡号长度应为%1$s位.";
	public static final String pay_card_pwd_min_error_1 = "卡密长度应为%1$s位.";
	/**
	 * Display labels matched by index to pay_gamecard_deno_int, so both arrays must keep the same
	 * length and order.
	 */
	public static final String[] pay_gamecard_deno = { "5元", "10元", "15元",
			"20元", "30元", "40元", "50元", "60元" };
	public static final String pay_shenzhoufu_paying = "安全支付中";
	public static final String pay_shenzhoufu_charging = "正在充值,请稍侯...";

	public static final String pay_dianka_deno_hint = "(单位:元)";
	public static final String pay_dianka_text_hint = "1~32数字或字母";
	// 游戏点卡
	public static final String pay_please_input_cardno2 = "请输入%1$s游戏点卡卡号";
	/**
	 * Takes a card brand or name as %1$s; pay_please_input_cardno and pay_please_input_cardpwd
	 * below follow the same pattern for phone top-up cards.
	 */
	public static final String pay_please_input_cardpwd2 = "请输入%1$s游戏点卡密码";
	// 充值卡
	public static final String pay_please_input_cardno = "请输入%1$s话费卡卡号";
	public static final String pay_please_input_cardpwd = "请输入%1$s话费卡密码";

	// 充值
	public static final String pay_charge_input_warn = "充值金额:";
	public static final String pay_charge_input_hint = " (单位: 元)";

	/**
	 * English text, unlike the surrounding Chinese messages.
	 */
	public static final String pay_remote_call_failed = "Failure calling remote service";
	/**
	 * These Hint fields hold bare parameter names in English rather than Chinese prompts.
	 */
	public static final String pay_partnerHint = "partner";
	public static final String pay_sellerHint = "seller";
	public static final String pay_out_trade_noHint = "out_trade_no";
	public static final String pay_subjectHint = "subject";
	public static final String pay_bodyHint = "body";
	public static final String pay_total_feeHint = "total_fee";
	public static final String pay_notify_urlHint = "notify_url";
	public static final String pay_charsetHint = "charset";
	public static final String pay_signTypeHint = "signType";
	public static final String pay_confirm_install_hint = "安装提示";
	/**
	 * The \n\n inserts a blank line between the reason and the instruction to tap confirm.
	 */
	public static final String pay_confirm_install = "为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。";

	/**
	 * Same text as pay_btn_sure and pay_btn_cancel; the two pairs are separate constants, so
	 * changing one pair leaves the other as it is.
	 */
	public static final String pay_Ensure = "确定";
	public static final String pay_Cancel = "取消";

	public static final String pay_check_sign_failed = "您的订单信息已被非法篡改。";

	public static final String pay_wappay = "支付宝WAP支付，免安装，是否使用支付宝WAP完成支付?";

	public static final String pay_liandong_send_sms_fail = "短信发送失败，请检查可能导致失败的原因：话费余额不足；手机信号异常；手机安全工具权限限制等";
	/**
	 * Three positional slots, each on its own line via \n: the target number, the item bought, and
	 * the charge in yuan, e.g. format(pay_send_sms_tip, "10086", "金币", "2") fills them in that
	 * order.
	 */
	public static final String pay_send_sms_tip = "您将发送短信到:   %1$s\n购买:   %2$s\n资费:   %3$s 元,不含通信费";

	public static final String pay_huajian_getting_trans_id = "正在获取支付订单号...";

	// 财付通部分的提示
	public static final String pay_tenpay_title = "财付通提示";
	public static final String pay_tenpay_init = "正在初始化,请稍侯...";
	public static final String pay_tenpay_loading = "正在加载,请稍侯...";
	/**
	 * The numeric codes appear only in the field names, and this class holds no table from code to
	 * message, so choosing the message for a code happens in the calling code.
	 */
	public static final String pay_tenpay_err_66200000 = "网络异常";
	public static final String pay_tenpay_err_66200001 = "服务端系统繁忙";
	public static final String pay_tenpay_err_66200002 = "共享登录商户身份验证失败";
	public static final String pay_tenpay_err_66200004 = "内存访问出错";
	public static final String pay_tenpay_err_66210013 = "查询订单信息出错";
	public static final String pay_tenpay_err_66210020 = "暂不支持此支付类型";
	public static final String pay_tenpay_err_66210035 = "此订单已支付成功，请勿重复支付";
	public static final String pay_tenpay_err_data = "应用出现异常，请退出重新登录";

	public static final String pay_yinlian_geting = "正在跳转银联支付，请稍侯...";

	public static final String pay_btn_now = "立即查询";
	public static final String pay_card_charging = "正在查询充值结果，请稍候...";
	public static final String pay_card_charge_no_status = "充值尚未到账，请稍候...";
	public static final String pay_wait_query = "稍后查询";
	/**
	 * Phrased as a yes/no question, so it suits a dialog that offers to keep querying or stop.
	 */
	public static final String pay_query_payresult_time_out = "未查到支付结果，是否继续查询?";
	public static final String pay_querying_payresult = "正在查询支付结果，请稍候...";
	public static final String pay_pricing = "正在处理中...";
	public static final String pay_paying = "正在支付中...";

	/** 支付确认中。 */
	public static final String pay_paying_confirm = "正在支付确认中...";

	/**
	 * Same text as pay_pricing, held in a separate constant.
	 */
	public static final String pay_handling = "正在处理中...";
	public static final String pay_order = "生成订单中";
	public static final String pay_no_charge_history = "您暂时还没有充值记录";
	public static final String pay_no_consume_history = "您暂时还没有交易记录";
	public static final String pay_quering_consume_history = "消费记录查询中，请稍候...";
	/**
	 * Uses a plain %s rather than a positional slot: String.format(pay_yuan, "12.50") yields
	 * 12.50元.
	 */
	public static final String pay_yuan = "%s元";
	public static final String pay_error_cardpassword = "密码长度错误,请重新输入！";
	public static final String pay_error_cardno = "卡号长度错误,请重新输入！";
	public static final String pay_error_pwd_to_cardno = "卡号对应的密码错误，请重新输入！";
	public static final String pay_pleast_input_id = "请输入卡号";
	public static final String pay_pleast_input_pwd = "请输入卡密码";
	public static final String pay_pleast_input_deno = "请输入卡面额";
	/**
	 * Each message gives its bound, 1 yuan and 1000 yuan, in the text only; the checks that
	 * trigger these messages are not made here.
	 */
	public static final String pay_input_deno_error = "输入的面额不能低于实际支付金额,请重新输入!";
	public static final String pay_input_correct_deno = "输入面额范围应为1~1000元";
	public static final String pay_network_unconnent = "网络连接失败，请检查网络！";
	public static final String pay_input_amount_null_error = "您输入的金额不正确,请重新输入!";
	public static final String pay_input_amount_small_error = "输入的最小金额为1元,请重新输入!";
	public static final String pay_input_amount_big_error = "输入的金额不能超过1000元,请重新输入!";
	public static final String pay_input_amount_format_error = "您输入的金额不合法,请重新输入!";
	public static final String pay_input_amount_null_error1 = "输入的金额不能为空,请重新输入!";
	/**
	 * %1$s names the field that has to be numeric, for example the card number or password label.
	 */
	public static final String pay_card_input_error = "%1$s输入应为数字,请重新输入！";
	/**
	 * Takes the name of the balance that ran short as its only argument.
	 */
	public static final String pay_pay_not_enough = "%1$s余额不足!";
	public static final String aipay_not_enough = "百钻余额不足";

	public static final String pay_client_update = "版本升级";
	/**
	 * Three update prompts: a required update, an outdated plug-in that blocks payment, and an
	 * optional update posed as a question.
	 */
	public static final String pay_important_update = "已经有新版本啦，为了更好地体验安全支付服务，请先更新版本，谢谢！";
	public static final String pay_is_overdue = "安全支付插件版本过低，无法进行支付，请下载最新版本";
	public static final String pay_confirm_update = "已经有新版本啦, 是否进行更新?";
	public static final String pay_getting_chr_trans_id = "正在获取充值流水号,请稍侯...";

	/** 应用豆支付确认提示 */
	public static final String pay_yingyongdou_paytip = "您将使用%1$s支付%2$s个%3$s （1元=%4$s）,请确认.";
	/**
	 * Five slots in order: payment method, count, unit name, the fee part inside the count, then
	 * the rate per yuan, e.g. ("百钻", "110", "钻", "10", "100钻").
	 */
	public static final String pay_yingyongdou_paytip4charge = "您将使用%1$s支付%2$s个%3$s （其中%4$s为支付手续费, 1元=%5$s）, 请确认.";
	/** 余额不足时, 提示用户 */
	public static final String pay_no_engouth_tip = "%1$s余额不足，请前往充值.";
	/**
	 * Short button caption, used where the full phrase pay_go_pay would not fit.
	 */
	public static final String pay_go = "前往";
	/** 所选面额小于支付金额 */
	public static final String pay_deno_bigger = "所选面额小于支付金额.";
	/** 扣款明细: 商品价格与存入百钻的部分 */
	public static final String pay_deno_fast_pay = "总共扣除:%1$s,其中:\n  购买商品价格:%2$s元\n  存入百钻:%3$s元（%4$s个%5$s）\n是否进行支付？";
	/** 话费支付扣款明细 */
	public static final String pay_deno_fast_pay4huajian = "购买本商品需支付%1$s元，需要扣除%2$s元话费，超出部分的%3$s元将自动充值到您账户，折合%4$s个%5$s。请确认是否支付？";
	/** 面额与支付金额不一致 */
	public static final String pay_deno_no_charge_to_pay = "面额与支付金额不一致，不能进行支付，请选择其它面额或其它支付方式";
	/** 百钻提示文字 */
	public static final String pay_charge_tip = "百钻：为您提供的虚拟币，在百度合作的游戏、音乐、阅读等产品中通行使用。";
	/** 当前不支持百钻充值 */
	public static final String pay_charge_not_support = "当前不支持百钻充值";

	/** 支付成功后引导设置账户 */
	public static final String lead_reg_1 = "本次支付成功！\u00a0您账户有剩余金额，为了您账户安全，建议您立即设置账户信息。";
	public static final String lead_reg_2 = "本次支付成功！\u00a0因为您购买了%1$s商品，为了您账户安全，建议您设置账户名称和密码。";
	public static final String lead_reg_sure = "立即设置";
	public static final String lead_reg_cancel = "下次设置";

	/**
	 * One message for payments and one for top-ups, each shown after the text-message limit has
	 * been reached.
	 */
	public static final String outtimes_4_pay = "超过短信支付次数上限,请选择其它支付方式.";
	public static final String outtimes_4_charge = "超过短信充值次数上限,请选择其它充值方式.";
	public static final String pay_warsid_error = "未设置商品信息!";
	public static final String pay_init_error = "系统未初始化!";
	public static final String getting_wipayid = "正在获取订单号,请稍侯...";
	public static final String wipay_sms_fail = "短信发送失败，请检查可能导致失败的原因：话费余额不足；手机信号异常；手机安全工具权限限制等";
	public static final String asyning_payresult = "正在同步信息,请稍侯...";

	/**
	 * The first message asks the user to check the network and retry; the second is for when
	 * syncing has failed and tells the user to contact support.
	 */
	public static final String wipay_pay_result_again = "同步信息失败,为了避免支付失败,请务必检查网络,再点击确定重试.";
	public static final String wipay_pay_result_fail = "同步信息失败,为了防止金额损失,请及时联系客服.";
	public static final String pay_szf_card_style_label = "卡类型:";
	public static final String pay_szf_new_deno_label = "卡面额:";
	public static final String pay_szf_new_other_deno_label = "其它面额:";
	public static final String pay_szf_yuan = "单位:元";

	public static final String pay_getting_chargetype_list = "获取充值方式中";

	// 支付方式手续费
	public static final String fee_rate = "包含%1$s元手续费.";
	/**
	 * fee_rate says the fee is included in the amount, while fee_rate_4_charge says it is deducted
	 * from it; both take the fee in yuan.
	 */
	public static final String fee_rate_4_charge = "扣除%1$s元手续费.";

	/** 登录界面文字 */
	public static final String pay_login_50 = "登录";
	/**
	 * The _50 suffix groups the texts of one login, registration and password-recovery screen set.
	 */
	public static final String pay_account_50 = "账户登录";
	public static final String pay_account_user_50 = "账户名称:";
	public static final String pay_login_pwd_50 = "账户密码:";
	public static final String pay_account_login_user_50 = "请输入账户名称";
	public static final String pay_account_password_login_hint_50 = "请输入账户密码";
	/**
	 * Hints giving 6-16 as the limits, matching the length messages pay_account_length_less_6_50
	 * through pay_pwd_length_more_32_50.
	 */
	public static final String pay_account_hint_50 = "6-16个数字与字母";
	public static final String pay_account_password_hint_50 = "6-16个字符,区分大小写";
	public static final String pay_forget_password_50 = "忘记密码?";
	public static final String pay_btn_fast_reg_50 = "一键注册";
	public static final String pay_btn_sure_50 = "登录账户";
	public static final String pay_btn_cancel_50 = "取消";

	/** 注册文字 */
	public static final String pay_btn_reg_50 = "注册";
	public static final String pay_account_reg_50 = "账户注册";
	public static final String pay_user_name_reg_50 = "用户名注册";
	public static final String pay_phonenum_reg_50 = "手机号注册";
	public static final String pay_reg_password_50 = "账户密码:";
	public static final String pay_auto_get_50 = "随机";
	public static final String pay_protocol_warn_50 = "同意服务协议";
	public static final String pay_reg_warn_50 = "本手机号码作为您的悦付账号";
	/**
	 * Tells the user that registering by phone number sends a text message and names its cost.
	 */
	public static final String pay_sms_warn_50 = "手机号注册将会发送短信验证身份,0.1元通信费由运营商收取.";

	/** 找回密码文字 */
	public static final String pay_forget_password_title_50 = "忘记密码";
	public static final String pay_phone_num_50 = "本手机号码的账号密码找回";
	public static final String pay_reset_password_50 = "重置密码:";
	public static final String pay_Retrieve_50 = "一键找回";
	public static final String pay_contact_warn_50 = "其他账号找回,请联系我们";
	public static final String pay_email_warn_50 = "客服邮箱:";
	public static final String pay_phone_warn_50 = "客服电话:";
	/**
	 * Default contact values shown after the labels pay_email_warn_50 and pay_phone_warn_50.
	 */
	public static final String pay_email_default_warn_50 = "service@paycenter.example";
	public static final String pay_phone_default_warn_50 = "400-00000000";

	/** 登录界面提示文字 */
	public static final String pay_account_null_50 = "请输入账户名称";
	/**
	 * The messages name 6 and 16 as the limits; pay_account_rules_50 adds that a name may not be
	 * all digits.
	 */
	public static final String pay_account_length_less_6_50 = "账户名称长度不能小于6位";
	public static final String pay_account_length_more_32_50 = "账户名称长度不能大于16位";
	public static final String pay_account_rules_50 = "账户名称不能为纯数字";

	public static final String pay_pwd_null_50 = "账户密码不能为空";
	public static final String pay_pwd_length_less_6_50 = "账户密码长度不能小于6位";
	public static final String pay_pwd_length_more_32_50 = "账户密码长度不能大于16位";

	/**
	 * The question pairs with the two button captions that follow, one to send again and one to
	 * cancel.
	 */
	public static final String pay_sms_not_reach_50 = "抱歉! 短信暂未收到,是否继续发送短信?";
	public static final String pay_sms_send_50 = "再次发送";
	public static final String pay_sms_cancel_50 = "取消发送";
	/**
	 * Both messages cover a device with no SIM card, one for sending messages and one for
	 * phone-number registration.
	 */
	public static final String pay_not_sim_50 = "无SIM卡不能发送短信";
	public static final String pay_not_sim_reg_50 = "无SIM卡,不支持手机号码注册";
	public static final String pay_exist_phone_50 = "手机号码已注册,不允许再次注册";
	public static final String pay_reg_fail_50 = "手机号码注册失败";
	public static final String pay_send_sms_fail_50 = "短信发送失败,请检查可能导致失败的原因:话费余额不足;手机信号异常;手机安全工具权限限制等.";

	public static final String pay_not_account_50 = "没有钱包账户?";

	/**
	 * Four slots: total, item price, the party charging the fee, and the fee; \n breaks the
	 * breakdown into lines.
	 */
	public static final String pay_charge_rate_msg = "本次共需支付:%1$s,其中:\n  商品价格:%2$s\n  %3$s收取手续费:%4$s.";

	public static final String pay_charge_rate_error = "充值异常.";

	/** 正在激活账户,请稍侯... */
	public static final String now_activing = "正在激活账户,请稍侯...";
	/** 您的%1$s是否付款成功? */
	public static final String error_order_pay_tip = "您的%1$s是否付款成功?";
	/** 是 */
	public static final String error_order_tip_success = "是";
	/** 否 */
	public static final String error_order_tip_error = "否";
	/** 您的支付宝是否付款成功? */
	public static final String error_order_tip_alipay = "您的支付宝是否付款成功?";
	/** 您的财付通是否付款成功? */
	public static final String error_order_tip_tenpay = "您的财付通是否付款成功?";
	/** 您的银联是否付款成功? */
	public static final String error_order_tip_hanxin = "您的银联是否付款成功?";
	/** 您的支付是否付款成功? */
	public static final String error_order_tip = "您的支付是否付款成功?";

	/** 正在检测安全支付服务版本 */
	public static final String check_version_ebpay = "正在检测安全支付服务版本";
	/** 为保证您的交易安全，需要您安装百度安全支付服务，才能进行付款。点击确定，立即安装 */
	public static final String confirm_install = "为保证您的交易安全，需要您安装百度安全支付服务，才能进行付款。\n\n点击确定，立即安装。";
	/** 安装提示 */
	public static final String confirm_install_hint = "安装提示";
	/** 正在检查最新版本，请稍候... */
	public static final String query_version = "正在检查最新版本，请稍候...";
	/**
	 * The 1M threshold and the non-wifi condition are stated only in this text.
	 */
	public static final String apk_too_big = "当前下载文件大于1M，检测当前网络为非wifi，是否继续下载？";

	/**
	 * apk_must_download is for updates that must be installed, apk_not_must_download for ones that
	 * are only recommended.
	 */
	public static final String apk_must_download = "当前版本过低，需更新后才能继续使用！";
	public static final String apk_not_must_download = "检测到新版本，建议更新后再使用。";
	public static final String download_at_once = "立即更新";
	public static final String download_promt = "正在下载中...";
	public static final String soft_update_title = "版本更新提示";
	public static final String soft_update_later = "稍后更新";
	public static final String soft_updating = "正在更新";
	/**
	 * Same text as pay_btn_cancel and pay_Cancel, kept as its own constant for the update dialog.
	 */
	public static final String cancel_text = "取消";

}
