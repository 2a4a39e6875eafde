package com.pridalio.android.gamebase.analytics.data

/** One level-up: the new level and when it happened (milliseconds since the epoch). */
class LevelUpData(@JvmField val userLevel: Int, @JvmField val levelUpTime: Long)
