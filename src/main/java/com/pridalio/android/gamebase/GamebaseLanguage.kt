/*
 * Loads localized strings from a fixed list of file and asset sources on a coroutine, then
 * resolves a key to text by trying several language codes in turn. initialize builds the source
 * list, and only after loading finishes does it set the display language and run the caller's
 * callback. Launching callbacks update the default and device codes, and may move the display code
 * to one that has strings. Lookups made before loading completes report the misuse and return the
 * key itself. waitForInitialization polls for completion for at most two seconds.
 */
package com.pridalio.android.gamebase

import android.content.Context
import android.util.Log
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.component.BaseComponent
import com.pridalio.android.gamebase.coroutine.CoroutineLauncher
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.languageresource.GamebaseLocalizedStringContainer
import com.pridalio.android.gamebase.languageresource.LocalizedStringLoader
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingUpdateListener
import com.pridalio.android.gamebase.localization.LocalizedStringContainer
import com.pridalio.android.gamebase.localization.LocalizedStrings
import com.pridalio.android.gamebase.util.DeviceUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

internal class GamebaseLanguage : BaseComponent(), LaunchingUpdateListener {
    companion object {
        const val UNITY_LOCALIZED_JSON_ASSET_PATH = "Gamebase/localizedstring.json"
        const val DEFAULT_LOCALIZED_JSON_FILE_NAME = "defaultlocalizedstring.json"
        const val USER_LOCALIZED_JSON_FILE_NAME = "localizedstring.json"
        const val DEFAULT_LANGUAGE_CODE = "en"
    }

    /**
     * Filled only by loadResource, in resourceList order; sources that fail to load are skipped,
     * so the list may hold fewer entries than sources.
     */
    private val containers = mutableListOf<GamebaseLocalizedStringContainer>()
    /**
     * Lazy, so it is built on first use; it is given this same list object that loadResource
     * appends to.
     */
    private val gamebaseLocalizedStringContainer by lazy { GamebaseLocalizedStringContainer(containers) }

    /**
     * Set true only at the end of loadResource and never reset, so a later loadResource call runs
     * while this is still true.
     */
    internal var isFinishedLoadResource = false

    var defaultLanguageCodeFromLaunching = DEFAULT_LANGUAGE_CODE
    var deviceLanguageCodeFromLaunching = DeviceUtil.getLanguage()
    /**
     * The setter clears the flag, then sets it again if the container has no strings for the code.
     * For example, setting "ko" with no "ko" strings lets a later launching update replace it. The
     * initial value does not pass through the setter, so the flag starts false.
     */
    var displayLanguageCode = deviceLanguageCodeFromLaunching
        set(value) {
            // Flag for disabling update display language by launching.
            needUpdateDisplayLanguageByLaunching = false

            if (gamebaseLocalizedStringContainer.hasLanguageCode(value).not()) {
                // localized string keys not contain display language code.
                // So display language code will be updated by launching.
                needUpdateDisplayLanguageByLaunching = true
            }
            field = value
        }

    private var needUpdateDisplayLanguageByLaunching: Boolean = false

    fun initialize(context: Context) {
        initialize(context, null)
    }

    fun initialize(context: Context, callback: (() -> Unit)?) {
        initialize(context, deviceLanguageCodeFromLaunching, callback)
    }

    /**
     * Sources are appended in this order: the default file, the Unity asset, then the user file.
     */
    fun initialize(context: Context, displayLanguageCode: String = deviceLanguageCodeFromLaunching, callback: (() -> Unit)?) {
        val resourceList = mutableListOf<Pair<GamebaseStringSourceType, String>>()
        resourceList.add(GamebaseStringSourceType.FILE to DEFAULT_LOCALIZED_JSON_FILE_NAME)
        resourceList.add(GamebaseStringSourceType.ASSET to UNITY_LOCALIZED_JSON_ASSET_PATH)
        resourceList.add(GamebaseStringSourceType.FILE to USER_LOCALIZED_JSON_FILE_NAME)

        // The display code is assigned only after loading, so the setter's hasLanguageCode check
        // sees the loaded strings.
        loadResource(context, resourceList) {
            this.displayLanguageCode = displayLanguageCode
            callback?.invoke()
        }
    }

    fun loadResource(context: Context, resourceList: List<Pair<GamebaseStringSourceType, String>>, callback: () -> Unit) {
        CoroutineLauncher.launch("GamebaseLanguage.loadResource(resourceList)") {
            // The log level is raised to VERBOSE so the timing lines below are printed.
            // changedLogLevel records that level so a change made during loading can be detected.
            val currentLogLevel = Logger.getLogLevel()
            Logger.setLogLevel(Log.VERBOSE)
            val changedLogLevel = Logger.getLogLevel()

            var index = 0
            for ((type, path) in resourceList) {
                val startTime = System.currentTimeMillis()
                // The third argument is passed as false for every source. A failed result only
                // loses that source; the loop still goes on to the next one.
                val result = LocalizedStringLoader.create(type).load(context, path, false)
                if (result.isSuccess()) {
                    containers.add(result.getContainer())
                }
                Logger.v("GamebaseLanguage", "Checked/Loaded localized string container file #${index++} : ${System.currentTimeMillis() - startTime}ms")
            }

            // Restore the previous log level unless it was changed while loading.
            if (Logger.getLogLevel() == changedLogLevel) {
                Logger.setLogLevel(currentLogLevel)
            }

            // The refresh runs before the flag and the callback, so anything waiting on
            // isFinishedLoadResource sees every loaded container.
            gamebaseLocalizedStringContainer.refreshContainers()
            isFinishedLoadResource = true
            callback()
        }
    }

    fun getLocalizedStringContainer(): LocalizedStringContainer {
        return gamebaseLocalizedStringContainer
    }

