/*
 * Stand-in for authcore's CinemaClient: the client half of Cinema for the local player. Cinema calls
 * begin/cue/end over the in-process connection; cues go to the handlers registered with on.
 */
package com.rezero.authcore.cinema.client;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

public final class CinemaClient {
    private static final Map<String, Consumer<JsonObject>> CUES = new HashMap<>();
    private static boolean active;

    private CinemaClient() {}

    /** True while a cutscene shows. */
    public static boolean active() { return active; }

    public static void on(String channel, Consumer<JsonObject> handler) { CUES.put(channel, handler); }

    public static void begin() { active = true; }

    public static void cue(String channel, JsonObject data) {
        Consumer<JsonObject> h = CUES.get(channel);
        if (h != null) h.accept(data);
    }

    public static void end() { active = false; }
}
