package com.unionpay.mpay_2.upview;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unionpay.mpay.global.Dimens;
import com.unionpay.mpay.languages.Strings;
import com.unionpay.mpay.utils.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A form built from the back end's input list: each item has a name, type, label, placeholder,
 * value and readonly flag. An "sms" item gets a button that asks the page to send the code.
 */
public final class InputFormView extends LinearLayout
{
	private final InputStateListener listener;
	// the back end's settings, such as the seconds before the SMS code can be asked again
	private final JSONObject config;
	/**
	 * items and fields stay in step: index i of each belongs to the same row.
	 */
	private final List<JSONObject> items = new ArrayList<JSONObject>();
	private final List<EditText> fields = new ArrayList<EditText>();
	private TextView smsButton = null;

	public InputFormView(Context context, JSONArray items, InputStateListener listener)
	{
		this(context, items, null, listener);
	}

	public InputFormView(Context context, JSONArray items, JSONObject config, InputStateListener listener)
	{
		super(context);
		this.listener = listener;
		this.config = config;
		setOrientation(VERTICAL);
		setItems(items);
	}

	public void setItems(JSONArray array)
	{
		removeAllViews();
		this.items.clear();
		this.fields.clear();
		// Reset so that a list without an sms item keeps no button from the previous list.
		this.smsButton = null;
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject item = array.optJSONObject(i);
			if (item != null)
			{
				addRow(item);
			}
		}
		// Text set in addRow comes before its watcher is added, so the initial state is reported
		// once here.
		report();
	}

	private void addRow(JSONObject item)
	{
		Context context = getContext();
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setPadding(Dimens.padding, Dimens.marginSmall, Dimens.padding, Dimens.marginSmall);

		String label = JsonUtils.getString(item, "label");
		if (label != null && label.length() > 0)
		{
			TextView labelView = new TextView(context);
			labelView.setText(label);
			labelView.setTextSize(18.0F);
			row.addView(labelView);
		}

		EditText field = new EditText(context);
		field.setSingleLine();
		field.setHint(JsonUtils.getString(item, "placeholder"));
		String value = JsonUtils.getString(item, "value");
		if (value != null)
		{
			field.setText(value);
		}
		// Readonly only for the string "true". A JSON boolean true is not a string, so such an
		// item stays editable.
		field.setEnabled(!isReadonly(item));
		String type = JsonUtils.getString(item, "type");
		// These types get a number keyboard; any other or missing type keeps plain text.
		if ("mobile".equals(type) || "sms".equals(type) || "pan".equals(type))
		{
			field.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		field.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			public void afterTextChanged(Editable s)
			{
				report();
			}
		});
		row.addView(field, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F));

		if ("sms".equals(type))
		{
			this.smsButton = new TextView(context);
			this.smsButton.setText(Strings.current.smsLabel);
			this.smsButton.setTextColor(-15365480);
			this.smsButton.setPadding(Dimens.padding, 0, 0, 0);
			this.smsButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					// Checks every input except the sms one, so the code can be requested before
					// it is typed. The listener gets the result whether it is valid or not.
					InputFormView.this.listener.onVerifyResult(check("sms"));
				}
			});
			row.addView(this.smsButton);
		}
		addView(row);
		this.items.add(item);
		this.fields.add(field);
	}

	private static boolean isReadonly(JSONObject item)
	{
		return "true".equals(JsonUtils.getString(item, "readonly"));
	}

	private void report()
	{
		if (this.listener != null)
		{
			this.listener.setPayEnabled(!check(null).isValid());
		}
	}

	public ValidationResult validate()
	{
		return check(null);
	}

	// Every input that may be edited must be filled, except those of the skipped type.
	private ValidationResult check(String skipType)
	{
		JSONObject values = new JSONObject();
		for (int i = 0; i < this.items.size(); i++)
		{
			JSONObject item = this.items.get(i);
			// Readonly inputs are skipped, so their values never go into the result.
			if (isReadonly(item) || (skipType != null && skipType.equals(JsonUtils.getString(item, "type"))))
			{
				continue;
			}
			String text = this.fields.get(i).getText().toString().trim();
			if (text.length() == 0)
			{
				String label = JsonUtils.getString(item, "label");
				return new ValidationResult(false, Strings.current.inputRequired
						+ (label != null && label.length() > 0 ? label : JsonUtils.getString(item, "placeholder")));
			}
			try
			{
				// A null name makes put throw, which gives an invalid result with the exception's
				// text. A repeated name keeps the last value.
				values.put(JsonUtils.getString(item, "name"), text);
			}
			catch (JSONException e)
			{
				return new ValidationResult(false, e.getMessage());
			}
		}
		// A valid result carries the values as JSON object text, keyed by each item's name.
		return new ValidationResult(true, values.toString());
	}

	/** Hides the keyboard; true only if it was open. */
	public boolean dismissKeyboard()
	{
		View focus = findFocus();
		if (focus == null)
		{
			return false;
		}
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}

	/** The code is on its way: the button waits before it may ask again. */
	public void onSmsSent()
	{
		// No sms item in the form, so there is nothing to wait for.
		if (this.smsButton == null)
		{
			return;
		}
		final TextView button = this.smsButton;
		button.setEnabled(false);
		button.setText(Strings.current.smsSent);
		// Taken from config "sms_wait", 60 seconds by default; for example, 90 gives a 90000 ms
		// delay.
		int seconds = this.config == null ? 60 : this.config.optInt("sms_wait", 60);
		// Multiplied as a long, so a large sms_wait cannot overflow an int.
		button.postDelayed(new Runnable() {
			public void run()
			{
				button.setEnabled(true);
				button.setText(Strings.current.smsLabel);
			}
		}, seconds * 1000L);
	}

	/** The form was accepted: the inputs are cleared for a later visit. */
	public void onSubmitted()
	{
		for (int i = 0; i < this.fields.size(); i++)
		{
			// Readonly inputs keep the values the back end gave.
			if (!isReadonly(this.items.get(i)))
			{
				// Each clear fires the watcher, so the pay state is reported again.
				this.fields.get(i).setText("");
			}
		}
	}
}
