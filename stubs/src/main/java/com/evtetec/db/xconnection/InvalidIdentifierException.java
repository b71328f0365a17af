/* Stand-in for the platform's exception com.evtetec.db.xconnection.InvalidIdentifierException (unchecked; the platform is not here). */
package com.evtetec.db.xconnection;

public class InvalidIdentifierException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public InvalidIdentifierException(String message) {
		super(message);
	}
}
