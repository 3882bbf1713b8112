/*
 * Reply type adding no fields; its constructor only sets CommandID to 0X8103.
 */
package com.pelsanex.pay.mobile.message.respones;

public class PayConfirmMessageResponse extends BaseResponse {

	private static final long serialVersionUID = 679674440983061073L;

	public PayConfirmMessageResponse(){
		CommandID = 0X8103;
	}

}
