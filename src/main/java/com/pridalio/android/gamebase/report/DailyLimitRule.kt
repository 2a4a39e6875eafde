/*
 * One-day IntervalRule whose step increases never run the command by themselves.
 */
package com.pridalio.android.gamebase.report

class DailyLimitRule(
    intervalUnit: Long = 24 * 60 * 60_000L,
    maxStep: Int = 3
) : IntervalRule(
    runCommandWhenUpdateStep = false,
    intervalUnit = intervalUnit,
    maxStep = maxStep
)
