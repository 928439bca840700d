// Stand-in for com.facebook.share.model.ShareOpenGraphObject (Facebook sharing): an Open Graph
// object, a set of named string properties.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public class ShareOpenGraphObject {

	private final Map<String, String> properties;

	private ShareOpenGraphObject(Builder builder) {
		this.properties = new HashMap<String, String>(builder.properties);
	}

	public static class Builder {
		private final Map<String, String> properties = new HashMap<String, String>();

		public Builder putString(String key, String value) {
			properties.put(key, value);
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject(this);
		}
	}
}
