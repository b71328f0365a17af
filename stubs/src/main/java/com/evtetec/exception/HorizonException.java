/* Stand-in for the platform's base exception com.evtetec.exception.HorizonException (unchecked; the platform is not here). */
package com.evtetec.exception;

public class HorizonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	protected String errorCode;
	/** Set directly by subclasses; getMessage() prefers it. */
	protected String message;

	public HorizonException() {
	}

	public HorizonException(String message) {
		super(message);
		this.message = message;
	}

	public HorizonException(Throwable cause) {
		super(cause);
	}

	public HorizonException(String errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
	}

	@Override
	public String getMessage() {
		return message != null ? message : super.getMessage();
	}
}
