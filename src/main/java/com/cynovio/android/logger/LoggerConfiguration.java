package com.cynovio.android.logger;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.logger.settings.ConsoleSettings;
import com.cynovio.android.logger.settings.DefaultSettings;
import com.cynovio.android.logger.settings.LoggerSettings;
import com.cynovio.android.util.Validate;

/**
 * This is the configuration of the Logger module.
 */
public class LoggerConfiguration {

    private final String appKey;
    private final LoggerSettings settings;
    private final String cloudEnvironment;
    private final ServiceZone serviceZone;

    /**
     * Instances come only from Builder.build(), so all four fields are checked once there and
     * never change.
     */
    private LoggerConfiguration(
            String appKey,
            LoggerSettings settings,
            String cloudEnvironment,
            ServiceZone serviceZone) {
        this.appKey = appKey;
        this.settings = settings;
        this.cloudEnvironment = cloudEnvironment;
        this.serviceZone = serviceZone;
    }

    /**
     * Returns the AppKey.
     *
     * @return The AppKey issued for each project.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the desired cloud environment.
     *
     * @return The cloud environment of the user (public or government).
     */
    public String getCloudEnvironment() {
        return cloudEnvironment;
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
     * Returns the settings of the Logger module.
     *
     * @return The settings for the Logger module.
     */
    public LoggerSettings getSettings() {
        return settings;
    }

    /**
     * The builder of Logger configuration.
     */
    public static class Builder {
        private String appKey;
        private LoggerSettings settings;
        private String cloudEnvironment;
        private ServiceZone serviceZone;

        /**
         * The constructor of builder for LoggerConfiguration.
         */
        public Builder() {
            // Defaults used when a setter is never called: DefaultSettings, "PUBLIC" and
            // ServiceZone.REAL.
            settings = new DefaultSettings();
            cloudEnvironment = "PUBLIC";
            serviceZone = ServiceZone.REAL;
        }

        /**
         * Creates an instance of {@link LoggerConfiguration} with the parameter you put.
         *
         * @throws IllegalStateException    If the cloud environment is "GOVERNMENT" and settings is ConsoleSettings.
         */
        public LoggerConfiguration build() {
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNull(settings, "Logger settings cannot be null.");
            // The setter turns only null into "PUBLIC", so an empty string reaches this check.
            Validate.notNullOrEmpty(cloudEnvironment, "Cloud environment cannot be null.");
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            // The comparison is exact and case-sensitive, so "government" passes this check.
            if (cloudEnvironment.equals("GOVERNMENT") && settings instanceof ConsoleSettings) {
                throw new IllegalStateException("Loggers for government do not support console settings.");
            }

            return new LoggerConfiguration(appKey, settings, cloudEnvironment, serviceZone);
        }

        /**
         * Sets the AppKey.
         *
         * @param appKey The AppKey issued for each project of NHN Cloud.
         */
        public Builder setAppKey(String appKey) {
            // Not validated here; build() rejects a null or empty key.
            this.appKey = appKey;
            return this;
        }

        /**
         * Sets the cloud environment.
         * If cloudEnvironment is null, you are set to "PUBLIC".
         *
         * @param cloudEnvironment The cloud environment of the user (public or government).
         */
        public Builder setCloudEnvironment(String cloudEnvironment) {
            // An empty string is stored as is and rejected later by build().
            this.cloudEnvironment = cloudEnvironment == null ? "PUBLIC" : cloudEnvironment;
            return this;
        }

        /**
         * Sets the service zone of NHN Cloud.
         * If serviceZone is null, you are set to "REAL".
         *
         * @param serviceZone The service zone of NHN Cloud.
         * @see ServiceZone
         */
        public Builder setServiceZone(ServiceZone serviceZone) {
            this.serviceZone = serviceZone == null ? ServiceZone.REAL : serviceZone;
            return this;
        }

        /**
         * Sets the settings of the Logger module.
         * If settings is null, the default settings are used.
         *
         * @param settings The settings for the Logger module.
         */
        public Builder setSettings(LoggerSettings settings) {
            // A null resets to a fresh DefaultSettings, replacing any settings set earlier.
            this.settings = settings == null ? new DefaultSettings() : settings;
            return this;
        }
    }
}
