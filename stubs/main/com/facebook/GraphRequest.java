// Stand-in for com.facebook.GraphRequest (Facebook SDK), which no registry serves usably. A
// "me" request answers, on the main thread, with the stand-in user the access token belongs to:
// the fields asked for in the "fields" parameter (id and name; id,name when none are given).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken,
			GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				GraphResponse response = new GraphResponse(me());
				if (callback != null) {
					callback.onCompleted(response.getJSONObject(), response);
				}
			}
		});
	}

	private JSONObject me() {
		if (accessToken == null) {
			return null;
		}
		String fields = parameters.getString("fields");
		if (TextUtils.isEmpty(fields)) {
			fields = "id,name";
		}
		JSONObject object = new JSONObject();
		try {
			// Only id and name get values; any other field asked for is dropped silently rather
			// than fetched from the Graph API.
			for (String field : fields.split(",")) {
				field = field.trim();
				if ("id".equals(field)) {
					object.put("id", accessToken.getUserId());
				} else if ("name".equals(field)) {
					object.put("name", FacebookSdk.standInUserName(accessToken.getUserId()));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return object;
	}
}
