/*
 * Defines an unchecked IllegalArgumentException subtype that carries only a message, for failed
 * JSON parsing.
 */
package com.teltanex.fontmanage.exception;

/**
 * JSON解析的异常
 *
 */
public class ParseJsonException extends IllegalArgumentException {

	private static final long serialVersionUID = 4354647978961792602L;

	public ParseJsonException(String msg) {
		super(msg);
	}
}
