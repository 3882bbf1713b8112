/*
 * Collects the string names used as keys for locally cached values, such as the user id, phone
 * number, configuration versions and payment keys. The class holds only constants and has no state
 * or methods.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.utils;

/**
 * The value of each constant, not its Java name, is what ends up in storage, so changing a value
 * leaves entries written under the old value unreachable. HELP_INFO_KEY is also used by
 * InitKeyUtil as the name of a whole SharedPreferences file, which clearAllPrefs wipes.
 */
public class CacheKeys {
    /**
     * 本地缓存标记
     */
    public static final String LOCAL_CACHE_FLAG_KEY = "local_cache_flag";

    /**
     * 本地缓存userId
     */
    public static final String USER_ID_KEY = "user_id";

    /**
     * 用户手机号缓存key
     */
    public static final String USER_PHONE_KEY = "user_phone";

    /**
     * 配置信息版本号key
     */
    public static final String CFG_VERSION_KEY = "CfgVersion";

    /**
     * 使用说明信息版本号key
     */
    public static final String HELP_VERSION_KEY = "help_version";

    /**
     * 使用说明信息key
     */
    public static final String HELP_INFO_KEY = "HelpInfo";

    /**
     * 用户的dc缓存key
     */
    public static final String USER_DC_KEY = "user_dc";

    /**
     * 短信配置信息版本号key
     */
    public static final String SMS_CFG_VERSION_KEY = "SMSCfgVersion";

    // 支付宝密钥相关缓存
    /**
     * 支付宝rsa私钥
     */
    public static final String ALI_RSA_PRIVATE_KEY = "ali_rsa_private";

    /**
     * 支付宝alipay公钥
     */
    public static final String ALI_ALIPAY_PUBLIC_KEY = "ali_alipay_public";

    /**
     * 联通支付缓存
     */
    public static final String HUAJIAN_UNICOM_PAY_KEY = "huajian_unicom_pay";
    
    /**
     * 电信支付缓存
     */
    public static final String HUAJIAN_TELECOM_PAY_KEY = "huajian_telecom_pay";
    
    /**
     * 支付 hub中Tips缓存
     */
    public static final String PAY_HUB_TIPS_KEY = "pay_hub_tips";

    /**
     * 快速支付密钥
     */
    public static final String FAST_PAY_SECRET_KEY = "fast_pay_key";

    /**
     * 快速支付的URL
     */
    public static final String FAST_PAY_URL_KEY = "fast_pay_url";

    /**
     * 快速支付的CPID
     */
    public static final String FAST_PAY_CPID_KEY = "fast_pay_cpid";

}
