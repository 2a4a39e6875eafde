/*
 * Declares an internal class with no members, state or behaviour.
 */
package com.pridalio.android.gamebase.holder

internal class EmptyHolder
