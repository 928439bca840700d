// Stand-in for com.facebook.share.Sharer (Facebook sharing): the result of a share, the id of
// the post it made.
package com.facebook.share;

public interface Sharer {

	class Result {
		private final String postId;

		public Result(String postId) {
			this.postId = postId;
		}

		public String getPostId() {
			return postId;
		}
	}
}
