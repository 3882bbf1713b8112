/*
 * Runs the screen where a user enters the details for binding a quick-pay bank card: card type and
 * bank, expiry and security code for credit cards, name, ID number, phone, SMS code and an
 * agreement checkbox. Business state lives in a BindFastSecondAgent (bind info, bank list,
 * selected bank and card type). It is loaded from the saved Bundle or the launching Intent before
 * any view is built, and saved again on recreation. Every edit runs checkNext so the pay button is
 * enabled only when all required fields are filled; pressing it runs isFormValid, which copies
 * values into the bind info, and then hands off to the agent. Agent results come back as messages
 * on BindHandler, which also drives the SMS resend countdown, and onPrepareDialog fills in the
 * numbered dialogs the flow shows.
 */
package com.baidu.android.pay.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.agent.BindFastSecondAgent;
import com.baidu.android.pay.data.BindFastInfo;
import com.baidu.android.pay.model.BankInfo;
import com.baidu.android.pay.model.BankInfoResult;
import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.util.CheckUtils;
import com.baidu.android.pay.util.GlobalUtil;
import com.baidu.android.pay.view.DateDialog;
import com.baidu.android.pay.view.DateDialog.OnDataSelectedListener;
import com.baidu.android.pay.view.ListDialog;
import com.baidu.android.pay.view.ListDialog.OnListItemClickListener;
import com.baidu.android.pay.view.LoadingDialog;
import com.baidu.android.pay.view.PromptDialog;
import com.baidu.android.pay.view.SafeEditText;
import com.baidu.mobstat.StatService;

import java.math.BigDecimal;

/**
 * 
 * 输入绑定快捷的银行卡信息
 *
 */
@SuppressLint("NewApi")
public class BindFastSecondAcitvity extends AbstractPayActivity implements TextWatcher{
    /**
     * Message code that stops the SMS countdown at once and re-enables the get-code button; both
     * buttons of dialog 10 post it.
     */
    public  static final int       MSG_CHANGE_TEXT2         = 0x800;
    
    /**
     * Bundle keys shared by onSaveInstanceState and initData; the bind info itself uses the
     * literal key "bankinfo" in both places.
     */
    private static final String SAVE_BANKS = "SAVE_BANKS";
    private static final String SAVE_SELECT_BANK="SAVE_SELECT_BANK";
    private static final String SAVE_SELECTED_PAY_MODE="SAVE_SELECTED_PAY_MODE";
    /**
     * Holds the remaining countdown seconds, so a countdown survives activity recreation.
     */
    private static final String SAVE_DEALY="SAVE_DEALY";
    
    /**
     * Delay before the first countdown tick; later ticks use BindHandler.MAX_DELAY (1000 ms).
     * Starting from 60, the button is re-enabled after 200 + 59 × 1000 = 59,200 ms.
     */
    private static final int TMP_TIME_TO_CHANGE_TEXT =200;
    private static final int MSG_CHANGE_TEXT         = 0x400;
    /**
     * Number of ticks in one countdown; getMessageCode loads it into delay.
     */
    private static final int TIME_COUNT              = 60;
    /**
     * Seconds left before the code can be requested again; 0 means no countdown is running and the
     * button is enabled.
     */
    private  int       delay                    = 0;
    
    private LinearLayout mCardArea;          //卡片信息区域
    private ImageView mBankImg;              //银行图标
    private TextView mCardName;              //银行卡信息
    private View mMoreBank;                  //更多银行
    private LinearLayout mCreditArea;        //信用卡信息区域
    private TextView mDate ;                 //有效日期
    private SafeEditText mCvv2;              //安全码
    private EditText mTrueName;              //用户姓名
    private EditText mIdCard;                //身份证号
    private EditText mMobilePhone;           //手机号码
    private TextView mGetVcode;              //获取验证码
    private EditText mMessageNcode;          //短信验证
    private CheckBox mProtocol;              //协议
    private TextView mPortocolText;          //查看协议说明
    
    /**************业务相关******************/
    private BindFastSecondAgent mAgent = null;
    /**
     * Four-character year chosen in the date dialog; while empty, credit-card forms cannot pass
     * checkNext or isFormValid.
     */
    private String mYear;
    /**
     * Two-character month from the date dialog; only the last two year digits plus this month go
     * into the bind info.
     */
    private String mMonth;
    /**
     * Created before the agent because the agent's constructor receives it to post results back.
     */
    private BindHandler mHandler = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the handler must exist before the agent, and initData must fill the
        // agent before initView reads mBindInfo from it.
        super.onCreate(savedInstanceState);
        addContentView(Res.layout(this,"ebpay_layout_bind_fast_second"));
        
