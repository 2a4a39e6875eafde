/*
 * Holds how the full-screen web view is drawn, built through a builder whose values are copied
 * into the immutable configuration at build. Unset, the title is empty, the bar and back button
 * show, and the bar color is rgb(18, 87, 220).
 */
package com.pridalio.android.gamebase;

import android.graphics.Color;

/**
 * How the full-screen web view looks: its title bar (navigation bar) with the title, and whether the
 * bar and its back button show. A popup web view has no bar.
 */
public final class GamebaseWebViewConfiguration {
    private final String title;
    private final boolean navigationBarVisible;
    private final boolean backButtonVisible;
    private final int navigationBarColor;

    private GamebaseWebViewConfiguration(Builder builder) {
        title = builder.title;
        navigationBarVisible = builder.navigationBarVisible;
        backButtonVisible = builder.backButtonVisible;
        navigationBarColor = builder.navigationBarColor;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTitle() {
        return title;
    }

    public boolean isNavigationBarVisible() {
        return navigationBarVisible;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    public int getNavigationBarColor() {
        return navigationBarColor;
    }

    public static final class Builder {
        private String title = "";
        private boolean navigationBarVisible = true;
        private boolean backButtonVisible = true;
        /**
         * Color.rgb packs an opaque ARGB int; setNavigationBarColor takes the same packed form.
         */
        private int navigationBarColor = Color.rgb(18, 87, 220);

        private Builder() {
        }

        public Builder setTitle(String title) {
            // A null title is kept as given; only an unset title is empty.
            this.title = title;
            return this;
        }

        public Builder setNavigationBarVisible(boolean visible) {
            this.navigationBarVisible = visible;
            return this;
        }

        public Builder setBackButtonVisible(boolean visible) {
            this.backButtonVisible = visible;
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            this.navigationBarColor = color;
            return this;
        }

        /**
         * Fields are copied, so changing the builder afterwards leaves the built configuration as
         * it is, and the builder can be reused.
         */
        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }
    }
}
