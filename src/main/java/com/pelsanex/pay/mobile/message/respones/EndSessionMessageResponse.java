/*
 * Session-end reply (command 32770) with no body fields beyond the common header.
 */
package com.pelsanex.pay.mobile.message.respones;

public class EndSessionMessageResponse extends BaseResponse{

	private static final long serialVersionUID = -239649913945496846L;
	
	public EndSessionMessageResponse(){
		this.CommandID = 32770;
	}
}
