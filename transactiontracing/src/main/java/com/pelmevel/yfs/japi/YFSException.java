package com.pelmevel.yfs.japi;

/**
 * The runtime exception of the API layer.
 */
public class YFSException extends RuntimeException {

	public YFSException(String message) {
		super(message);
	}
}
