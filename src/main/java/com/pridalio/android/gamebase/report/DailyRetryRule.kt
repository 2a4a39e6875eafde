/*
 * IntervalRule defaulting to one day and three steps, silent on step-ups.
 */
package com.pridalio.android.gamebase.report

class DailyRetryRule(
    intervalUnit: Long = 24 * 60 * 60_000L,
    maxStep: Int = 3
) : IntervalRule(
    runCommandWhenUpdateStep = false,
    intervalUnit = intervalUnit,
    maxStep = maxStep
)
