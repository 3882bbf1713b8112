/*
 * Declares an empty abstract BaseActivity subclass that adds no members.
 */
package com.baidu.android.pay.ui;

public abstract class LoginBaseActivity extends BaseActivity {

}
