// Stand-in for com.facebook.share.model.ShareOpenGraphObject (Facebook sharing): an Open Graph
// object, a set of named string properties. The stand-in ShareDialog posts without reading the
// content, so the builder keeps nothing.
package com.facebook.share.model;

public class ShareOpenGraphObject {

	public static class Builder {

		public Builder putString(String key, String value) {
			return this;
		}

		public ShareOpenGraphObject build() {
			return new ShareOpenGraphObject();
		}
	}
}
