/*
 * Holds display options for push notifications in an immutable object: foreground display, badge,
 * priority, small icon name and sound file name. Instances come either from build, which copies
 * the Builder's fields into final fields, or from a JSON string through ValueObject.fromJson.
 * newBuilder(options) lets a caller start from an existing instance and change only some of its
 * values.
 */
package com.pridalio.android.gamebase.base.push.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Options for Push Notifications to display (on device)
 */
public class GamebaseNotificationOptions extends ValueObject {

    /**
     * Properties
     */
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final int priority;
    private final String smallIconName;
    private final String soundFileName;

    /**
     * Constructors
     */

    private GamebaseNotificationOptions(final Builder builder) {
        foregroundEnabled = builder.foregroundEnabled;
        badgeEnabled = builder.badgeEnabled;
        priority = builder.priority;
        smallIconName = builder.smallIconName;
        soundFileName = builder.soundFileName;
    }

    /**
     * Get GamebaseNotificationOptions object from Json string
     */
    public static GamebaseNotificationOptions from(String jsonString) {
        // A null string and any exception from parsing both yield null, and the exception is not
        // logged, so the caller sees the same result for missing and malformed JSON.
        if (jsonString == null) {
            return null;
        }

        try {
            return ValueObject.fromJson(jsonString, GamebaseNotificationOptions.class);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Get a builder class of GamebaseNotificationOptions
     */
    public static Builder newBuilder() {
        return new Builder();
    }
    /**
     * Get a builder class of GamebaseNotificationOptions with values
     */
    public static Builder newBuilder(GamebaseNotificationOptions options) {
        // Copies all five values. For example, newBuilder(old).setPriority(2).build() gives a new
        // object with old's values except priority, and old is unchanged. options must be
        // non-null, because its fields are read directly.
        return new Builder()
                .enableForeground(options.foregroundEnabled)
                .enableBadge(options.badgeEnabled)
                .setPriority(options.priority)
                .setSmallIconName(options.smallIconName)
                .setSoundFileName(options.soundFileName);
    }

    /**
     * Getters
     */
    public int getPriority() {
        return priority;
    }
    public String getSmallIconName() {
        return smallIconName;
    }
    public String getSoundFileName() {
        return soundFileName;
    }
    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }
    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    /**
     * A builder class for GamebaseNotificationOptions
     */
    public static class Builder {

        /**
         * Values used when a setter is not called: foreground off, badge on, priority 1, and no
         * icon or sound name.
         */
        private boolean foregroundEnabled = false;
        private boolean badgeEnabled = true;
        private int priority = 1;
        private String smallIconName = null;
        private String soundFileName = null;

        private Builder() {
        }
        public GamebaseNotificationOptions build() {
            // Copies the current values, so later setter calls do not affect objects already
            // built.
            return new GamebaseNotificationOptions(this);
        }
        public Builder enableForeground(boolean enabled) {
            this.foregroundEnabled = enabled;
            return this;
        }
        public Builder enableBadge(boolean enabled) {
            this.badgeEnabled = enabled;
            return this;
        }
        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }
        public Builder setSmallIconName(String iconName) {
            this.smallIconName = iconName;
            return this;
        }
        public Builder setSoundFileName(String fileName) {
            this.soundFileName = fileName;
            return this;
        }
    }
}
