package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

/**
 * Configuration for NHN Cloud Logger.
 */
public class CynoVioLoggerConfiguration {

    /**
     * the AppKey of NHN Cloud.
     */
    private final String appKey;
    /**
     * Service zone to save log.
     */
    private final ServiceZone serviceZone;
    /**
     * Crash report flag
     */
    private final boolean crashReporterEnabled;

    /**
     * Constructor.
     *
     * @param appKey              AppKey of NHN Cloud
     * @param serviceZone         Service zone to save log
     * @param crashReporterEnable Crash report flag
     */
    private CynoVioLoggerConfiguration(String appKey, ServiceZone serviceZone, boolean crashReporterEnable) {
        // Only reached from Builder.build(), after appKey and serviceZone have been checked.
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        this.crashReporterEnabled = crashReporterEnable;
    }

    /**
     * Returns the {@link Builder} instance for creating {@link CynoVioLoggerConfiguration} instance.
     *
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the {@link Builder} instance with appKey for creating {@link CynoVioLoggerConfiguration} instance.
     *
     * @param appKey Appkey of NHN Cloud.
     * @return {@link Builder} instance.
     */
    public static Builder newBuilder(String appKey) {
        // Shorthand for newBuilder().setAppKey(appKey); the other defaults stay.
        return newBuilder().setAppKey(appKey);
    }

    /**
     * Returns the AppKey(*필수).
     *
     * @return AppKey of NHN Cloud.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the service zone of NHN Cloud.
     *
     * @return The service zone of NHN Cloud.
     */
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    /**
     * Returns whether the crash reporter is enabled or not. The default is enabled.
     *
     * @return {@code true} If crash reporter is enabled.
     */
    public boolean isEnabledCrashReporter() {
        return crashReporterEnabled;
    }

    /**
     * The builder of CynoVioLoggerConfiguration.
     */
    public static class Builder {
        /**
         * Appkey of NHN Cloud
         */
        private String appKey;
        /**
         * Service zone to save log
         */
        private ServiceZone serviceZone;
        /**
         * Crash report flag
         */
        private boolean crashReporterEnabled;

        /**
         * Builder constructor.
         */
        private Builder() {
            // Defaults are ServiceZone.REAL and crash reporting on, so a builder given only an
            // appKey yields a usable configuration.
            this.serviceZone = ServiceZone.REAL;
            this.crashReporterEnabled = true;
        }

        /**
         * Creates an CynoVioLoggerConfiguration instance with the information you put.
         *
         * @return CynoVioLoggerConfiguration instance.
         */
        public CynoVioLoggerConfiguration build() {
            // appKey has no default. This check fails when setAppKey was never called, or was
            // given null or an empty string.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");

            return new CynoVioLoggerConfiguration(appKey, serviceZone, crashReporterEnabled);
        }

        /**
         * Sets the AppKey(*필수) issued for each project of NHN Cloud.
         *
         * @param appKey AppKey of NHN Cloud.
         * @return This builder instance.
         */
        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets whether to enable the crash reporter or not, The crash reporter is enabled by default.
         *
         * @param enabled Whether to enable the crash reporter or not.
         * @return This builder instance.
         */
        public Builder setEnabledCrashReporter(boolean enabled) {
            this.crashReporterEnabled = enabled;
            return this;
        }

        /**
         * Sets the service zone of NHN Cloud.
         *
         * @param serviceZone The service zone of NHN Cloud.
         * @return This builder instance.
         * @see ServiceZone
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            // Unlike LoggerConfiguration.Builder, null is stored as given rather than replaced
            // with REAL, so build() then rejects it.
            this.serviceZone = serviceZone;
            return this;
        }
    }
}
