/*
 * Stand-in for authcore's Cinema (small working replacement): server-side cutscenes. play loads the
 * timeline data/<ns>/cinema/<path>.json from the class path:
 *   {"timeline": [{"tick": 0, "command": "ns:id", "data": {...}}, ...]}
 * and tick, which the host calls once per server tick, runs every entry when its tick comes, through
 * the handler registered with on, or as a client cue for CinemaClient when no server handler has it.
 * The scene plays until its last entry has run or its viewer is gone.
 */
package com.rezero.authcore.cinema;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rezero.authcore.cinema.client.CinemaClient;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Cinema {
    private static final Logger LOG = LoggerFactory.getLogger("authcore");
    private static final Map<String, Consumer<Cue>> HANDLERS = new HashMap<>();
    private static final Map<UUID, Scene> PLAYING = new HashMap<>();

    private Cinema() {}

    /** What a command handler gets: the viewer, the entry's data and the scene's role bindings. */
    public record Cue(ServerPlayer viewer, JsonObject data, Map<String, ? extends Entity> roles) {
        @Nullable
        public Entity role(String name) { return roles.get(name); }
    }

    private record Entry(int tick, String command, JsonObject data) {}

    private static final class Scene {
        final ServerPlayer viewer;
        final Map<String, ? extends Entity> roles;
        final List<Entry> timeline;
        int tick, next;

        Scene(ServerPlayer viewer, Map<String, ? extends Entity> roles, List<Entry> timeline) {
            this.viewer = viewer;
            this.roles = roles;
            this.timeline = timeline;
        }
    }

    public static void on(String command, Consumer<Cue> handler) { HANDLERS.put(command, handler); }

    public static boolean isPlaying(ServerPlayer viewer) { return PLAYING.containsKey(viewer.getUUID()); }

    /** Starts the cutscene for viewer, replacing any scene he is watching; IllegalArgumentException when it is missing or broken. */
    public static void play(ServerPlayer viewer, String id, Map<String, ? extends Entity> roles) {
        List<Entry> timeline = load(id);
        PLAYING.put(viewer.getUUID(), new Scene(viewer, Map.copyOf(roles), timeline));
        CinemaClient.begin();
        LOG.info("[cinema] {} plays for {}", id, viewer.getGameProfile().getName());
    }

    /** Advances every playing scene by one tick. */
    public static void tick() {
        for (Scene s : List.copyOf(PLAYING.values())) {
            if (s.viewer.isRemoved()) {
                stop(s);
                continue;
            }
            while (s.next < s.timeline.size() && s.timeline.get(s.next).tick() <= s.tick) {
                Entry e = s.timeline.get(s.next++);
                Consumer<Cue> h = HANDLERS.get(e.command());
                try {
                    if (h != null) h.accept(new Cue(s.viewer, e.data(), s.roles));
                    else CinemaClient.cue(e.command(), e.data());
                } catch (RuntimeException ex) {
                    LOG.error("[cinema] command {} at tick {} failed", e.command(), e.tick(), ex);
                }
            }
            s.tick++;
            if (s.next >= s.timeline.size()) stop(s);
        }
    }

    private static void stop(Scene s) {
        if (PLAYING.remove(s.viewer.getUUID(), s)) CinemaClient.end();
    }

    private static List<Entry> load(String id) {
        int colon = id.indexOf(':');
        String path = "data/" + (colon < 0 ? "minecraft" : id.substring(0, colon)) + "/cinema/"
                + id.substring(colon + 1) + ".json";
        InputStream in = Cinema.class.getClassLoader().getResourceAsStream(path);
        if (in == null) throw new IllegalArgumentException("unknown cutscene " + id + " (" + path + ")");
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonArray arr = JsonParser.parseReader(r).getAsJsonObject().getAsJsonArray("timeline");
            List<Entry> out = new ArrayList<>();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                out.add(new Entry(o.get("tick").getAsInt(), o.get("command").getAsString(),
                        o.has("data") ? o.getAsJsonObject("data") : new JsonObject()));
            }
            if (out.isEmpty()) throw new IllegalArgumentException("empty timeline");
            out.sort(Comparator.comparingInt(Entry::tick));
            return out;
        } catch (Exception e) {
            throw new IllegalArgumentException("broken cutscene " + id + ": " + e.getMessage(), e);
        }
    }
}
