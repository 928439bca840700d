/*
 * Holds the outcome of a login: the account fields are set together by setResultInfo, an optional
 * error by setError, and dump renders everything as text. The result code is a static field, so
 * every instance reads and writes the same value, which stays 0 until setResultCode runs.
 */
package com.sytara.entity;

public class SytaraLoginInfo {

	public final static int RESULT_OK = -1;
	public final static int RESULT_CANCELED  = 1000;

	public static int mResultCode=0;

	private String sitecode;
	private String ck;
	private String model;
	private String version;
	private String t;
	private String passport;
	private ErrorInfo errorInfo=null;

	public ErrorInfo getErrorInfo() {
		return errorInfo;
	}

	public void setError(int _errorCode, String _errorString) {
		this.errorInfo = new ErrorInfo(_errorCode, _errorString);
	}

	public SytaraLoginInfo()
	{
	}

	public void setResultCode(int resultCode) {
		mResultCode = resultCode;
	}

	public int getResultCode()
	{
		return mResultCode;
	}

	/**
	 * Takes passport first, unlike the field order, so callers must pass arguments in exactly this
	 * order or values come back from the wrong getters.
	 */
	public void setResultInfo(String passport,String sitecode, String ck, String model, String version, String t) {

		this.sitecode = sitecode;
		this.model = model;
		this.version = version;
		this.t = t;
		this.passport = passport;
		this.ck = ck;
	}


	public String getPassport() {
		return passport;
	}

	public String getSitecode() {
		return sitecode;
	}

	public String getCk() {
		return ck;
	}

	public String getTime() {
		return t;
	}

	public String getVersion() {
		return version;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Fields that were never set print as "null"; the result code line shows the shared static
	 * value, not one owned by this instance.
	 */
	public String dump( )
	{
		String result = "";
		result += "ck :" + getCk() + "\n";
		result += "Passport :" + getPassport() + "\n";
		result += "sitecode :" + getSitecode() + "\n";
		result += "time :" + getTime() + "\n";
		result += "version :" + getVersion() + "\n";
		result += "model :" + getModel() + "\n";
		result += "ResultCode :" + getResultCode() + "\n";
		return result;
	}
}
