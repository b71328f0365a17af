/*
 * Subclass of HorizonException whose constructors either forward a message or cause to the parent
 * or fill its inherited errorCode and message fields directly.
 */
package com.evtetec.template.exception;

import com.evtetec.exception.HorizonException;

public class BusinessDataException extends HorizonException {

	private static final long serialVersionUID = -342024786681464486L;

	public BusinessDataException(String message) {
		super(message);
	}
	
	/**
	 * Runs the parent's no-argument constructor, then assigns both inherited fields itself.
	 */
	public BusinessDataException(String errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}
		
	
	public BusinessDataException(Throwable cause) {
		super(cause);
	}

	
	public BusinessDataException(String errorCode, Throwable cause) {
		super(cause);
	}
	
	public BusinessDataException(String errorCode, String message, Throwable cause) {
		super(errorCode, cause);
		this.message = message;
	}
}
