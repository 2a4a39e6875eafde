/*
 * Builds push settings either from code or from stored JSON. Callers can chain Builder setters and
 * call build, which copies the builder's five fields into a new instance. They can also pass a
 * JSON string, directly or from a GamebaseDataContainer, to from. It reads one of two formats: a
 * short form keyed by agreePush, which goes through a builder, or a full form keyed by
 * pushEnabled, which is handed to ValueObject.fromJson. The deprecated constructors and
 * applyValues set every field except requestNotificationPermission, which keeps its initial true.
 */
package com.pridalio.android.gamebase.base.push;

import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONObject;

/**
 * Simple value object for push service.
 */
public class PushConfiguration extends ValueObject {
    /**
     * Key of the short JSON form; its string value chooses which ad agreements are on, and its
     * presence alone turns push on.
     */
    private static final String TERMS_PUSH_KEY = "agreePush";
    private static final String MANDATORY_PUSH_KEY = "pushEnabled";

    public String displayLanguageCode = null;
    public boolean pushEnabled;
    public boolean adAgreement;
    public boolean adAgreementNight;
    /**
     * Starts as true; the deprecated constructors and applyValues leave it that way, so only the
     * builder path can turn it off.
     */
    public boolean requestNotificationPermission = true;

    /**
     * Keeps every field's initial value: null language code, all three flags false, and the
     * permission request true.
     */
    private PushConfiguration() {
    }

    private PushConfiguration(Builder builder) {
        pushEnabled = builder.pushEnabled;
        adAgreement = builder.adAgreement;
        adAgreementNight = builder.adAgreementNight;
        displayLanguageCode = builder.displayLanguageCode;
        requestNotificationPermission = builder.requestNotificationPermission;
    }

    @Deprecated
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        applyValues(pushEnabled, adAgreement, adAgreementNight, null);
    }

    @Deprecated
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String languageCode) {
        applyValues(pushEnabled, adAgreement, adAgreementNight, languageCode);
    }

    /**
     * Create PushConfiguration from JSON string.
     *
     * @param jsonString JSON string of PushConfiguration.
     * @return PushConfiguration object.
     */
    public static PushConfiguration from(String jsonString) {
        // A null string yields null rather than an exception, as do unparsable JSON, an unreadable
        // agreePush value and JSON with neither key.
        if (jsonString == null) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (Exception ex) {
            ex.printStackTrace();
            Logger.w("PushConfiguration", "PushConfiguration.from(" + jsonString + ")\n : " + ex.getMessage());
            return null;
        }

        // The short form is checked first, so when both keys are present the pushEnabled value is
        // ignored. Here push is always on and both ad flags start off; the value picks them
        // case-insensitively. For example, {"agreePush":"night"} gives pushEnabled true,
        // adAgreement false and adAgreementNight true, while an unrecognised value such as "NONE"
        // leaves both ad flags false. The language code stays null.
        if (jsonObject.has(TERMS_PUSH_KEY)) {
            Builder builder = newBuilder(true, false, false);
            String termsPushValue;
            try {
                termsPushValue = jsonObject.getString(TERMS_PUSH_KEY);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w("PushConfiguration", "PushConfiguration.from(" + jsonString + ")\n : " + e.getMessage());
                return null;
            }
            if (termsPushValue.equalsIgnoreCase("DAY")) {
                builder.enableAdAgreement(true);
            } else if (termsPushValue.equalsIgnoreCase("NIGHT")) {
                builder.enableAdAgreementNight(true);
            } else if (termsPushValue.equalsIgnoreCase("ALL")) {
                builder.enableAdAgreement(true)
                        .enableAdAgreementNight(true);
            }
            return builder.build();
        } else if (jsonObject.has(MANDATORY_PUSH_KEY)) {
            try {
                // The whole string, not the parsed JSONObject, goes to ValueObject.fromJson; any
                // exception it throws is logged and turned into null.
                return ValueObject.fromJson(jsonString, PushConfiguration.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                Logger.w("PushConfiguration", "PushConfiguration.from(" + jsonString + ")\n : " + ex.getMessage());
                return null;
            }
        }

        return null;
    }

    /**
     * From Composite Gamebase Data Container
     */
    public static PushConfiguration from(GamebaseDataContainer container) {
        if (container == null) {
            return null;
        }

        // Only the container's data string is used, so a null data string also yields null through
        // the string overload.
        return from(container.getData());
    }

    /**
     * Create builder of PushConfiguration.
     *
     * @return Builder of PushConfiguration.
     */
    public static Builder newBuilder() {
        // Every flag starts false here, so push stays off unless enablePush(true) is called.
        return new Builder();
    }

    /**
     * Create builder of PushConfiguration with setting initial values.
     *
     * @param pushEnabled        Enable push or not.
     * @param adAgreement        Set receive ad info.
     * @param adAgreementNight   Set night ad agreement.
     * @return Builder of PushConfiguration.
     */
    public static Builder newBuilder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        return new Builder(pushEnabled, adAgreement, adAgreementNight);
    }

    @Deprecated
    void applyValues(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String languageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = languageCode;
    }

    /**
     * Holds values until build. Each setter returns the builder itself for chaining, and one
     * builder can build several separate instances.
     */
    public static class Builder {
        private boolean pushEnabled;
        private boolean adAgreement;
        private boolean adAgreementNight;
        private String displayLanguageCode = null;
        private boolean requestNotificationPermission = true;

        private Builder() {
        }

        private Builder(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
            this.pushEnabled = pushEnabled;
            this.adAgreement = adAgreement;
            this.adAgreementNight = adAgreementNight;
        }

        public PushConfiguration build() {
            // Copies the current builder values, so later setter calls do not change
            // configurations already built.
            return new PushConfiguration(this);
        }

        public Builder setDisplayLanguageCode(String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder enablePush(boolean pushEnabled) {
            this.pushEnabled = pushEnabled;
            return this;
        }

        public Builder enableAdAgreement(boolean adAgreement) {
            this.adAgreement = adAgreement;
            return this;
        }

        public Builder enableAdAgreementNight(boolean adAgreementNight) {
            this.adAgreementNight = adAgreementNight;
            return this;
        }
        public Builder enableRequestNotificationPermission(boolean requestNotificationPermission){
            this.requestNotificationPermission = requestNotificationPermission;
            return this;
        }
    }
}
