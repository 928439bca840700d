// Stand-in for com.facebook.share.model.ShareOpenGraphContent (Facebook sharing): an Open Graph
// action to share, and which of its properties the preview shows.
package com.facebook.share.model;

public class ShareOpenGraphContent {

	private final String previewPropertyName;
	private final ShareOpenGraphAction action;

	private ShareOpenGraphContent(Builder builder) {
		this.previewPropertyName = builder.previewPropertyName;
		this.action = builder.action;
	}

	public static class Builder {
		private String previewPropertyName;
		private ShareOpenGraphAction action;

		public Builder setPreviewPropertyName(String previewPropertyName) {
			this.previewPropertyName = previewPropertyName;
			return this;
		}

		public Builder setAction(ShareOpenGraphAction action) {
			this.action = action;
			return this;
		}

		public ShareOpenGraphContent build() {
			return new ShareOpenGraphContent(this);
		}
	}
}
