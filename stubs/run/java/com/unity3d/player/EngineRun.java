/*
 * Stand-in for the game engine's side of a run (the engine is a host and is not rebuilt here): the
 * start command. Under Robolectric it starts the Engine host (the platform server stand-in, the app
 * and the launcher activity), then makes the engine's calls read from the file named by
 * -Dengine.calls: one call a line, as "adapter method [argument]" ('#' starts a comment). "back"
 * presses the back key and "cancel" leaves the screen started last. It prints each returned value;
 * the UnityPlayer stand-in prints each event the adapters send back. -Dengine.server=off runs with
 * no stand-in.
 */
package com.unity3d.player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class EngineRun {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        long settleMs = Long.getLong("engine.settleMs", 1500);
        Engine engine = Engine.start(!"off".equals(System.getProperty("engine.server")));
        engine.settle(settleMs);

        for (String line : Files.readAllLines(Paths.get(System.getProperty("engine.calls", "engine-calls.txt")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] call = line.split("\\s+", 3);
            System.out.println("[engine] call " + line);
            if (line.equals("back")) {
                engine.back();
            } else if (line.equals("cancel")) {
                engine.cancel();
            } else {
                engine.call(call[0], call[1], call.length > 2 ? call[2] : null);
            }
            engine.settle(settleMs);
        }
        engine.stop();
    }
}
