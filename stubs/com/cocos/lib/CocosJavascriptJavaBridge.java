// Stand-in for the Cocos engine's JS bridge: no JS engine runs here, so each script meant for the
// game is kept, in order, in `scripts`, and printed.
package com.cocos.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {

    /**
     * The engine's bridge has no such list; this one only grows, so callers index from a size
     * saved beforehand.
     */
    public static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        scripts.add(script);
        System.out.println(script);
    }
}
