/*
 * Unchecked exception that carries only a message string.
 */
package com.prinodex.share;

public class ResourceMissingException extends RuntimeException {

	public ResourceMissingException(String string) {
		super(string);
	}

}
