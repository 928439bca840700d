// Stand-in for com.facebook.share.model.ShareLinkContent (Facebook sharing): a link to share. The
// stand-in ShareDialog posts without reading the content, so the builder keeps nothing.
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {

	public static class Builder {

		public Builder setContentTitle(String contentTitle) {
			return this;
		}

		public Builder setContentDescription(String contentDescription) {
			return this;
		}

		public Builder setContentUrl(Uri contentUrl) {
			return this;
		}

		public Builder setImageUrl(Uri imageUrl) {
			return this;
		}

		public ShareLinkContent build() {
			return new ShareLinkContent();
		}
	}
}
