/*
 * Stand-in for authcore's Talk (small working replacement): the dialogue box, as chat lines. say shows
 * a speaker's line page by page; ask shows it with numbered options and keeps the menu open until the
 * player picks (pick, wired by the start to "/talk <n>") or it is closed; the pick goes to the callback
 * with the menu's session.
 */
package com.rezero.authcore.talk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class Talk {
    private static final Map<UUID, Menu> OPEN = new HashMap<>();

    private Talk() {}

    @FunctionalInterface
    public interface Choice {
        void choose(ServerPlayer player, int session, int choice);
    }

    private record Menu(int session, Choice callback) {}

    /** One line of dialogue: speaker, text, name colour, and for a question its options and time limit. */
    public static final class Line {
        private final String speaker, text;
        private final int argb;
        private boolean shaking;
        private int entityId = -1;
        private int session, ticks;
        private List<String> options = List.of();

        private Line(String speaker, String text, int argb) {
            this.speaker = speaker;
            this.text = text;
            this.argb = argb;
        }

        public static Line of(String speaker, String text, int argb) { return new Line(speaker, text, argb); }

        public Line shaking(boolean shaking) {
            this.shaking = shaking;
            return this;
        }

        public Line from(int entityId) {
            this.entityId = entityId;
            return this;
        }

        public Line asking(int session, List<String> options, int ticks) {
            this.session = session;
            this.options = List.copyOf(options);
            this.ticks = ticks;
            return this;
        }
    }

    public static void say(ServerPlayer p, Line line) {
        String name = line.shaking ? "~" + line.speaker + "~" : line.speaker;
        for (String page : Pages.split(line.text))
            p.sendSystemMessage(Component.literal("<" + name + "> " + Pages.plain(page)));
    }

    public static void ask(ServerPlayer p, Line line, Choice callback) {
        say(p, line);
        for (int i = 0; i < line.options.size(); i++)
            p.sendSystemMessage(Component.literal("  [" + (i + 1) + "] " + Pages.plain(line.options.get(i))));
        p.sendSystemMessage(Component.literal("  (/talk <n>, " + line.ticks / 20 + " s)"));
        OPEN.put(p.getUUID(), new Menu(line.session, callback));
    }

    public static void close(ServerPlayer p) { OPEN.remove(p.getUUID()); }

    /** The player's 1-based pick; false when he has no open menu. */
    public static boolean pick(ServerPlayer p, int choice) {
        Menu m = OPEN.remove(p.getUUID());
        if (m == null) return false;
        m.callback().choose(p, m.session(), choice);
        return true;
    }
}