        mHandler = new BindHandler();
        mAgent = new BindFastSecondAgent(this,getCallingPid(),mHandler);
        initData(savedInstanceState);
        // Without bind info there is nothing to bind, so the activity closes before touching any
        // view.
        if(mAgent.mBindInfo == null) {
            finish();
            return;
        }
        initView();
        initEvent();
        checkNext();
        checkFocus();
        // The keyboard is raised only when the bank is fixed; when the user still has to pick a
        // bank, the first step is a dialog, not typing.
        if(mMoreBank.getVisibility() == View.GONE) {
            showInputSoft();
        }
  
        // A countdown restored from saved state resumes here; the first tick comes 200 ms later
        // and decrements delay before showing it.
        if(delay > 0) {
            mHandler.removeMessages(MSG_CHANGE_TEXT);
            mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, TMP_TIME_TO_CHANGE_TEXT);
            mGetVcode.setText(Res.string(this,"ebpay_sended_lable"));
            mGetVcode.setEnabled(false);
        }
    }
    
    /**
     * On recreation all five values come from the Bundle. On a fresh start only the bind info
     * comes from the Intent extra, and its bank becomes the preselected bank, so mBanks stays null
     * and initEvent fetches it.
     */
    private void initData( Bundle savedInstanceState ) {
        if(savedInstanceState != null) {
            mAgent.mBindInfo = (BindFastInfo)savedInstanceState.getSerializable("bankinfo");
            mAgent.mBanks = (BankInfoResult)savedInstanceState.getSerializable(SAVE_BANKS);
            mAgent.mSelectBankInfo = (BankInfo)savedInstanceState.getSerializable(SAVE_SELECT_BANK);
            mAgent.mSelectCardType = savedInstanceState.getInt(SAVE_SELECTED_PAY_MODE);
            delay = savedInstanceState.getInt(SAVE_DEALY);
        }else {
            mAgent.mBindInfo = (BindFastInfo) getIntent().getSerializableExtra("bankinfo");
            mAgent.mSelectBankInfo = mAgent.mBindInfo.getmBankInfo();
        }
    }
    
    private void initView() {
        mCardArea = (LinearLayout) findViewById(Res.id(this, "card_area"));
        mBankImg = (ImageView)findViewById(Res.id(this,"bankImg"));
        mCardName = (TextView) findViewById(Res.id(this, "card_name"));
        mMoreBank = findViewById(Res.id(this, "more_bank"));
        mCreditArea = (LinearLayout) findViewById(Res.id(this, "credit_area"));
        
        mDate = (TextView) findViewById(Res.id(this, "valid_data"));
        mCvv2 = (SafeEditText) findViewById(Res.id(this, "ebpay_cvv2_id"));
        mTrueName = (EditText) findViewById(Res.id(this, "ebpay_true_name_id"));
        mIdCard = (EditText) findViewById(Res.id(this, "id_card"));
        mMobilePhone = (EditText) findViewById(Res.id(this, "ebpay_mobile_phone_id"));
        mGetVcode = (TextView) findViewById(Res.id(this,"ebpay_get_vcode_id"));
        mMessageNcode = (EditText) findViewById(Res.id(this,"ebpay_message_vcode_id"));
        mProtocol = (CheckBox) findViewById(Res.id(this,"ebpay_protocol"));
        mPortocolText = (TextView) findViewById(Res.id(this,"ebpay_protocol_text"));
        
        // The order-info view set up by the base class is hidden on this screen.
        mOrderInfoView.setVisibility(View.GONE);
        
        // A nonzero card type in the bind info means the bank and type are already known: the
        // label is fixed and the more-bank arrow hidden. Otherwise the user must choose, and the
        // label shows the restored choice or the choose-bank prompt.
        if(mAgent.mBindInfo.getmBankInfo() != null
           && mAgent.mBindInfo.getmBankInfo().cardtype != 0) {
            setBankName(mAgent.mBindInfo.getmBankInfo());
            mMoreBank.setVisibility(View.GONE);
        }
        else {
            if(mAgent.mSelectBankInfo != null) {
            setBankName(mAgent.mSelectBankInfo);
            }else
            {
                mCardName.setText(Res.getString(this, "ebpay_choose_bank"));
                // With no bank chosen the type is unknown, so the credit-only fields stay hidden.
                mCreditArea.setVisibility(View.GONE);
            }
            mMoreBank.setVisibility(View.VISIBLE);
        }
        // Name and ID are prefilled from the user profile in mPayContent; the ID is used only when
        // certificate_type is 1.
        if(null != mPayContent && null != mPayContent.user) {
            if(!TextUtils.isEmpty(mPayContent.user.true_name)) {
            mTrueName.setText(mPayContent.user.true_name);
            }
            if(mPayContent.user.certificate_type == 1
                   && !TextUtils.isEmpty(mPayContent.user.certificate_code)) {
                mIdCard.setText(mPayContent.user.certificate_code);
            }
        }
    }
    
    /**
     * Builds the label as bank name, a space, then the credit or debit wording. Card type 1 shows
     * the expiry and CVV area; any other value hides it and is labelled debit. checkNext runs
     * afterwards because the type changes which fields are required.
     */
    private void setBankName(BankInfo bankinfo) {
        StringBuilder sb = new StringBuilder();
        sb.append(bankinfo.bankname).append(" ");
        if(bankinfo.cardtype == 1) {
        sb.append(Res.getString(this, "ebpay_pay_mode_credit"));
        mCreditArea.setVisibility(View.VISIBLE);
        }
        else {
            mCreditArea.setVisibility(View.GONE);
            sb.append(Res.getString(this, "ebpay_pay_mode_debit"));
        }
        mCardName.setText(sb.toString());
        checkNext();
    }
    
    private void initEvent() {
        // The card area becomes clickable only when the user must choose a bank, so this must run
        // after initView has set mMoreBank's visibility. The bank list is requested once here
        // unless it was restored from the Bundle.
        if(mMoreBank.getVisibility() == View.VISIBLE) {
            //选择银行卡//
            mCardArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dialog 5 is the card-type list prepared in onPrepareDialog; choosing there
                    // leads on to the bank list, dialog 6.
                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 5);
                }
            });
            if(mAgent.mBanks == null) {
                mAgent.request(40984);
            }
        }
        //有效期//
        mDate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog dd = new DateDialog(BindFastSecondAcitvity.this);
                dd.setOnDateSelectedListener(new OnDataSelectedListener() {
                    
                    @Override
                    public void onSelected(String year, String month) {
                        // A year is accepted only if it has 4 characters and a month only if it
                        // has 2. The text shows month, a slash, then the last two year digits, so
                        // a year ending in 30 with month 07 shows "07/30".
                        if(year!= null && year.length() == 4) {
                        mYear = year;
                        if(month != null && month.length() == 2) {
                        mMonth = month;
                        }
                        if(!TextUtils.isEmpty(mYear.substring(2)) && !TextUtils.isEmpty(mMonth)){
                        mDate.setText(mMonth + "/" + mYear.substring(2));
                        }
                        }
                        // Runs even when the selection was rejected, so the button state always
                        // reflects mYear.
                        checkNext();
                    }
                });
                dd.show(mYear, mMonth);
                
            }
        });
        // The activity is its own TextWatcher; its afterTextChanged only calls checkNext, so each
        // edit re-evaluates the pay button.
        mCvv2.addTextChangedListener(this);
        
        mTrueName.addTextChangedListener(this);
        
        // Separate watcher with the same effect as the activity's: any change to the ID re-runs
        // checkNext.
        mIdCard.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                checkNext();
            }
        });
        mMobilePhone.addTextChangedListener(this);
        mGetVcode.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A statistics event is recorded before the request; getMessageCode does its own
                // validation.
                StatService.onEvent(BindFastSecondAcitvity.this, "getMesageVode",Res.getString(BindFastSecondAcitvity.this, "ebpay_getvode_bindding"));
                getMessageCode();
            }
        });
        mMessageNcode.addTextChangedListener(this);
        mProtocol.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkNext();
            }
        });
        // Opens the agreement page in WebViewActivity; no extras are passed.
        mPortocolText.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent  it = new Intent(BindFastSecondAcitvity.this,
                         WebViewActivity.class);
                 startActivity(it);
            }
        });
        // The enabled button only guarantees non-empty fields. isFormValid checks their formats
        // and writes them into the bind info before doPay sends them.
        mPayBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(isFormValid()) {
                    doPay();
                }
            }
        });
    }
    
   

    //切换到下一步的UI控制//
    private void checkNext() {
        // Checks only for empty fields, not formats, and stops at the first gap. With no bank
        // chosen the button stays disabled. For card type 1, the date and CVV are required in
        // addition to name, ID, phone, code and the agreement.
        if(mAgent.mSelectBankInfo == null){
            mPayBtn.setEnabled(false);
        }
        else {
        if(mAgent.mSelectBankInfo.cardtype == 1) {
            if(TextUtils.isEmpty(mYear)) {
                mPayBtn.setEnabled(false);
                return;
            }
            
            //安全码//
            String tmp = mCvv2.getText().toString();
            if(TextUtils.isEmpty(tmp) ) {
                mPayBtn.setEnabled(false);
                return;
            }
        }
        
        //名字//
        String tmp = mTrueName.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mPayBtn.setEnabled(false);
            return;
        }
        //身份证//
        tmp = mIdCard.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mPayBtn.setEnabled(false);
            return;
        }
        
        //手机号码//
        tmp = mMobilePhone.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mPayBtn.setEnabled(false);
            return;
        }
        
        //短信验证吗//
        tmp = mMessageNcode.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mPayBtn.setEnabled(false);
            return;
        }
        
        //协议//
        if(!mProtocol.isChecked()) {
            mPayBtn.setEnabled(false);
            return;
        }
        mPayBtn.setEnabled(true);
        }
    }
    
    //将焦点定位到第一个个需要用户输入的地方//
    private void checkFocus() {
        // For credit cards, focus goes to the view with id none_et instead of a form field.
        // Otherwise focus goes to the first empty field among name, ID, phone and SMS code; if all
        // are filled, focus is left unchanged.
        boolean isCredit = false;
        if(mAgent.mSelectBankInfo == null){
            isCredit  = false;
        }
        else {
            isCredit  = mAgent.mSelectBankInfo.cardtype == 1;
        }
        if(isCredit){
            EditText none_et = (EditText) findViewById(Res.id(this, "none_et"));
            none_et.requestFocus();
        }
        else {
        String tmp = mTrueName.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mTrueName.requestFocus();
            return;
        }
        tmp = mIdCard.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mIdCard.requestFocus();
            return;
        }
        
        tmp = mMobilePhone.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mMobilePhone.requestFocus();
            return;
        }
        
        tmp = mMessageNcode.getText().toString();
        if(TextUtils.isEmpty(tmp) ) {
            mMessageNcode.requestFocus();
            return;
        }
        }
    }
    
    @Override
    protected boolean isFormValid() {
        // Validates in screen order and stops at the first failure, showing a toast and focusing
        // the bad field. Each field that passes is written into the bind info. Phone and SMS code
        // are only checked here; doPay stores them.
        if(mAgent.mSelectBankInfo == null) {
            Toast.makeText(BindFastSecondAcitvity.this, getString(Res.string(this, "ebpay_choose_bank")), Toast.LENGTH_SHORT).show();
            // With no bank chosen, the card-type dialog opens so the user can fix it directly.
            GlobalUtil.safeShowDialog(this, 5);
            return false;
        }
        if(mAgent.mSelectBankInfo.cardtype == 1) {
            if(TextUtils.isEmpty(mYear)) {
                Toast.makeText(BindFastSecondAcitvity.this, getString(Res.string(this, "ebpay_error_date")), Toast.LENGTH_SHORT).show();
                return false;
            }
            else {
                mAgent.mBindInfo.setmMonth(mMonth);
                // Only the last two digits of the year are sent; for example, "2031" is stored as
                // "31".
                mAgent.mBindInfo.setmYear(mYear.substring(2));
            }
            if(!CheckUtils.isBandCardEndAvailable(mCvv2.getText().toString())) {
                Toast.makeText(BindFastSecondAcitvity.this, getString(Res.string(this, "ebpay_error_cvv")), Toast.LENGTH_SHORT).show();
                mCvv2.requestFocus();
                return false;
                }
            else {
               mAgent.mBindInfo.setmCvv(mCvv2.getText().toString());
            }
        }
        if(!CheckUtils.isUserNameAvailable(mTrueName.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this, getString(Res.string(this, "ebpay_error_name")), Toast.LENGTH_SHORT).show();
            mTrueName.requestFocus();
            return false;
        }
        else {
            mAgent.mBindInfo.setmName(mTrueName.getText().toString());
        }
        if(!CheckUtils.isIDcardAvailable(mIdCard.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,getString(Res.string(this, "ebpay_error_id")), Toast.LENGTH_SHORT).show();
            mIdCard.requestFocus();
            return false;
        }
        else {
            mAgent.mBindInfo.setmIdCard(mIdCard.getText().toString());
        }
        if(!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return false;
        }
        if(!CheckUtils.isVodeAvailable(mMessageNcode.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,getString(Res.string(this, "ebpay_error_cer")), Toast.LENGTH_SHORT).show();
            mMessageNcode.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void doPay() {
        // Copies the final field values into the bind info and delegates the payment to the agent.
        // The retry button of dialog 3 calls it again with whatever the fields hold at that
        // moment.
        mAgent.mBindInfo.setmName(mTrueName.getText().toString());
        mAgent.mBindInfo.mSmsVCode = mMessageNcode.getText().toString();
        mAgent.mBindInfo.setmPhone(mMobilePhone.getText().toString());
        mAgent.doPay(mPayContent);
    }
    
    @Override
    protected void onPrepareDialog(final int id, Dialog dialog) {
        // Runs each time a managed dialog is shown, so messages and listeners are reset on every
        // show. Callers set mDialogMsg before showing dialogs 1, 3, 9 or 10.
        switch (id) {
        // The loading dialog shows whatever mDialogMsg holds, such as the fetching-banks or paying
        // text.
        case 1://请求数据过程中的对话框//
            LoadingDialog loadingDialog = (LoadingDialog) dialog;
            loadingDialog.setMessage(mDialogMsg);
            break;

        case 3://支付密码错误的对话框//
            PromptDialog prompt = (PromptDialog) dialog;
            prompt.setMessage(mDialogMsg);
            prompt.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 3);
                        }
                    });
            prompt.setPositiveBtn(Res.string(this, "ebpay_retry"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry resubmits with the current form values before closing the
                            // error dialog.
                            doPay();
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 3);
                        }
                    });
            break;
        case 5://选择卡片的类型// 
            ListDialog operatorDialog = (ListDialog) dialog;
            operatorDialog.setTitleText(Res.string(this, "ebpay_select_banck_card"));
            String payTyes[] = getResources().getStringArray(Res.array(this, "ebpay_fast_type"));
            if (payTyes != null) {
                operatorDialog.setData(payTyes, -1);
                // 点击事件
                operatorDialog
                        .setOnListItemClickListener(new OnListItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent,
                                    View view, int position) {
                                // Position 0 selects debit (type 2); any other position selects
                                // credit (type 1). The bank list in dialog 6 is filtered by this
                                // value.
                                if (position == 0) {
                                    mAgent.mSelectCardType = 2; // 借记卡
                                } else {
                                    mAgent.mSelectCardType = 1; // 信用卡
                                }
                                GlobalUtil.safeDismissDialog(
                                        BindFastSecondAcitvity.this, id);
                                GlobalUtil.safeShowDialog(
                                        BindFastSecondAcitvity.this, 6);//选择银行
                                // If the bank list has not arrived yet, a loading dialog is shown
                                // and the list is requested. Dialog 6 fills its entries only if
                                // mBanks is set when it is prepared.
                                if(mAgent.mBanks == null) {
                                    mDialogMsg = Res.getString(BindFastSecondAcitvity.this, "ebpay_getting_banks");
                                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 1);
                                    mAgent.request(40978);	
                                }
                                else {
                                GlobalUtil.safeShowDialog(
                                        BindFastSecondAcitvity.this, 6);//选择银行
                                }
                            }
                        });
            }
            break;
        case 6://选择支付的银行卡//
              ListDialog faceValueDialog = (ListDialog) dialog;
              StringBuilder title = new StringBuilder();
              title.append(Res.getString(this, "ebpay_select_banck_owner"));
              faceValueDialog.setTitleText(title.toString());
              
              if(mAgent.mBanks != null) {
                  BankInfo[] tmpBankInfos;
                  // Entries come from the debit array when type 2 is selected and from the credit
                  // array otherwise; a null array leaves the list unfilled.
                  if(mAgent.mSelectCardType == 2){
                      tmpBankInfos = mAgent.mBanks.debit;
                  }else{
                      tmpBankInfos = mAgent.mBanks.credit;
                  }
                  if(tmpBankInfos != null) {
                      String[] tmpBanks = new String[tmpBankInfos.length];
                      for(int i=0;i<tmpBankInfos.length;i++) {
                          tmpBanks[i] = tmpBankInfos[i].bankname;
                      }
                      faceValueDialog.setData(tmpBanks, -1);
                  }
              }
              faceValueDialog.setOnListItemClickListener(new OnListItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position) {
                    // The tapped position indexes the same array that built the list. The bounds
                    // check ignores positions that no longer fit after the list changed.
                    if(mAgent.mSelectCardType == 2) {
                    if(mAgent.mBanks != null && mAgent.mBanks.debit != null && position< mAgent.mBanks.debit.length) {
                        mAgent.mSelectBankInfo = mAgent.mBanks.debit[position];
                        // The chosen bank's cardtype is overwritten to match the list it came
                        // from, because setBankName and checkNext branch on it.
                        mAgent.mSelectBankInfo.cardtype = 2;
                    }
                    }
                    else {
                        if(mAgent.mBanks != null 
                                && mAgent.mBanks.credit != null 
                                && position < mAgent.mBanks.credit.length) {
                            mAgent.mSelectBankInfo = mAgent.mBanks.credit[position];
                            mAgent.mSelectBankInfo.cardtype = 1;
                        }
                     }
                    if(mAgent.mSelectBankInfo != null) {
                        setBankName(mAgent.mSelectBankInfo);
                    }
                }
            });
            break;
        case 8: // 支付确认
            //点击立即支付后 显示dialog把信息不全展示出来，供用户确定.
            PromptDialog confirm = (PromptDialog) dialog;
            
            final int MAX_LENGTH = 4;//后四位.
            // The card number is reduced to its last four digits after removing spaces. For
            // example, "1111 2222 3333" becomes "111122223333" and then "3333"; shorter numbers
            // are shown whole, and null becomes "".
            String cardNo = mAgent.mBindInfo.getmBankCard();
            if(!TextUtils.isEmpty(cardNo)) {
                cardNo = cardNo.replace(" ", "");
                if(cardNo.length() >= MAX_LENGTH) {
                    cardNo = cardNo.substring(cardNo.length() - MAX_LENGTH);
                }
            }
            if(cardNo == null) {
                cardNo = "";
            }

            if (mAgent.mSelectBankInfo == null) {
                return;
            }

            String bankType = getString(Res.string(this, "ebpay_pay_mode_credit"));
            if (mAgent.mSelectBankInfo.cardtype == 1) { // 信用卡==１　借记卡==2
                bankType = Res.getString(this, "ebpay_pay_mode_credit");
            } else {
                bankType = Res.getString(this, "ebpay_pay_mode_debit");
            }

            // The amount string is multiplied by DELTA_BIG_FEN2YUAN and rounded half-even to two
            // decimals for display; an empty amount shows "0.00".
            if (!TextUtils.isEmpty(mTotalAmount)) {
                BigDecimal bigTotalAmount = new BigDecimal(mTotalAmount);
                BigDecimal bigRate = BigDecimal.valueOf(DELTA_BIG_FEN2YUAN);
                BigDecimal bigTotalAmountDis = bigTotalAmount.multiply(bigRate);

                confirm.setMessage(getString(Res
                        .string(this, "ebpay_confirm_pay"),
                        new Object[] { mAgent.mSelectBankInfo.bankname, cardNo,
                                bankType, bigTotalAmountDis.setScale(2,BigDecimal.ROUND_HALF_EVEN).toString() }));
            } else {
                confirm.setMessage(getString(Res
                        .string(this, "ebpay_confirm_pay"),
                        new Object[] { mAgent.mSelectBankInfo.bankname, cardNo,
                                bankType, "0.00" }));
            }

            confirm.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 8);
                        }
                    });
            confirm.setPositiveBtn(Res.string(this, "ebpay_confirm"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming closes this dialog, sends request 40968, and then shows
                            // the loading dialog with the paying message.
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 8);
                            mAgent.request(40968);  
                            mDialogMsg = Res.getString(BindFastSecondAcitvity.this,"ebpay_paying");
                            GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 1);
                            
                        }
                    });

            break;
        case 9://查询银行卡分类错误  Bankerror
            PromptDialog err = (PromptDialog) dialog;
            err.setMessage(mDialogMsg);
            err.setPositiveBtn(Res.string(this, "ebpay_retry"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retry repeats request 40978, the same request the card-type list
                            // sends when the bank list is missing.
                            mAgent.request(40978);
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 9);
                        }
                    });
            err.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 9);
                        }
                    });
            break;
        case 10://获取验证码错误  MSGerror
            PromptDialog error = (PromptDialog) dialog;
            error.setMessage(mDialogMsg);
            error.setPositiveBtn(Res.string(this, "ebpay_reget_code"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both buttons post MSG_CHANGE_TEXT2 to end the countdown so a new
                            // code can be requested. This button also clears the old code and
                            // focuses the field.
                            mHandler.sendEmptyMessage(MSG_CHANGE_TEXT2);
                            mMessageNcode.setText("");
                            mMessageNcode.requestFocus();
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 10);

                        }
                    });
            error.setNegativeBtn(Res.string(this, "ebpay_cancel"),
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mHandler.sendEmptyMessage(MSG_CHANGE_TEXT2);
                            GlobalUtil.safeDismissDialog(
                                    BindFastSecondAcitvity.this, 10);
                        }
                    });
            break;
        default:
            // Dialog ids not handled here fall back to the base class.
            super.onPrepareDialog(id, dialog);
            break;
        }
    }
    
    @Override
    public void onBackPressed() {
        // Each back press closes one layer: first the custom keyboard, then the account panel, and
        // only then the activity.
        if(mCustomKeyboard.isCustomKeyboardVisible()) {
            mCustomKeyboard.hideCustomKeyboard();
            return;
        }
        else if(mAccountLayout.getVisibility() == View.VISIBLE) {
            hideAccountInfo();
            return;
        }
        finish();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys here must match the ones initData reads; saving delay lets onCreate resume the
        // countdown.
        outState.putSerializable("bankinfo", mAgent.mBindInfo);
        outState.putSerializable(SAVE_BANKS, mAgent.mBanks);
        outState.putSerializable(SAVE_SELECT_BANK, mAgent.mSelectBankInfo);
        outState.putInt(SAVE_SELECTED_PAY_MODE, mAgent.mSelectCardType);
        outState.putInt(SAVE_DEALY, delay);
        super.onSaveInstanceState(outState);
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
    }
    
    //从后台获取短信验证码//
    private void getMessageCode() {
        // The phone is validated before anything else, because the code is sent to this number.
        if(!CheckUtils.isMobileAvailable(mMobilePhone.getText().toString())) {
            Toast.makeText(BindFastSecondAcitvity.this,getString(Res.string(this, "ebpay_error_phone")), Toast.LENGTH_SHORT).show();
            mMobilePhone.requestFocus();
            return;
        }
        // A bank is required only when the user has to choose one; a fixed bank already comes with
        // the bind info.
        if(mMoreBank.getVisibility() == View.VISIBLE) { //需要用户选择银行
            if(mAgent.mSelectBankInfo == null) {
                Toast.makeText(BindFastSecondAcitvity.this, getString(Res.string(this, "ebpay_choose_bank")), Toast.LENGTH_SHORT).show();
                GlobalUtil.safeShowDialog(this, 5);
                return;
            }
        }
        mMessageNcode.requestFocus();
        //点击后获取验证码的显示//
        delay = TIME_COUNT;
        mHandler.removeMessages(MSG_CHANGE_TEXT);
        mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, TMP_TIME_TO_CHANGE_TEXT);
        mGetVcode.setText(Res.string(this,"ebpay_sended_lable"));
        mGetVcode.setEnabled(false);
        
        mAgent.getMessageCode(BindFastSecondAcitvity.this,
                mPayContent, mMobilePhone.getText().toString());
    }
    
    @SuppressLint("HandlerLeak")
    private final class BindHandler extends BaseHandler {
        /**
         * Interval between countdown ticks after the first one.
         */
        private static final int MAX_DELAY = 1000;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Message 4 only shows a confirmation toast; the countdown is already running.
            case 4:    //获取短信验证码成功
                showToast(Res.string(BindFastSecondAcitvity.this, "ebpay_sms_sent"));
                break;
            case 48:   //查询银行卡信息
                // msg.obj carries a BankInfo whose name and type refresh the label and the
                // required fields.
                setBankName((BankInfo)msg.obj); //更新银行卡信息//
                break;
            case 49:      //失败
            	// For message 49, arg1 holds the id of the dialog to show and obj holds its text.
            	// A default text is used when obj is empty or arg2 is below -1.
            	if (msg.arg1 == 9) {   //查询银行卡错误
            		 mDialogMsg = (String) msg.obj;
                     if (TextUtils.isEmpty(mDialogMsg) || msg.arg2 < -1) {
                         mDialogMsg = getString(Res.string(BindFastSecondAcitvity.this, "ebpay_get_banks_fail"));
                     }
                     GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, msg.arg1);
            	}else if(msg.arg1 == 10) {//MSGerror
            		mDialogMsg = (String) msg.obj;
                    if (TextUtils.isEmpty(mDialogMsg) || msg.arg2 < -1) {
                        mDialogMsg = getString(Res
                                .string(BindFastSecondAcitvity.this, "ebpay_send_fail"));
                    }
                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, msg.arg1);
                    
            	}
            	else if(msg.arg1 == 3)  //支付错误
            	{	
            		mDialogMsg = (String) msg.obj;
            		if (TextUtils.isEmpty(mDialogMsg) || msg.arg2 < -1) {
                        mDialogMsg = getString(Res.string(BindFastSecondAcitvity.this, "ebpay_pay_fail"));
                    }
            		GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this,msg.arg1);
            	}
            	else if(msg.arg1 == 9)//查询银行支持错误
            	{
            		mDialogMsg = (String) msg.obj;
                    if (TextUtils.isEmpty(mDialogMsg) || msg.arg2 < -1) {
                        mDialogMsg = getString(Res.string(BindFastSecondAcitvity.this, "ebpay_query_pwd_fail"));
                    }
                    GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 3);   
            	}
                break;
            case MSG_CHANGE_TEXT:
                // Each tick decrements delay and, while it stays positive, shows it in the resend
                // label and schedules the next tick. For example, delay 2 becomes 1 and the label
                // shows 1; the next tick reaches 0 and restores the get-code button.
                delay--;
                if(delay > 0) {
                    mGetVcode.setText(getResources().getString(
                            Res.string(BindFastSecondAcitvity.this, "ebpay_resend_lable"),
                            delay));
                    mHandler.sendEmptyMessageDelayed(MSG_CHANGE_TEXT, MAX_DELAY);
                }
                else {
                    delay = 0;
                    mGetVcode.setText(Res.getString(BindFastSecondAcitvity.this, "ebpay_get_sms_code"));
                    mGetVcode.setEnabled(true);
                    mHandler.removeMessages(MSG_CHANGE_TEXT, null);
                }
                break;
            case MSG_CHANGE_TEXT2:
                // Pending ticks are removed first so no queued tick can disable the button again.
                mHandler.removeMessages(MSG_CHANGE_TEXT, null);
                delay = 0;
                mGetVcode.setText(Res.getString(BindFastSecondAcitvity.this, "ebpay_get_sms_code"));
                mGetVcode.setEnabled(true);
                break;
            default:
                super.handleMessage(msg);
                break;
            }
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable edit) {
        // Shared by the CVV, name, phone and SMS code fields.
        checkNext();
    }
    
    private void showInputSoft(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard for whatever view currently has focus, so it relies on checkFocus
        // having run first.
        imm.showSoftInput(getCurrentFocus(), InputMethodManager.SHOW_FORCED);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == Activity.RESULT_OK) {
    		// On success, result 40965 opens the payment confirmation dialog 8, and result 40964
    		// closes this screen; all other results go to the base class.
    		if(requestCode == 40965) {
    			GlobalUtil.safeShowDialog(BindFastSecondAcitvity.this, 8);
    			return;
    		} else if(requestCode == 40964) {
    			finish();
    			return;
    		} else {
    			super.onActivityResult(requestCode, resultCode, data);
    		}
    		
    	}
    	else {
    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
