/*
 * Immutable value of one server push, built only through Builder. The constructor arguments fix
 * push type, header, cid and service zone, the setters fill in the other fields, and create copies
 * the builder's fields into a new instance. Only push type, action and body have getters; the
 * other fields show up only in toString. The builder has no instance setter for push type, so
 * Builder.setPushType makes a changed copy instead.
 */
package com.pridalio.android.gamebase.serverpush;

/** A message the platform server pushed, as published on the EventBus. */
public final class ServerPushData {

    private final String pushType;
    private final String header;
    private final String cid;
    private final String serviceZone;
    private final String appUserId;
    private final String gameUserId;
    private final boolean action;
    private final String userStatus;
    private final String additionalAttributes;
    private final String body;

    /**
     * Values are copied when create runs, so later changes to the builder do not reach an instance
     * already created.
     */
    private ServerPushData(Builder builder) {
        pushType = builder.pushType;
        header = builder.header;
        cid = builder.cid;
        serviceZone = builder.serviceZone;
        appUserId = builder.appUserId;
        gameUserId = builder.gameUserId;
        action = builder.action;
        userStatus = builder.userStatus;
        additionalAttributes = builder.additionalAttributes;
        body = builder.body;
    }

    public String getPushType() {
        return pushType;
    }

    /** Whether the SDK acts on the push itself. */
    public boolean isAction() {
        return action;
    }

    public String getBody() {
        return body;
    }

    @Override
    public String toString() {
        // Prints every field, including both user ids and the body; a null field prints as "null".
        return "ServerPushData{pushType=" + pushType + ", header=" + header + ", cid=" + cid + ", serviceZone=" + serviceZone
                + ", appUserId=" + appUserId + ", gameUserId=" + gameUserId + ", action=" + action + ", userStatus=" + userStatus
                + ", additionalAttributes=" + additionalAttributes + ", body=" + body + "}";
    }

    public static final class Builder {
        private String pushType;
        private final String header;
        private final String cid;
        private final String serviceZone;
        private String appUserId;
        private String gameUserId;
        /**
         * Defaults to true, so a push counts as one the SDK acts on unless setAction(false) is
         * called.
         */
        private boolean action = true;
        private String userStatus;
        private String additionalAttributes;
        private String body;

        public Builder(String pushType, String header, String cid, String serviceZone) {
            this.pushType = pushType;
            this.header = header;
            this.cid = cid;
            this.serviceZone = serviceZone;
        }

        /** A copy of the builder with another push type; the given builder is left as it is. */
        public static Builder setPushType(Builder builder, String pushType) {
            // header, cid and serviceZone are final, so they must go through the constructor. The
            // remaining fields are copied with the chained setters, each of which returns the
            // copy.
            Builder copy = new Builder(pushType, builder.header, builder.cid, builder.serviceZone);
            return copy.setAppUserId(builder.appUserId).setGameUserId(builder.gameUserId).setAction(builder.action)
                    .setUserStatus(builder.userStatus).setAdditionalAttributes(builder.additionalAttributes).setBody(builder.body);
        }

        public Builder setAppUserId(String appUserId) {
            this.appUserId = appUserId;
            return this;
        }

        public Builder setGameUserId(String gameUserId) {
            this.gameUserId = gameUserId;
            return this;
        }

        public Builder setAction(boolean action) {
            this.action = action;
            return this;
        }

        public Builder setUserStatus(String userStatus) {
            this.userStatus = userStatus;
            return this;
        }

        public Builder setAdditionalAttributes(String additionalAttributes) {
            this.additionalAttributes = additionalAttributes;
            return this;
        }

        public Builder setBody(String body) {
            this.body = body;
            return this;
        }

        /**
         * Each call gives a new instance, so one builder can produce several.
         */
        public ServerPushData create() {
            return new ServerPushData(this);
        }
    }
}
