/*
 * Renewal scope: the password alone, or both id and password.
 */
package com.pridalio.android.gamebase.auth.transfer.data

enum class RenewalTargetType { PASSWORD, ID_PASSWORD }
