package com.pridalio.android.gamebase.base

import com.google.gson.Gson

/** A value that travels as JSON: its fields are the keys. */
open class ValueObject {

    open fun toJsonString(): String? = gson.toJson(this)

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun <T> fromJson(json: String, classOfT: Class<T>): T = gson.fromJson(json, classOfT)
    }
}
