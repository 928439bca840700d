/*
 * Callbacks for a Facebook share result: cancelled, failed with a message, or succeeded.
 */
package com.sytara.listener;

public interface SytaraFacebookShaerListener {

	public void onCancel();
	
	public void onError(String error);
	
	public void onSuccess();
	
	
}
