/*
 * Immutable options made only through newBuilder(), since both constructors are private. The
 * setters return the builder for chaining, and build() copies its two fields into a new instance.
 */
package com.pridalio.android.gamebase.contact;

/**
 * How the customer-service page opens: a path added to the address launching gives, and the
 * user's name, each only when set.
 */
public final class ContactConfiguration {
    private final String additionalURL;
    private final String userName;

    private ContactConfiguration(Builder builder) {
        additionalURL = builder.additionalURL;
        userName = builder.userName;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getAdditionalURL() {
        return additionalURL;
    }

    public String getUserName() {
        return userName;
    }

    public static final class Builder {
        private String additionalURL;
        private String userName;

        private Builder() {
        }

        public Builder setAdditionalURL(String additionalURL) {
            this.additionalURL = additionalURL;
            return this;
        }

        public Builder setUserName(String userName) {
            this.userName = userName;
            return this;
        }

        /**
         * Each call builds a fresh instance from the current values, so one builder can yield
         * several configurations; unset fields stay null.
         */
        public ContactConfiguration build() {
            return new ContactConfiguration(this);
        }
    }
}
