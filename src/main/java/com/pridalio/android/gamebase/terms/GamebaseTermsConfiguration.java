/*
 * Immutable options holder created only through newBuilder, since both constructors are private.
 * build copies forceShow, which stays false unless setForceShow is called, and with false
 * showTermsView can answer without opening the page.
 */
package com.pridalio.android.gamebase.terms;

/** How showTermsView shows the terms: forceShow opens the page even when they are agreed. */
public final class GamebaseTermsConfiguration {
    private final boolean forceShow;

    private GamebaseTermsConfiguration(Builder builder) {
        forceShow = builder.forceShow;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isForceShow() {
        return forceShow;
    }

    public static final class Builder {
        private boolean forceShow;

        private Builder() {
        }

        public Builder setForceShow(boolean forceShow) {
            this.forceShow = forceShow;
            return this;
        }

        public GamebaseTermsConfiguration build() {
            return new GamebaseTermsConfiguration(this);
        }
    }
}
