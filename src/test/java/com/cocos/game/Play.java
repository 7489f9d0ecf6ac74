/*
 * Replays a file of bridge calls on the manifest's channel. The calls property names the file, and
 * lines are trimmed with blank ones skipped. Results are only printed, never asserted.
 */
package com.cocos.game;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: `mvn test -Dtest=Play -Dcalls=FILE` launches AppActivity and sends each line of FILE,
 * `action {json}`, as the game's JS would; the engine stand-in prints every script it receives.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

    @Test
    public void play() throws Exception {
        Game.start(null);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            // This splits at the first space. sdk_init alone gives that action with empty
            // parameters, and login {"requestId":"1"} gives login and the JSON text.
            int space = line.indexOf(' ');
            System.out.println("> " + line);
            Game.send(space < 0 ? line : line.substring(0, space),
                    space < 0 ? "" : line.substring(space + 1).trim());
        }
    }
}
