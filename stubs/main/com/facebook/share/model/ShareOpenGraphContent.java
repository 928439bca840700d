// Stand-in for com.facebook.share.model.ShareOpenGraphContent (Facebook sharing): an Open Graph
// action to share, and which of its properties the preview shows. The stand-in ShareDialog posts
// without reading the content, so the builder keeps nothing.
package com.facebook.share.model;

public class ShareOpenGraphContent {

	public static class Builder {

		public Builder setPreviewPropertyName(String previewPropertyName) {
			return this;
		}

		public Builder setAction(ShareOpenGraphAction action) {
			return this;
		}

		public ShareOpenGraphContent build() {
			return new ShareOpenGraphContent();
		}
	}
}
