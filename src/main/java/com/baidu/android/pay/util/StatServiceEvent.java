/*
 * Holds statistics event names and codes as constants only. The string constants name interface,
 * top-up, login, app-start and merged pay-flow events. The int constants run from 2606 to 2619,
 * and each event code is followed by its success code one higher. Nothing here sends or records
 * events. Changing a value changes the name or code that any user of the constant gets, while
 * renaming a field does not.
 */
package com.baidu.android.pay.util;

/**
 * stat收集事件
 * 
 */
public final class StatServiceEvent {

    /**
     * Private, so the class can't be instantiated and serves only to group constants.
     */
    private StatServiceEvent() {
    }

    // 支付方式选择返回
    public static final String   SELECT_PAY_TYPE_ENVENT = "selectPayType";

    // 获取短信验证码
    public static final String   GET_MESAGE_VODE_ENVENT = "getMesageVode";

    // 确认流程 确认按钮点击
    public static final String   SELECT_CONDIRM_PAY_ENVENT = "confirmPay";

    // 动态密码页设置密码
    public static final String   SETTING_PWD_EVENT    = "SetPwd";

    // 添加新卡
    public static final String   ADD_NEW_CARD_EVENT   = "addNewCard";

    // 动态密码页：支付控件处理结果
    public static final String   PAY_RESULT_EVENT     = "payResult";

    /**
     * String event name in the same camel-case style as the events above, unlike the snake-case
     * names further down.
     */
    public static final String   BANK_CARD_QUERY_EVENT     = "bankCardQuery";
    
    /**
     * Another camel-case string event name, declared alongside the bank-card query event.
     */
    public static final String   HEAD_IMAGE_CLICK_EVENT     = "headImageClick";
    
    /**
     * Last of this group of camel-case string event names; the top-up group follows.
     */
    public static final String   LOGOUT_CLICK_EVENT     = "logoutClick";
    
    
    // 充值界面交互统计开始
    // 充值界面机型－手机－选择充值面额
    public static final String   PHONE_SELECT_OPERATOR     = "phoneselected_operator";

    // 充值界面机型－手机－选择充值面额
    public static final String   PHONE_SELECTED_OPERATOR     = "phoneSeledOperator";
    
    // 充值界面机型－游戏点卡－选择充面额
    public static final String   GAME_SELECT_OPERATOR     = "gameSelOperator";

    // 充值界面机型－游戏点卡－提交
    public static final String   GAME_SELECTED_OPERATOR     = "gameSeledOperator";
    
    //充值界面机型－短信充值卡－选择类型
    public static final String   SMS_SELECT_OPERATOR     = "smsSelOperator";
    
    //充值界面机型－短信充值卡－提交
    public static final String   SMS_SELECTED_OPERATOR     = "smsSeledOperator";
    
    //充值界面机型－手机－选择充值类型
    public static final String   PHONE_SELECT_VALUE     = "phoneSelValue";
    
    // 充值界面机型－手机－选择充值类型
    public static final String   PHONE_SELECTED_VALUE     = "phoneSeledValue";
    
    //充值界面机型－游戏点卡－选择充值类型
    public static final String   GAME_SELECT_VALUE     = "gameSelValue";
    
    //充值界面机型－游戏点卡－提交
    public static final String   GAME_SELECTED_VALUE     = "gameSeledValue";
    
    //充值界面机型－短信充值卡－选择类型
    public static final String   SMS_SELECT_VALUE     = "smsSelValue";
    
    //充值界面机型－短信充值卡－提交
    public static final String   SMS_SELECTED_VALUE     = "smsSeledValue";
    
    //充值界面交互统计结束
    
    
    
    
    
    // 登陆统计
    public static final String   LOGIN_STATISTICS    = "login_statistics";
    
    // app启动统计
    public static final String   APP_START    = "app_start";
    
    
    //-----------------------------一键注册统计开始--------------------------

    // 一键注册
    public static final int   USER_ONEKEY_REG_EVENT       = 2606;

    // 一键注册成功
    public static final int   USER_ONEKEY_REG_SUUESS       = 2607;

    // 普通注册
    public static final int   USER_NORMAL_REG__EVENT       = 2608;

    // 普通注册成功
    public static final int   USER_NORMAL_REG_SUUESS       = 2609;

    // QQ登陆
    public static final int   USER_QQ_LOGIN__EVENT         = 2610;

    // QQ登陆成功
    public static final int   USER_QQ_LOGIN__SUUESS        = 2611;

    // 新浪登陆
    public static final int   USER_SINA_LOGIN__EVENT        = 2612;

    // 新浪登陆成功
    public static final int   USER_SINA_LOGIN__SUUESS        = 2613;

    // 多酷登陆
    public static final int   USER_DUOKU_LOGIN__EVENT       = 2614;

    // 多酷登陆成功
    public static final int   USER_DUOKU_LOGIN__SUUESS      = 2615;
    
 // 短信登陆
    public static final int   USER_SMS_LOGIN__EVENT       = 2616;

    // 短信登陆成功
    public static final int   USER_SMS_LOGIN__SUUESS      = 2617;

 // 普通登陆
    public static final int   USER_NOR_LOGIN__EVENT       = 2618;

    // 普通登陆成功
    public static final int   USER_NOR_LOGIN__SUUESS      = 2619;

    //-----------------------------合并流程*开始*-----------------------------
    //账户余额：重新进入收银台
    public static final String   EVENT_ENTER_BLANCE  = "event_enter_blance";
    //快捷支付：快捷绑卡－信用卡－进入收银台
    public static final String   EVENT_ENTER_FASTEBIND  = "event_enter_fast_ebind";
    //快捷支付：快捷绑卡－借记卡－进入收银台
    public static final String   EVENT_ENTER_FASTDBIND  = "event_enter_fast_dbind";
    //快捷支付:已绑卡-进入收银台
    public static final String   EVENT_ENTER_FASTBOND  = "event_enter_fast_bond";
    //短信支付：进入短信支付确定界面
    public static final String   EVENT_ENTER_SMSPAY  = "event_enter_sms_pay";
    //短信支付：短信发送状态
    public static final String   EVENT_SMSMESSAGE_STATE  = "event_send_sms_state";
    //-----------------------------合并流程*结束*-----------------------------
}
