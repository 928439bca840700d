package com.sytara.entity;

/**
 * An error code and its message, attached to a SytaraLoginInfo by setError.
 */
public class ErrorInfo {

	private int errorCode;
	private String errorString;

	/**
	 * Both values are stored as given; getErrorString returns errorString, null included.
	 */
	public ErrorInfo(int errorCode, String errorString) {
		this.errorCode = errorCode;
		this.errorString = errorString;
	}

	public String getErrorString() {
		return errorString;
	}
}
