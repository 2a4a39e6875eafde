/*
 * Declares a callback that receives a published value of any type.
 */
package com.pridalio.android.gamebase.callback

interface DataCallback {
    fun <T> publish(data: T)
}
