/*
 * Gives two entry points to the contact module: openContact shows the contact screen and reports
 * its close through onCloseCallback, and requestContactURL hands back a contact URL. Both check
 * that the core is initialized and that the contact module exists. Both replace a null
 * configuration with one built from an empty builder. Each failed check logs a warning, passes an
 * error to the callback and returns.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCore.NeedActivityCache
import com.pridalio.android.gamebase.GamebaseCore.NotInitialized
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.error.ParameterError

internal class ContactStaticWrapper {
    companion object {
        /**
         * Checks initialization, then the activity, then the module; any failure becomes an error
         * on onCloseCallback. Unlike the community entry point, a missing configuration is not an
         * error here.
         */
        @NeedActivityCache
        @NotInitialized
        @JvmStatic
        fun openContact(
            activity: Activity?,
            configuration: ContactConfiguration?,
            onCloseCallback: GamebaseCallback?
        ) {
            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                invokeCallback(
                    onCloseCallback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }

            if (activity == null) {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "openContact() : activity should not be null"
                )
                invokeCallback(
                    onCloseCallback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        ParameterError.INVALID_PARAMETER,
                        "openContact() : activity should not be null"
                    )
                )
                return
            }

            // The run block returns from openContact, so contact is non-null below. The module
            // check comes after the activity check.
            val contact = GamebaseCore.getInstance().contact ?: run {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "'GamebaseCore.getInstance().contact' is null"
                )
                invokeCallback(
                    onCloseCallback,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null"
                    )
                )
                return
            }

            // The activity is cached only after every check passes, so a rejected call does not
            // change the cached activity.
            GamebaseCore.getInstance().setActivity(activity)

            // configuration is optional: null becomes ContactConfiguration.newBuilder().build()
            // with no builder settings applied.
            val config = configuration ?: ContactConfiguration.newBuilder().build()
            contact.showContact(activity, config) { e ->
                invokeCallback(
                    onCloseCallback,
                    e
                )
            }
        }

        /**
         * Unlike openContact, the callback is required here, because the URL has no other way back
         * to the caller.
         */
        @NotInitialized
        @JvmStatic
        fun requestContactURL(
            configuration: ContactConfiguration?,
            callback: GamebaseDataCallback<String>?
        ) {
            // This check comes before the initialization check, so a null callback on an
            // uninitialized core logs only this warning. Past this point callback is non-null,
            // which lets invokeDataCallback take a non-null type.
            if (callback == null) {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "requestContactURL() : callback should not be null"
                )
                return
            }

            if (!GamebaseCore.getInstance().isInitialized()) {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // This error uses newError with no appended message, while the module error below
                // appends one.
                invokeDataCallback(
                    callback,
                    null,
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1
                    )
                )
                return
            }

            val contact = GamebaseCore.getInstance().contact ?: run {
                Logger.w(
                    "GamebaseCoreContactStaticWrapper",
                    "'GamebaseCore.getInstance().contact' is null"
                )
                invokeDataCallback(
                    callback,
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null"
                    )
                )
                return
            }
            val config = configuration ?: ContactConfiguration.newBuilder().build()
            // The URL and error from the module are passed through to the caller unchanged.
            contact.requestContactURL(config) { url, e ->
                invokeDataCallback(
                    callback,
                    url,
                    e
                )
            }
        }

        /**
         * A null callback is allowed; the close result then goes nowhere.
         */
        private fun invokeCallback(callback: GamebaseCallback?, e: GamebaseException?) {
            callback?.onCallback(e)
        }

        /**
         * Takes a non-null callback because requestContactURL has already returned when it was
         * null.
         */
        private fun invokeDataCallback(
            callback: GamebaseDataCallback<String>,
            data: String?,
            e: GamebaseException?
        ) {
            callback.onCallback(data, e)
        }
    }
}
