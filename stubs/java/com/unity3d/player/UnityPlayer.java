/*
 * Stand-in for the game engine's bridge (the engine is a host and is not rebuilt here). It records
 * and prints each event the adapters send, so the start command and the tests can read them.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message received, as "object.method(argument)", in order. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<>());

    public static void UnitySendMessage(String gameObject, String method, String argument) {
        String message = gameObject + "." + method + "(" + argument + ")";
        messages.add(message);
        System.out.println("[engine] " + message);
    }
}
