package com.unionpay.mpay_2.upview;

/**
 * The outcome of checking a form: when valid, text holds the inputs (a JSON object of name and
 * value); when not, the message to show.
 */
public final class ValidationResult
{
	public final String text;
	private final boolean valid;

	/**
	 * The caller decides what text means: the inputs when valid is true, otherwise the message to
	 * show.
	 */
	public ValidationResult(boolean valid, String text)
	{
		this.valid = valid;
		this.text = text;
	}

	public boolean isValid()
	{
		return this.valid;
	}
}
