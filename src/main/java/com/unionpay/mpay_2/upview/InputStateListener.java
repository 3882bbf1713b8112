package com.unionpay.mpay_2.upview;

/**
 * The page behind an InputFormView.
 */
public interface InputStateListener
{
	/** The form's SMS button was pressed; the result holds the other inputs or the message. */
	public void onVerifyResult(ValidationResult result);

	/** Called with true while an input is still empty (the pages invert it for their button). */
	public void setPayEnabled(boolean incomplete);
}
