package com.pridalio.android.gamebase.imagenotice;

import android.graphics.Color;

/**
 * How the image notices show: the colour that dims the screen behind them, how long a page may
 * take to load before the notices close with a timeout error, and whether a custom click scheme
 * closes them.
 */
public final class ImageNoticeConfiguration {
    private final int backgroundColor;
    private final long timeoutMs;
    private final boolean autoCloseByCustomScheme;

    private ImageNoticeConfiguration(Builder builder) {
        backgroundColor = builder.backgroundColor;
        timeoutMs = builder.timeoutMs;
        autoCloseByCustomScheme = builder.autoCloseByCustomScheme;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public boolean isAutoCloseByCustomScheme() {
        return autoCloseByCustomScheme;
    }

    public static final class Builder {
        private int backgroundColor = Color.argb(128, 0, 0, 0);
        private long timeoutMs = 5000L;
        private boolean autoCloseByCustomScheme = true;

        private Builder() {
        }

        public Builder setBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        public Builder setAutoCloseByCustomScheme(boolean autoClose) {
            this.autoCloseByCustomScheme = autoClose;
            return this;
        }

        public ImageNoticeConfiguration build() {
            return new ImageNoticeConfiguration(this);
        }
    }
}
