package com.baidu.android.pay;

/**
 * How a calling app asks to be paid: the mode (1 balance, 4 bank card, 5 phone card, 6 game card,
 * 7 SMS) and a second parameter ("ipay" for the caller's own balance pay).
 */
public class PayType {
    /**
     * Both fields are final, so a stored PayType keeps the mode it was asked with.
     */
    private final int mType;

    private final String mParameter2;

    public PayType(int type, String parameter2) {
        mType = type;
        mParameter2 = parameter2;
    }

    public int getType() {
        return mType;
    }

    public String getParameter2() {
        return mParameter2;
    }
}
