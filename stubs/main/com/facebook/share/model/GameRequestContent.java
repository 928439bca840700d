// Stand-in for com.facebook.share.model.GameRequestContent (Facebook game requests): what a game
// request asks, and which friends it may go to.
package com.facebook.share.model;

public class GameRequestContent {

	public enum Filters {
		APP_USERS,
		APP_NON_USERS
	}

	private final String message;
	private final String title;
	private final Filters filters;

	private GameRequestContent(Builder builder) {
		this.message = builder.message;
		this.title = builder.title;
		this.filters = builder.filters;
	}

	public Filters getFilters() {
		return filters;
	}

	public static class Builder {
		private String message;
		private String title;
		private Filters filters;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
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
