package com.unionpay.mpay_2.uputils;

import com.unionpay.mpay.utils.JsonUtils;
import com.unionpay.uppay.PayModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the back end's replies into the model. Each parse returns 0, or 2 when the reply lacks
 * what the page needs.
 */
public final class ResponseParser
{
	private ResponseParser()
	{
	}

	/** The first reply for a tn: the order, the open-service form, links, commands and cards. */
	public static int parseInitResponse(PayModel data, JSONObject reply)
	{
		// A reply without an order array fails the whole init. The fields below then keep their
		// earlier values.
		data.orderInfo = reply == null ? null : reply.optJSONArray("order");
		if (data.orderInfo == null)
		{
			return 2;
		}
		data.confirmInputs = reply.optJSONArray("confirm_inputs");
		data.confirmProtocolLink = reply.optJSONObject("confirm_link");
		data.agreementLink = reply.optJSONObject("agreement_link");
		data.protocolLink = reply.optJSONObject("protocol_link");
		data.smsCommand = JsonUtils.getString(reply, "sms_cmd");
		data.payCommand = JsonUtils.getString(reply, "pay_cmd");
		data.openRulesText = JsonUtils.getString(reply, "open_rules");
		// The init reply must also carry cards and card_inputs. If either is missing, this returns
		// 2 after the fields above are already set.
		return parseOpenResponse(data, reply);
	}

	/** The payer's bound cards and the pay form for the first of them. */
	public static int parseOpenResponse(PayModel data, JSONObject reply)
	{
		JSONArray cards = reply == null ? null : reply.optJSONArray("cards");
		if (cards == null)
		{
			return 2;
		}
		// The old list is cleared only once the new array is known to exist. Entries that are not
		// objects are dropped.
		data.boundCards.clear();
		for (int i = 0; i < cards.length(); i++)
		{
			JSONObject card = cards.optJSONObject(i);
			if (card != null)
			{
				data.boundCards.add(card);
			}
		}
		// Selection returns to the first card, even when the array was empty.
		data.selectedIndex = 0;
		return parseCardResponse(data, reply);
	}

	/** The pay form for the chosen card. */
	public static int parseCardResponse(PayModel data, JSONObject reply)
	{
		JSONArray inputs = reply == null ? null : reply.optJSONArray("card_inputs");
		if (inputs == null)
		{
			return 2;
		}
		data.cardInputs = inputs;
		return 0;
	}
}
