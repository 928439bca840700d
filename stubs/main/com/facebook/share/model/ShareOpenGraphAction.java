// Stand-in for com.facebook.share.model.ShareOpenGraphAction (Facebook sharing): an Open Graph
// action of a type, with the objects it acts on. The stand-in ShareDialog posts without reading
// the content, so the builder keeps nothing.
package com.facebook.share.model;

public class ShareOpenGraphAction {

	public static class Builder {

		public Builder setActionType(String actionType) {
			return this;
		}

		public Builder putObject(String key, ShareOpenGraphObject object) {
			return this;
		}

		public ShareOpenGraphAction build() {
			return new ShareOpenGraphAction();
		}
	}
}
