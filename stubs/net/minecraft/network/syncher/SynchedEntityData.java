// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, kept and read back, and taken
// over whole by the entity's client copy.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class SynchedEntityData {
    /** Next free id per class; a subclass goes on from its superclass's ids, as in the game. */
    private static final Map<Class<?>, Integer> NEXT_ID = new ConcurrentHashMap<>();
    private final SyncedDataHolder entity;
    private final Map<Integer, Object> values;
    private final Map<Integer, EntityDataAccessor<?>> keys;

    private SynchedEntityData(SyncedDataHolder entity, Map<Integer, Object> values, Map<Integer, EntityDataAccessor<?>> keys) {
        this.entity = entity;
        this.values = values;
        this.keys = keys;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = nextId(owner);
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int nextId(Class<?> c) {
        if (c == null || c == Object.class) return 0;
        Integer n = NEXT_ID.get(c);
        return n != null ? n : nextId(c.getSuperclass());
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not found: " + key.id());
        return (T) values.get(key.id());
    }

    /** A changed value is kept and the owner is told, as on both sides in the game. */
    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(get(key), value)) {
            values.put(key.id(), key.serializer().copy(value));
            entity.onSyncedDataUpdated(key);
        }
    }

    /** The client side of the sync: takes every value of the server's entity, telling the owner of each change. */
    public void assignValues(SynchedEntityData from) {
        for (EntityDataAccessor<?> key : from.keys.values()) assign(key, from);
    }

    private <T> void assign(EntityDataAccessor<T> key, SynchedEntityData from) {
        set(key, from.get(key));
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> keys = new HashMap<>();

        public Builder(SyncedDataHolder entity) { this.entity = entity; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (values.putIfAbsent(key.id(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
            keys.put(key.id(), key);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(entity, values, keys); }
    }
}
