package com.pridalio.android.gamebase.base.data;

/** A result handed to the game as JSON text, read back by the result types' from(container). */
public class GamebaseDataContainer {

    private final String data;

    public GamebaseDataContainer(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
