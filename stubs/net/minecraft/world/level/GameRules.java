// Stand-in for Minecraft's GameRules: named rules with typed values, one set per world, saved in level.dat.
// Rules registered (by vanilla or a mod) are kept in GAME_RULE_TYPES, so each new GameRules holds all of them.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;

public class GameRules {
    public static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_WEATHER_CYCLE = register("doWeatherCycle", Category.UPDATES, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new HashMap<>();

    public GameRules() {
        GAME_RULE_TYPES.forEach((k, t) -> rules.put(k, t.create()));
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.put(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        return (T) value(key);
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    /** As level.dat keeps them: each rule's value as text under its name. */
    public CompoundTag createTag() {
        CompoundTag tag = new CompoundTag();
        for (Key<?> key : GAME_RULE_TYPES.keySet()) tag.putString(key.getId(), value(key).serialize());
        return tag;
    }

    /** Sets the rules written in level.dat; any other keeps its default. */
    public void load(CompoundTag tag) {
        for (Key<?> key : GAME_RULE_TYPES.keySet()) if (tag.contains(key.getId())) value(key).deserialize(tag.getString(key.getId()));
    }

    private Value<?> value(Key<?> key) { return rules.computeIfAbsent(key, k -> GAME_RULE_TYPES.get(k).create()); }

    public enum Category { PLAYER, UPDATES, MISC, MOBS }

    public record Key<T extends Value<T>>(String getId, Category getCategory) {
        @Override
        public String toString() { return getId; }
    }

    public static class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) {
            this.factory = factory;
        }

        public T create() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();

        /** Sets the value from its text, as the gamerule command does. */
        public abstract void deserialize(String text);

        @Override
        public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean value) { return new Type<>(() -> new BooleanValue(value)); }
        public boolean get() { return value; }
        public String serialize() { return Boolean.toString(value); }
        public void deserialize(String text) { value = Boolean.parseBoolean(text); }
    }
}
