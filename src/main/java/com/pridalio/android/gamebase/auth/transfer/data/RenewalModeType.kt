/*
 * Whether the server generates the renewed values or takes the caller's.
 */
package com.pridalio.android.gamebase.auth.transfer.data

enum class RenewalModeType { AUTO, MANUAL }
