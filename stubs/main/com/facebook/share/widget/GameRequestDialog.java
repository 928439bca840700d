// Stand-in for com.facebook.share.widget.GameRequestDialog (Facebook game requests), which no
// registry serves usably. There is no friend picker: the device's stand-in user has two friends,
// FacebookSdk.standInUserId(1), who uses the app, and standInUserId(2), who does not. show()
// sends the request to the friends the content's filter allows (APP_USERS: the first,
// APP_NON_USERS: the second, no filter: both) and returns the recipients to the activity's
// onActivityResult (request code REQUEST_CODE) on the main thread, which hands them to its
// CallbackManager and so to the callback given to registerCallback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {

	public static final int REQUEST_CODE = 64213;
	public static final String EXTRA_RECIPIENTS = "com.facebook.share.recipients";

	public static class Result {
		private final List<String> requestRecipients;

		public Result(List<String> requestRecipients) {
			this.requestRecipients = requestRecipients;
		}

		public List<String> getRequestRecipients() {
			return requestRecipients;
		}
	}

	private final Activity activity;

	public GameRequestDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Result> callback) {
		callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler<Result>(callback) {
			@Override
			protected Result read(Intent data) {
				return new Result(data.getStringArrayListExtra(EXTRA_RECIPIENTS));
			}
		});
	}

	public void show(GameRequestContent content) {
		ArrayList<String> recipients = new ArrayList<String>();
		if (content.getFilters() != GameRequestContent.Filters.APP_NON_USERS) {
			recipients.add(FacebookSdk.standInUserId(1));
		}
		if (content.getFilters() != GameRequestContent.Filters.APP_USERS) {
			recipients.add(FacebookSdk.standInUserId(2));
		}
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RECIPIENTS, recipients);
		// Always RESULT_OK; the SDK's dialog can also report a cancel.
		CallbackManager.deliverResult(activity, REQUEST_CODE, Activity.RESULT_OK, data);
	}
}
