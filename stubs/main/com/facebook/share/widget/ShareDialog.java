// Stand-in for com.facebook.share.widget.ShareDialog (Facebook sharing), which no registry serves
// usably. There is no share screen: show() posts the content as the device's stand-in user
// (FacebookSdk.standInUserId(0)) and returns the new post id ("<user id>_<serial>") to the
// activity's onActivityResult (request code REQUEST_CODE) on the main thread, which hands it to
// its CallbackManager and so to the callback given to registerCallback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {

	public static final int REQUEST_CODE = 64207;
	public static final String EXTRA_POST_ID = "com.facebook.share.post_id";

	/**
	 * Only WEB; the SDK's Mode also has AUTOMATIC, NATIVE and FEED.
	 */
	public enum Mode {
		WEB
	}

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** The stand-in can share every kind of content it has. */
	public static boolean canShow(Class<?> contentType) {
		return true;
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler<Sharer.Result>(callback) {
			@Override
			protected Sharer.Result read(Intent data) {
				return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
			}
		});
	}

	public void show(ShareLinkContent content) {
		post();
	}

	public void show(ShareOpenGraphContent content, Mode mode) {
		post();
	}

	private void post() {
		Intent data = new Intent();
		data.putExtra(EXTRA_POST_ID, FacebookSdk.standInUserId(0) + "_" + FacebookSdk.nextSerial());
		// Always RESULT_OK; the SDK can also report a cancel.
		CallbackManager.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
	}
}
