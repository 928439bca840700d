// Stand-in for com.facebook.share.model.GameRequestContent (Facebook game requests): what a game
// request asks, and which friends it may go to. The stand-in GameRequestDialog reads only the
// filter.
package com.facebook.share.model;

public class GameRequestContent {

	public enum Filters {
		APP_USERS,
		APP_NON_USERS
	}

	private final Filters filters;

	private GameRequestContent(Builder builder) {
		this.filters = builder.filters;
	}

	public Filters getFilters() {
		return filters;
	}

	public static class Builder {
		private Filters filters;

		/**
		 * Dropped here, whereas the SDK keeps the message and title.
		 */
		public Builder setMessage(String message) {
			return this;
		}

		public Builder setTitle(String title) {
			return this;
		}

		public Builder setFilters(Filters filters) {
			this.filters = filters;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
