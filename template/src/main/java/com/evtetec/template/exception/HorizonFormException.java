/*
 * Subclass of HorizonException built like its sibling exception, forwarding a message or cause
 * upward or writing the inherited errorCode and message fields directly.
 */
package com.evtetec.template.exception;

import com.evtetec.exception.HorizonException;

public class HorizonFormException extends HorizonException {

	private static final long serialVersionUID = -3422444509491415185L;
	
	public HorizonFormException(String message) {
		super(message);
	}
		
	public HorizonFormException(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
		
	
	public HorizonFormException(Throwable cause) {
		super(cause);
	}

	
	public HorizonFormException(String errorCode, Throwable cause) {
		super(cause);
	}
	
	/**
	 * Hands errorCode and cause to the parent constructor, then sets the inherited message field
	 * afterwards.
	 */
	public HorizonFormException(String errorCode, String message, Throwable cause) {
		super(errorCode, cause);
		this.message = message;
	}

}
