/*
 * Static factory for RequestInfo descriptors, one per payment-service endpoint, none of which
 * sends anything itself. Each method collects name/value parameters, prefixes a fixed endpoint URL
 * with API_SECRET, and chains setters for HTTP method, compression, cache use and auth level
 * before returning the descriptor. Sensitive values such as phone, card and identity numbers,
 * session data and passwords go through the SafePay singleton and are sent together with the "key"
 * value from SafePay.getpw(). Some requests also read the payment token from the Account singleton
 * or app identity fields from MyApplication, so those must be set up before the call.
 */
package com.baidu.android.pay.api;

import static com.baidu.android.pay.cache.CacheConstants.API_SECRET;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.pay.SafePay;
import com.baidu.android.pay.cache.RequestInfo;
import com.baidu.android.pay.cache.ResMethod;
import com.baidu.android.pay.cache.ResType;
import com.baidu.android.pay.util.Account;
import com.baidu.android.pay.util.codec.MD5;
import com.pelsanex.plat.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class ApiRequest {

    /**
     * Private so the class is used only through its static methods.
     */
    private ApiRequest() {

    }

    /**
     * 获取图片
     *
     * @param url
     * @return
     */
    public static RequestInfo getImageRequest(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = API_SECRET + url;
        }
        return new RequestInfo(ResType.image, url).setMethod(ResMethod.get).setCompress(false).setUseCache(true).setAuthLevel(RequestInfo.AUTHLEVEL_PUBLIC);
    }

    /**
     * 远程直接支付
     *
     * @param token
     * @return
     */
    public static RequestInfo getDirectPayRequest(String token) {
        // The token is appended verbatim after '?', with no encoding, so it must already be
        // query-string text.
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/api/0/pay/0/android_direct/0?" + token).setMethod(ResMethod.get).setCompress(true)
                .setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }

    /**
     * android获取cashdesk 数据信息及支持银行列表
     *
     * @param sp_no
     * @param pay_type
     * @param version
     * @return
     */
    public static RequestInfo getCashdeskRequest(String sp_no, int pay_type, String version) {
        final List<NameValuePair> paramsa = new ArrayList<NameValuePair>();
        paramsa.add(new BasicNameValuePair("sp_no", sp_no));
        // String concatenation turns the int into its decimal text, e.g. 2 becomes "2".
        paramsa.add(new BasicNameValuePair("pay_type", pay_type + ""));
        paramsa.add(new BasicNameValuePair("version", version));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/cashdesk/0").setParams(paramsa).setMethod(ResMethod.get).setCompress(true).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }
    
    /**
     * 获取手机校验码
     * @param context
     * @param phone_number
     * @param account_no
     * @param card_type
     * @param bind_flag
     * @param true_name
     * @param identity_code
     * @param order_no
     * @param sp_no
     * @param total_amount
     * @return
     */
    public static RequestInfo getSendSmsRequest(Context context,String phone_number,String account_no,String card_type,boolean bind_flag,String true_name,String identity_code,String order_no,String sp_no,String total_amount) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Each sensitive field is always sent: empty or null input becomes an empty string, and
        // anything else is replaced by its SafePay encryption.
        if (TextUtils.isEmpty(phone_number))
            params.add(new BasicNameValuePair("phone_number", ""));
        else
            params.add(new BasicNameValuePair("phone_number", SafePay.getInstance().encrypt(phone_number)));
        if (TextUtils.isEmpty(account_no))
            params.add(new BasicNameValuePair("card_no", ""));
        else
            params.add(new BasicNameValuePair("card_no", SafePay.getInstance().encrypt(account_no)));
        if (TextUtils.isEmpty(identity_code))
            params.add(new BasicNameValuePair("identity_code", ""));
        else
            params.add(new BasicNameValuePair("identity_code", SafePay.getInstance().encrypt(identity_code)));
       
        // The key from getpw() goes with the encrypted fields above.
        params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
        params.add(new BasicNameValuePair("true_name", true_name));
        params.add(new BasicNameValuePair("identity_type", "1"));
        if (TextUtils.isEmpty(identity_code))
            identity_code = "";
        
        params.add(new BasicNameValuePair("card_type", card_type));
        
        
        // The boolean is sent as "1" for true and "0" for false.
        params.add(new BasicNameValuePair("bind_flag", String.valueOf(bind_flag?1:0)));
        
        
        // The payment token comes from the Account singleton for this context.
        params.add(new BasicNameValuePair("token", Account.getInstance(context).getBfbToken()));
        
        
        params.add(new BasicNameValuePair("order_no",order_no));
        params.add(new BasicNameValuePair("sp_no", sp_no));
        
        params.add(new BasicNameValuePair("total_amount", total_amount));
        
        
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/easypay/0/android_sendsms/0").setMethod(ResMethod.get).setParams(params).setCompress(true)
                .setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }
    

    /**
     * get cashdesk 数据信息
     *
     * @param params
     * @return
     */
    public static RequestInfo getCashDeskRequest(List<NameValuePair> params) {
        // Unlike getCashdeskRequest, which differs only by letter case, this posts caller-supplied
        // params and never sets compression.
        return new RequestInfo(ResType.api, API_SECRET + "https://www.payservice.example/_u/cashdesk/android_pay").setMethod(ResMethod.post).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }

    /**
     * do pay
     *
     * @param params
     * @param token
     * @return
     */
    public static RequestInfo doPay(List<NameValuePair> params, String token) {
        // The token is part of the URL while the params list is attached separately.
        return new RequestInfo(ResType.api, API_SECRET + "https://www.payservice.example/android/0/pay/0?" + token).setMethod(ResMethod.post).setParams(params).setMethod(ResMethod.get)
                .setAuthLevel(RequestInfo.AUTHLEVEL_USER).setCompress(false);
    }

    /**
     * 查询支付结果，请求带MD5签名
     *
     * @param name
     * @param order_no
     * @param bank_no
     * @return
     */
    public static RequestInfo getPayResultRequest(String name, String order_no, String bank_no) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("name", name));
        params.add(new BasicNameValuePair("order_no", order_no));
        params.add(new BasicNameValuePair("bank_no", bank_no));
        // The signed text uses the fixed order order_no, name, bank_no, then key, which differs
        // from the order of the params above; e.g. order_no=A1, name=n, bank_no=B gives
        // "order_no=A1&name=n&bank_no=B&key=" plus the constant. Renaming or reordering any part
        // changes the MD5 sign.
        final String md5Str = "order_no=" + order_no + "&name=" + name + "&bank_no=" + bank_no + "&key=" + "YOUR_SIGN_KEY";
        params.add(new BasicNameValuePair("sign", MD5.toMD5(md5Str)));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/mc/0/android_interface/0").setMethod(ResMethod.get).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setCompress(false);
    }
    
    /**
     * Overload keyed only by token, for the phone-card payment result; unlike the signed variant
     * it asks for compression.
     */
    public static RequestInfo getPayResultRequest(String token) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("token", token));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/phone_card/0/loading_pay_info_android").setMethod(ResMethod.get).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER).setCompress(true);
    }

    /**
     * 
     * @param loginname
     * @return
     */
    public static RequestInfo getIsRepairResultRequest(String loginname) {
        // Posts the login name to the repair-query endpoint.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("login_name", loginname));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/_u/easypay/query_repair_android").setMethod(ResMethod.post).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }
    

    
    /**
     * 支持银行列表以及银行简称
     */
    public static RequestInfo getBankInfoListRequest() {

        // The bank list is fixed in the URL query and may be served from cache.
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/bank/0?query_name=query_bank_list&source_flag=3").setMethod(ResMethod.get).setAuthLevel(RequestInfo.AUTHLEVEL_USER)
                .setUseCache(true).setCompress(true);

    }
    
    /**
     * 解绑银行卡
     */
    public static RequestInfo unbindingCardRequest(String account_no) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account_no",account_no));
        
        // Unbinding a card posts the account number and turns caching off.
        return new RequestInfo(ResType.api, API_SECRET + "https://www.payservice.example/_u/android/easypay/cancelbind").setMethod(ResMethod.post).setParams(params)
        		.setAuthLevel(RequestInfo.AUTHLEVEL_USER)
                .setUseCache(false).setCompress(false);

    }


    /**
     * 根据卡号查询银行代码
     */
    public static RequestInfo getBankInfoRequest(String card_no) {

        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("card_no", card_no));
        // new_version is always sent as "1".
        params.add(new BasicNameValuePair("new_version", "1"));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/bankCode/0").setMethod(ResMethod.get).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }


    public static RequestInfo getDebitListRequest() {
        // The list stays empty; the query is carried in the URL itself.
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/debitbank/0?query_name=query_bank_list&source_flag=3").setMethod(ResMethod.get).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }

    /**
     * APP升级api android升级接口
     *
     * @param v_code
     * @return
     */
    public static RequestInfo getUpgradeRequest(String v_code) {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        // source_flag "3" matches the value in the bank-list URLs.
        params.add(new BasicNameValuePair("app_version", v_code));// app_version当前app版本号
        params.add(new BasicNameValuePair("source_flag", "3"));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/update/0?app_no=payapp").setMethod(ResMethod.get).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }
    
    
    /**
     * 密码修复
     * @param loginName
     * @param tureName
     * @param payPwd
     * @param who
     * @param type
     * @param answer
     * @param token
     * @return
     */
    public static RequestInfo rePair(String loginName,String tureName,String payPwd,String who,String type,String answer,String token){
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("login_name", loginName));
        params.add(new BasicNameValuePair("true_name", tureName));
        
        
        // The SafePay value is fetched once into spp here and a second time for pay_pwd below;
        // pay_pwd and confirm_pay_pwd therefore come from separate getSafeStr(1) calls.
        String spp = SafePay.getInstance().getSafeStr(1);
        
        params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
        params.add(new BasicNameValuePair("pay_pwd",SafePay.getInstance().getSafeStr(1)));//注意这里是两个相同的参数。
        params.add(new BasicNameValuePair("confirm_pay_pwd", spp));//注意这里是两个相同的参数。
        
        params.add(new BasicNameValuePair("who",who));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("answer",answer));
        
        params.add(new BasicNameValuePair("token",token));
        return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/_u/easypay/repair_android").
        setMethod(ResMethod.post).setParams(params).setParams(params).setAuthLevel(RequestInfo.AUTHLEVEL_USER);
    }
    
    
    
    public static RequestInfo getUserInfo(String bduss) {
    	 final List<NameValuePair> params = new ArrayList<NameValuePair>();
         // The session value is encrypted with a "BDUSS=" prefix before it is sent.
         params.add(new BasicNameValuePair("bduss", SafePay.getInstance().encrypt("BDUSS="+bduss)));
         params.add(new BasicNameValuePair("key", SafePay.getInstance().getpw()));
         // App id, timestamp and sign are read from the MyApplication singleton's fields, so they
         // must be filled before this call.
         params.add(new BasicNameValuePair("appdi", MyApplication.getInstance().mAppID));
         params.add(new BasicNameValuePair("timestamp", MyApplication.getInstance().mTimestamp));
         params.add(new BasicNameValuePair("sign", MyApplication.getInstance().mSign));
         // Unlike the other API requests this one is public-level and never uses the cache.
         return new RequestInfo(ResType.api, API_SECRET + "http://www.payservice.example/android/0/login_ab/0").setMethod(ResMethod.get).setParams(params).setCompress(false).setUseCache(false)
                 .setAuthLevel(RequestInfo.AUTHLEVEL_PUBLIC);
    }
}
