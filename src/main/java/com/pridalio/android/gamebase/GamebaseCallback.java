package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.GamebaseException;

/** Answers a call that has no data: a null exception means success. */
public interface GamebaseCallback {
    void onCallback(GamebaseException exception);
}
