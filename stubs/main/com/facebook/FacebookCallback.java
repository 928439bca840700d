// Stand-in for com.facebook.FacebookCallback (Facebook SDK): what a login, share or game
// request hands back to the caller.
package com.facebook;

public interface FacebookCallback<RESULT> {

	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
