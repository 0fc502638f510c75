package com.prinodex.share;

public class UIResourceException extends RuntimeException {

	public UIResourceException(String string) {
		super(string);
	}

}