    fun getLocalizedStrings(languageCode: String = displayLanguageCode): LocalizedStrings {
        return gamebaseLocalizedStringContainer.getLocalizedStrings(languageCode)
    }

    /**
     * Before loading finishes, the key itself is returned. After it, the first hit is used from
     * the display, device, launching-default and "en" codes, each lowercased.
     */
    fun getLocalizedStringValue(localizedStringKey: String): String {
        // 정상적인 사용 조건을 지키지 않은 경우
        if (isFinishedLoadResource.not()) {
            report(
                "GamebaseLanguage.getLocalizedStringValue",
                "GamebaseLanguage.getLocalizedStringValue($localizedStringKey) is called before finishing GamebaseLanguage.loadResource!"
            )
            return defaultLocalizedStringValue(localizedStringKey)
        }

        // 사용자가 지정한 언어 코드 기준으로 번역 문자열 사용하도록 합니다.
        val map = gamebaseLocalizedStringContainer.getLocalizedStringMap(localizedStringKey)
        // Example: display "ko", device "ja", default "en", and the map has only "ja": the "ja"
        // value is returned. If none of the four codes match, the key is reported and returned.
        return if (map[displayLanguageCode.lowercase()] != null) {
            map[displayLanguageCode.lowercase()]!!
        } else if (map[deviceLanguageCodeFromLaunching.lowercase()] != null) {
            map[deviceLanguageCodeFromLaunching.lowercase()]!!
        } else if (map[defaultLanguageCodeFromLaunching.lowercase()] != null) {
            map[defaultLanguageCodeFromLaunching.lowercase()]!!
        } else if (map[DEFAULT_LANGUAGE_CODE.lowercase()] != null) {
            map[DEFAULT_LANGUAGE_CODE.lowercase()]!!
        } else {
            warnAndReportMissingKey(localizedStringKey)
        }
    }

    /**
     * Generic so it returns its argument unchanged after reporting.
     */
    private fun <T> warnAndReportMissingKey(localizedStringKey: T): T {
        report("GamebaseLanguage.getLocalizedStringValue", "The key '$localizedStringKey' is not exist in $USER_LOCALIZED_JSON_FILE_NAME")
        return defaultLocalizedStringValue(localizedStringKey)
    }

    private fun <T> defaultLocalizedStringValue(localizedStringKey: T): T {
        return localizedStringKey
    }

    override fun onGetLaunchingFailed(gbException: GamebaseException) {
        // LanguageByLaunching.from returning null leaves all language settings untouched.
        val languageByLaunching = LanguageByLaunching.from(gbException) ?: return
        updateLanguageSettingsByLaunching(languageByLaunching.defaultLanguage, languageByLaunching.deviceLanguage)
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        updateLanguageSettingsByLaunching(launchingInfo.defaultLanguageCodeFromLaunching, launchingInfo.deviceLanguageCodeFromLaunching)
    }

    private fun updateLanguageSettingsByLaunching(defaultLanguageCode: String?, deviceLanguageCode: String?) {
        // The default code is rejected only when null or empty, while the device code below is
        // also rejected when blank. A rejected code keeps its previous value.
        if (defaultLanguageCode.isNullOrEmpty()) {
            Logger.w("GamebaseLanguage", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
            report("GamebaseLanguage.onLaunchingInfoUpdate", "Default language code from launching('launching.app.language.defaultLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Default language code is updated to '$defaultLanguageCode' from '$defaultLanguageCodeFromLaunching'.")
            defaultLanguageCodeFromLaunching = defaultLanguageCode
        }

        if (deviceLanguageCode.isNullOrBlank()) {
            Logger.w("GamebaseLanguage", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
            report("GamebaseLanguage.onLaunchingInfoUpdate", "Device language code from launching('launching.app.language.deviceLanguage') is invalid(empty).")
        } else {
            Logger.v("GamebaseLanguage", "Device language code is updated to '$deviceLanguageCode' from '$deviceLanguageCodeFromLaunching'.")
            deviceLanguageCodeFromLaunching = deviceLanguageCode
        }

        // The label lets the elvis return leave only this block. When the display code lacks
        // strings, candidates are tried in this order: device, default, then "en". The first one
        // the container has is assigned through the setter, which clears the flag. If none match,
        // the display code and the flag stay unchanged.
        run updateDisplayLanguage@{
            if (needUpdateDisplayLanguageByLaunching) {
                val languageCode = listOf(deviceLanguageCodeFromLaunching, defaultLanguageCodeFromLaunching, DEFAULT_LANGUAGE_CODE)
                    .firstOrNull {
                        gamebaseLocalizedStringContainer.hasLanguageCode(it)
                    } ?: return@updateDisplayLanguage
                Logger.v("GamebaseLanguage", "Display language code is updated to '$languageCode' from '$displayLanguageCode'.")
                displayLanguageCode = languageCode
            }
        }
    }

    /**
     * The first check comes after 100ms, then every 100ms. withTimeout stops the wait after
     * 2000ms. Because the callback sits in finally, it runs whether loading finished or the
     * timeout fired.
     */
    fun waitForInitialization(callback: () -> Unit) {
        CoroutineLauncher.launch("GamebaseLanguage.waitForInitialization()") {
            try {
                withTimeout(2000L) {  // timeout for 2 seconds for preventing to wait indefinitely
                    var duration = 100L
                    delay(duration)
                    while (isFinishedLoadResource.not()) {
                        Logger.v("GamebaseLanguage", "Wait for ${duration}ms for finishing GamebaseLanguage.initialize().")
                        duration = 100L
                        delay(duration)
                    }
                }
            } finally {
                callback()
            }
        }
    }
}
