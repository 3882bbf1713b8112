package com.unionpay.uppay;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the plug-in's pages read and write: the order, the forms, the payer's bound cards, the back
 * end's commands and links, and the result handed back to the caller.
 */
public final class PayModel {
    public static final class Result {
        /** "success", "fail" or "cancel", handed back as the extra pay_result. */
        public String status = "cancel";
    }

    public final Result result = new Result();

    public JSONArray orderInfo = null;
    public JSONArray confirmInputs = null;
    public JSONArray cardInputs = null;
    public JSONObject confirmProtocolLink = null;
    public JSONObject agreementLink = null;
    public JSONObject protocolLink = null;

    /** The bound cards ({"id", "title"}); the card selector lists the same items. */
    public List<JSONObject> boundCards = new ArrayList<JSONObject>();
    /**
     * The same list object as boundCards, not a copy: adding to either shows in both, but
     * assigning a new list to boundCards leaves this field on the old one.
     */
    public List<JSONObject> selectorItems = boundCards;
    public List<JSONObject> listItems = new ArrayList<JSONObject>();
    public int selectedIndex = 0;

    public String smsCommand = null;
    public String payCommand = null;
    /** Id of the page under the current one, empty on the first page. */
    public String previousPage = null;

    public String openRules = null;
    public String openRulesText = null;

    public String payResult = null;
    public String openUpgradeFlag = null;
    public String temporaryPayFlag = null;
    public String temporaryPayInfo = null;
    public String frontUrl = null;
    public String frontRequest = null;
}
