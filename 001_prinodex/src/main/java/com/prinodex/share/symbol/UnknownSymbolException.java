package com.prinodex.share.symbol;

/**
 * Thrown when a symbol cannot be resolved.
 */
public class UnknownSymbolException extends RuntimeException {

	public UnknownSymbolException(Symbol s, String string) {
		super(string);
	}

}
