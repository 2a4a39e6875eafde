package com.pridalio.android.gamebase.webview

import android.net.Uri

/**
 * A custom-scheme link (e.g. gamebase://imagenotice?action=click) compared by scheme, host, path
 * and query parameters, whatever their order.
 */
class CustomUri(uriString: String) {
    private val scheme: String?
    private val host: String?
    private val path: String
    private val queryParameters: MutableMap<String, String?> = LinkedHashMap()

    init {
        val uri = Uri.parse(uriString)
        scheme = uri.scheme?.lowercase()
        host = uri.host?.lowercase()
        path = uri.path?.trimEnd('/') ?: ""
        if (uri.isHierarchical) {
            uri.queryParameterNames.forEach { queryParameters[it] = uri.getQueryParameter(it) }
        }
    }

    /** The live map: a parameter removed here no longer takes part in equality. */
    fun queryParameters(): MutableMap<String, String?> = queryParameters

    override fun equals(other: Any?): Boolean =
        other is CustomUri && scheme == other.scheme && host == other.host &&
            path == other.path && queryParameters == other.queryParameters

    override fun hashCode(): Int = listOf(scheme, host, path, queryParameters).hashCode()

    override fun toString(): String = "CustomUri($scheme://$host$path?$queryParameters)"
}
