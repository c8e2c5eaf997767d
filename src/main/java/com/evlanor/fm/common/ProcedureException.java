/*
 * Turns a procedure message into an application message exception whose parts, split on " | ",
 * become the message codes looked up under "application_messages".
 */
package com.evlanor.fm.common;

import com.evlanor.fw.runtime.base.MessageException;

public class ProcedureException extends MessageException {
	private static final long serialVersionUID = 1L;

	String msgStr;
	
	public ProcedureException(String msg) {
		super();
		String[] arr = msg.split("\\s\\|\\s");
		super.setMsgCode(arr);
	}
	
	@Override
	protected String getMessageBase() {
		return "application_messages";
	}
	
	public static void main(String[] args) {
		String msg="1113";
		String[] arr =msg.split("\\s\\|\\s");
		
		for (String a : arr) {
			System.out.println(a);
		}
	}
}
