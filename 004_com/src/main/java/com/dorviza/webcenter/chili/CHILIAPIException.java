package com.dorviza.webcenter.chili;

public class CHILIAPIException extends Exception {

	private static final long serialVersionUID = 1L;

	public CHILIAPIException() {
		super();
	}
	
	public CHILIAPIException(String msg) {
		super(msg);
	}
	
}
