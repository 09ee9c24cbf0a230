// Stand-in for the Facebook SDK's GameRequestContent (com.facebook.share.model).
package com.facebook.share.model;

/**
 * An invitation to the game: its message and which friends it may go to.
 */
public final class GameRequestContent {

    public enum Filters {
        APP_NON_USERS
    }

    private final String message;
    private final Filters filters;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        filters = builder.filters;
    }

    public String getMessage() {
        return message;
    }

    public static final class Builder {
        private String message;
        private Filters filters;

        public Builder setMessage(String message) {
            this.message = message;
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
