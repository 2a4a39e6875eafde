/*
 * IntervalRule with a one-day default unit that skips the command when the step rises.
 */
package com.pridalio.android.gamebase.report

class DailyCapRule(
    intervalUnit: Long = 24 * 60 * 60_000L,
    maxStep: Int = 3
) : IntervalRule(
    runCommandWhenUpdateStep = false,
    intervalUnit = intervalUnit,
    maxStep = maxStep
)
