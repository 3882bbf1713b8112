/*
 * Builds a payment screen for prepaid cards: it fills operator, card-type and face-value lists,
 * shows them in pickers, checks the typed card number, password and amount, and passes them to
 * OrderManager.payWithCard. The constructor must call initData before it binds the widgets,
 * because the first operator label and face value are read straight from the lists initData
 * builds. Both pickers and the submit path share operatorIndex and faceValueIndex, which index
 * into channelKeys/operatorNames and faceValues. When isCharge is true, a predicted credited value
 * is shown and updated. When it is false, face values below the order price are removed from the
 * list.
 */
package com.pelsanex.pay.mobile.iapppaysecservice.res2jar.layout4portrait;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.pay.res.Res;
import com.baidu.android.pay.view.ListDialog;
import com.pelsanex.pay.mobile.message.paramlist.PaytypeSchema;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.OnActionListener;
import com.pelsanex.pay.mobile.iapppaysecservice.activity.tab.PayTypeTab;
import com.pelsanex.pay.mobile.iapppaysecservice.orderManager.OrderManager;
import com.pelsanex.pay.mobile.iapppaysecservice.payplugin.PayConfigHelper;
import com.pelsanex.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.pelsanex.plat.MyApplication;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoCardPayView extends LinearLayout implements View.OnClickListener {
    public static final String SZX_CHANNEL = "shenzhoufu_pay_szx";
    public static final String UNICOM_CHANNEL = "shenzhoufu_pay_unicom";
    public static final String TELECOM_CHANNEL = "shenzhoufu_pay_telecom";
    private TextView mTitleView;

    private ViewGroup operatorContainer;
    private ViewGroup faceValueContainer;
    private ViewGroup gameCardContainer;
    private ViewGroup predictContainer;

    private EditText gameCardValueInput;
    private TextView operatorText;
    private TextView faceValueText;
    private TextView predictValueText;
    private EditText cardNoInput;
    private EditText cardPwdInput;
    private Button submitButton;
    private TitleViewBar titleBar;
    /**
     * Value 2 selects the fixed operator list with face-value picker; any other value uses card
     * types stored in preferences and a typed amount.
     */
    private int payAccountType = 2;
    private PaytypeSchema paymentType;
    private PayTypeTab payTab;

    /**
     * channelKeys and operatorNames are parallel lists, so the same operatorIndex picks the key
     * and its label.
     */
    private List<String> channelKeys;
    private List<String> operatorNames;
    private List<String> faceValues;

    /**
     * Filled only for account type 2; maps each channel key to the code string sent as the card
     * type.
     */
    private Map<String, String> channelCodes;

    private PrefsHelper preferences;

    private int operatorIndex = 0;
    private int faceValueIndex = 0;

    /**
     * Set to 0 by the operator picker and 1 by the face-value picker; OptionAdapter reads it to
     * decide which index gets the checked radio button.
     */
    private int dialogMode = 0;
    private boolean isCharge;
    private ListDialog faceValueDialog;
    private ListDialog operatorDialog;

    public NoCardPayView(Context context, PayTypeTab tab, PaytypeSchema paytype, boolean isCharge) {
        super(context);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        LayoutInflater.from(context).inflate(Res.layout(context, "aipay_no_card_pay"), this);

        payTab = tab;
        paymentType = paytype;
        this.isCharge = isCharge;
        // These fields must be assigned before initData, which reads payAccountType, isCharge,
        // preferences and payTab.activity.
        payAccountType = paymentType.getPayAccount();
        preferences = new PrefsHelper(context);
        initData();
        mTitleView = (TextView) findViewById(Res.id(context, "pay_select_type"));
        operatorContainer = (ViewGroup) findViewById(Res.id(context, "operatorLayout"));
        faceValueContainer = (ViewGroup) findViewById(Res.id(context, "faceValueLayout"));
        gameCardContainer = (ViewGroup) findViewById(Res.id(context, "game_card_layout"));
        predictContainer = (ViewGroup) findViewById(Res.id(getContext(), "v_predict_layout"));
        gameCardValueInput = (EditText) findViewById(Res.id(context, "game_card_value"));
        operatorText = (TextView) findViewById(Res.id(context, "keyType"));
        faceValueText = (TextView) findViewById(Res.id(context, "faceValue"));
        predictValueText = (TextView) findViewById(Res.id(context, "tv_predict_value"));

        cardNoInput = (EditText) findViewById(Res.id(context, "pay_no"));
        cardPwdInput = (EditText) findViewById(Res.id(context, "pay_pass"));
        submitButton = (Button) findViewById(Res.id(context, "btn_submit"));
        titleBar = (TitleViewBar) findViewById(Res.id(getContext(), "v_title_bar"));

        // Requires at least one operator entry; for non-2 account types that means at least one
        // non-empty stored card entry.
        operatorText.setText(operatorNames.get(0));

        if (!this.isCharge) {
            predictContainer.setVisibility(View.GONE);
        }

        // Also requires faceValues to be non-empty after the price filter, since index 0 is read
        // directly.
        if (payAccountType == 2) {
            faceValueText.setText(faceValues.get(0));
            updateFaceValueText(faceValues.get(0));
            updatePredictValue(faceValues.get(0));
        } else {
            faceValueContainer.setVisibility(View.GONE);
            gameCardContainer.setVisibility(View.VISIBLE);
        }

        if (payAccountType == 2) {
            mTitleView.setText(Res.string(context, "aipay_phone_charge_card"));
        } else {
            mTitleView.setText(Res.string(context, "aipay_game_charge_card"));
        }

        if (payAccountType == 2) {
            if (!this.isCharge) {
                ((TextView) findViewById(Res.id(getContext(), "tv_tips"))).setText(Res.getString(context,
                    "aipay_phone_card_store_tips"));
                findViewById(Res.id(getContext(), "tv_tips")).setVisibility(View.VISIBLE);
            } else {
                findViewById(Res.id(getContext(), "tv_tips")).setVisibility(View.GONE);
            }
        } else {
            if (!this.isCharge) {
                ((TextView) findViewById(Res.id(getContext(), "tv_tips"))).setText(Res.getString(context,
                    "aipay_game_card_store_tips1"));
            } else {
                ((TextView) findViewById(Res.id(getContext(), "tv_tips"))).setText(Res.getString(context,
                    "aipay_game_card_store_tips"));
            }
            findViewById(Res.id(getContext(), "tv_tips")).setVisibility(View.VISIBLE);
        }
        titleBar.setTabController(payTab);
        submitButton.setOnClickListener(this);
        operatorContainer.setOnClickListener(this);
        faceValueContainer.setOnClickListener(this);
        // mTextWatcher is a field initializer, which runs before this constructor body, so it is
        // non-null here.
        gameCardValueInput.addTextChangedListener(mTextWatcher);
    }

    public void initData() {
        channelKeys = new ArrayList<String>();
        operatorNames = new ArrayList<String>();
        if (payAccountType == 2) {
            faceValues = new ArrayList<String>();
            channelCodes = new HashMap<String, String>();
            channelCodes.put(SZX_CHANNEL, "0");
            channelCodes.put(UNICOM_CHANNEL, "1");
            channelCodes.put(TELECOM_CHANNEL, "2");
            channelKeys.add(SZX_CHANNEL);
            operatorNames.add(Res.getString(getContext(), "aipay_op_yidong"));
            // Loads prices only for the first channel key; the other operators' prices are loaded
            // when they are picked in showOperatorDialog.
            faceValues = PayConfigHelper.getInstance(payTab.activity).getCardPriceList(SZX_CHANNEL);
            if (!this.isCharge) {
                // keep only the card values that cover the order price
                MyApplication.getInstance().mFinalPrice = OrderManager.computePayPrice(paymentType,
                    MyApplication.getInstance().mPricingMessageResponse);
                List<String> list = new ArrayList<String>();
                for (int i = 0; i < faceValues.size(); i++) {
                    // Keeps card values that cover the computed price, for example prices [1000,
                    // 3000, 5000] with a final price of 2000 become [3000, 5000].
                    if (Integer.valueOf(faceValues.get(i)) >= MyApplication.getInstance().mFinalPrice) {
                        list.add(faceValues.get(i));
                    }
                }
                // Filters in place, so the list object returned by getCardPriceList is itself
                // changed.
                faceValues.clear();
                faceValues.addAll(list);
            }

            channelKeys.add(UNICOM_CHANNEL);
            operatorNames.add(Res.getString(getContext(), "aipay_op_liantong"));

            channelKeys.add(TELECOM_CHANNEL);
            operatorNames.add(Res.getString(getContext(), "aipay_op_dianxin"));
        } else {
            // Reads a stored count, then entries "dianka_0" to "dianka_(count-1)". Each entry is
            // "key#label", so "ABC#Some card" adds key ABC with label "Some card". Empty entries
            // are skipped, so the lists can be shorter than the count.
            String diankaNumStr = preferences.getString("dianka_num", "0");
            int diankaNum = Integer.parseInt(diankaNumStr);
            for (int i = 0; i < diankaNum; i++) {
                String diankaString = preferences.getString("dianka_" + i, "");
                if (!TextUtils.isEmpty(diankaString)) {
                    String[] diankaArray = diankaString.split("#");
                    String cardType = diankaArray[0];
                    String diankaDesc = diankaArray[1];
                    channelKeys.add(cardType);
                    operatorNames.add(diankaDesc);
                }
            }
        }
    }

    public void onClick(final View v) {
        if (v.getId() == Res.id(getContext(), "operatorLayout")) {
            showOperatorDialog();

        } else if (v.getId() == Res.id(getContext(), "faceValueLayout")) {
            showFaceValueDialog();

        } else if (v.getId() == Res.id(getContext(), "btn_submit")) {
            // Disables the tapped button for 300 ms on the main looper so a quick double tap
            // cannot start two payments.
            v.setClickable(false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    v.setClickable(true);
                }
            }, 300);
            submitCharge();
        }
    }

    /**
     * Validates in this order: face value or amount first, then card number, then password. Each
     * failure shows a toast and returns before any payment call.
     */
    public void submitCharge() {
        String cardType = "";
        int cardValue = 0;
        String cardNo = "";
        String cardPwd = "";
        cardNo = cardNoInput.getText().toString();
        cardPwd = cardPwdInput.getText().toString();
        if (payAccountType == 2) {
            // The operator picker writes this same resource text into faceValueText when no face
            // value is available, so comparing the text detects that state.
            if (Res.getString(payTab.activity, "ebpay_invalid_face_value").equals(faceValueText.getText().toString())) {
                showToast(Res.getString(payTab.activity, "ebpay_invalid_face_value"));
                return;
            }

            // Sends the mapped code string ("0", "1" or "2"), not the channel key, for this
            // account type.
            cardType = channelCodes.get(channelKeys.get(operatorIndex));
            cardValue = Integer.parseInt(faceValues.get(faceValueIndex));
        } else {
            String value = gameCardValueInput.getText().toString();
            if (TextUtils.isEmpty(value)) {
                gameCardValueInput.requestFocus();
                showToast(Res.getString(payTab.activity, "aipay_value_not_empty"));
                return;
            }

            // Stored card types send the key itself, and the typed whole amount is converted to
            // hundredths.
            cardType = channelKeys.get(operatorIndex);
            cardValue = Integer.parseInt(value);
            // The range check runs on the whole amount before scaling, so the largest value sent
            // is 99999 × 100 = 9999900, which still fits in an int.
            if (cardValue <= 0 || cardValue > 99999) {
                showToast(Res.getString(getContext(), "aipay_value_invalid"));
                return;
            }

            cardValue = new BigDecimal(cardValue).multiply(new BigDecimal(100)).intValue();

        }

        if (TextUtils.isEmpty(cardNo)) {
            showToast(Res.getString(payTab.activity, "aipay_card_not_empty"));
            return;
        }
        if (TextUtils.isEmpty(cardPwd)) {
            showToast(Res.getString(payTab.activity, "aipay_pwd_not_empty"));
            return;
        }

        OrderManager.payWithCard(this.isCharge, payTab.activity, paymentType,
            MyApplication.getInstance().mPricingMessageResponse, payAccountType, cardNo, cardPwd, cardType, cardValue,
            new OnActionListener() {

                // Runs through OrderManager after the card payment. For charging, it resets the
                // tab stack and shows a long success toast; otherwise it reports success to the
                // host.
                public void onAction() {
                    if (isCharge) {
                        payTab.clearToRoot();
                        Toast.makeText(getContext(), Res.getString(getContext(), "aipay_v_store_suc"), Toast.LENGTH_LONG)
                            .show();
                    } else {
                        payTab.host.onPaySuccess();
                    }
                }
            });

    }

    private void showOperatorDialog() {
        dialogMode = 0;
        final String[] types = operatorNames.toArray(new String[operatorNames.size()]);
        if (types != null) {
            // Ignores a tap while the earlier operator dialog is still visible, so only one is
            // open at a time.
            if (operatorDialog != null && operatorDialog.isShowing()) {
                return;
            }
            operatorDialog = new ListDialog(payTab.activity);

            // Any error from show() is swallowed, and the title, data and listener are still set
            // on the dialog.
            try {
                operatorDialog.show();
            } catch (Throwable e) {

            }
            operatorDialog.setTitleText(Res.string(payTab.activity, "aipay_operator_lable"));
            operatorDialog.setData(types, operatorIndex);
            operatorDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position) {
                    // Changing operator resets the face value choice to the first entry and
                    // reloads prices for the new channel key. In the non-charge account-type-2
                    // case, it reapplies the same order-price filter as initData.
                    operatorIndex = position;
                    faceValueIndex = 0;
                    faceValues = PayConfigHelper.getInstance(payTab.activity).getCardPriceList(channelKeys.get(position));
                    if (!isCharge && payAccountType == 2) {
                        MyApplication.getInstance().mFinalPrice = OrderManager.computePayPrice(paymentType,
                            MyApplication.getInstance().mPricingMessageResponse);
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < faceValues.size(); i++) {
                            if (Integer.valueOf(faceValues.get(i)) >= MyApplication.getInstance().mFinalPrice) {
                                list.add(faceValues.get(i));
                            }
                        }
                        faceValues.clear();
                        faceValues.addAll(list);
                    }
                    operatorText.setText(operatorNames.get(position));
                    // For empty price lists or non-2 account types, the invalid-face-value text is
                    // shown, which submitCharge later rejects.
                    if (faceValues == null || faceValues.isEmpty() || payAccountType != 2) {
                        faceValueText.setText(Res.getString(payTab.activity, "ebpay_invalid_face_value"));
                    } else {
                        updateFaceValueText(faceValues.get(0));
                        updatePredictValue(faceValues.get(0));
                    }

                }
            });
        }
    }

    private void showFaceValueDialog() {
        dialogMode = 1;
        // Converts stored hundredths for display, for example "1000" becomes "10" and "3050"
        // becomes "30.5". With an empty list no dialog opens.
        String[] toDisplay = new String[faceValues.size()];
        for (int i = 0; i < faceValues.size(); i++) {
            toDisplay[i] = new BigDecimal(faceValues.get(i)).divide(new BigDecimal(100)).toString();
        }

        if (toDisplay != null && toDisplay.length > 0) {
            if (faceValueDialog != null && faceValueDialog.isShowing()) {
                return;
            }
            faceValueDialog = new ListDialog(payTab.activity);

            try {
                faceValueDialog.show();
            } catch (Throwable e) {

            }
            faceValueDialog.setTitleText(Res.string(payTab.activity, "aipay_operator_value_lable"));
            faceValueDialog.setData(toDisplay, faceValueIndex);
            faceValueDialog.setOnListItemClickListener(new ListDialog.OnListItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position) {
                    updateFaceValueText(faceValues.get(position));
                    updatePredictValue(faceValues.get(position));
                    // Texts are refreshed before the index is stored; submitCharge reads
                    // faceValueIndex to pick the amount sent.
                    faceValueIndex = position;
                }
            });
        }

    }

    /**
     * Shows hundredths as a whole unit through intValue, which truncates, so "3050" shows as 30.
     */
    private void updateFaceValueText(String value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.divide(new BigDecimal(100));
        faceValueText.setText(String.format(Res.getString(payTab.activity, "aipay_balance_yuan"), bd.intValue()));
    }

    /**
     * Does nothing unless charging. The visibility changes are posted to the container's message
     * queue, so they run on a later pass of its thread.
     */
    private void updatePredictValue(String _price) {
        if (isCharge) {
            if (TextUtils.isEmpty(_price)) {
                predictContainer.post(new Runnable() {

                    public void run() {
                        predictContainer.setVisibility(View.GONE);
                    }
                });

            } else {
                predictContainer.post(new Runnable() {

                    public void run() {
                        predictContainer.setVisibility(View.VISIBLE);
                    }
                });

                // Takes ChargeDiscount as a percentage off a price in hundredths and multiplies by
                // 10. For example, 1000 with a discount of 5 gives a fee of 50, then 950 / 100 ×
                // 10, numerically 95.
                BigDecimal originPrice = new BigDecimal(_price);
                BigDecimal feeRate = new BigDecimal(paymentType.ChargeDiscount).divide(new BigDecimal(100));
                BigDecimal fee = originPrice.multiply(feeRate);
                BigDecimal predict = (originPrice.subtract(fee)).divide(new BigDecimal(100)).multiply(
                    new BigDecimal(10));
                String _tmpPrice = stripSuffix(predict.toString(), ".0");
                String result = String.format(Res.getString(payTab.activity, "aipay_predict_value"), _tmpPrice);
                predictValueText.setText(result);
            }

        }
    }

    /**
     * Removes str only when it is the exact ending at a position after the start. "95.0" becomes
     * "95", while "9.05" and ".0" come back unchanged.
     */
    public static String stripSuffix(String src, String str) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        int index = src.lastIndexOf(str);

        if (index > 0) {
            if (src.substring(index, src.length()).equals(str)) {
                return src.substring(0, index);
            }
        }
        return src;
    }

    /**
     * Binds option labels to rows with a radio button. The checked row follows operatorIndex or
     * faceValueIndex, depending on dialogMode.
     */
    class OptionAdapter extends BaseAdapter {

        private Context context;
        private String[] items;

        public OptionAdapter(Context context, String[] list) {
            this.context = context;
            this.items = list;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            // Reuses recycled rows through the ViewHolder stored as the view tag, so child views
            // are looked up only when a row is first inflated.
            if (convertView == null) {
                mViewHolder = new ViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(Res.layout(context, "aipay_select_item"), null);
                mViewHolder.nameText = (TextView) convertView.findViewById(Res.id(context, "name"));
                mViewHolder.radioButton = (RadioButton) convertView.findViewById(Res.id(context, "selector_bt"));

                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            if (dialogMode == 0) {
                mViewHolder.radioButton.setChecked(position == operatorIndex);
            } else {
                mViewHolder.radioButton.setChecked(position == faceValueIndex);
            }
            if (items != null && items.length > position) {
                String name = items[position];
                // Labels that already contain the card label text are shown as given; others are
                // formatted with the currency string.
                if (name.contains(Res.getString(context, "aipay_card_lable"))) {
                    mViewHolder.nameText.setText(name);
                } else {
                    mViewHolder.nameText.setText(String.format(Res.getString(context, "aipay_noard_yuan"), name));
                }

            }
            return convertView;
        }

        @Override
        public int getCount() {
            if (items != null) {
                return items.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int pos) {
            if (items != null) {
                return items[pos];
            }
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

    }

    class ViewHolder {
        RadioButton radioButton;
        TextView nameText;
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // The typed whole amount is scaled to hundredths to match updatePredictValue. For example,
        // "25" becomes "2500", and empty text hides the prediction.
        public void afterTextChanged(Editable s) {
            if (!isCharge) {
                return;
            }
            if (!TextUtils.isEmpty(s.toString())) {
                updatePredictValue(new BigDecimal(s.toString()).multiply(new BigDecimal(100)).toString());
            } else {
                updatePredictValue("");
            }

        }
    };

    /**
     * Uses the tab's activity as the toast context, unlike the success toast, which uses this
     * view's context.
     */
    private void showToast(String msg) {
        Toast.makeText(payTab.activity, msg, Toast.LENGTH_SHORT).show();
    }

}
