/*
 * Immutable options made only through newBuilder(), since both constructors are private. build()
 * copies the builder's forced URL, which stays null when setForcedURL is never called, and later
 * builder changes do not reach a built instance.
 */
package com.pridalio.android.gamebase.community;

/** Which community page opens: the game gives its address. */
public final class CommunityConfiguration {
    private final String forcedURL;

    private CommunityConfiguration(Builder builder) {
        forcedURL = builder.forcedURL;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getForcedURL() {
        return forcedURL;
    }

    public static final class Builder {
        private String forcedURL;

        private Builder() {
        }

        public Builder setForcedURL(String forcedURL) {
            this.forcedURL = forcedURL;
            return this;
        }

        public CommunityConfiguration build() {
            return new CommunityConfiguration(this);
        }
    }
}
