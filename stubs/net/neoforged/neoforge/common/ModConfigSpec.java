/*
 * Stand-in for NeoForge's ModConfigSpec: the Builder collects sections (push/pop), comments and typed
 * values; load reads a TOML file through night-config into them, writing the file with the defaults
 * when it is absent and writing it back when a stored value is missing, mistyped or out of range.
 */
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sections;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sections) {
        this.values = values;
        this.sections = sections;
    }

    public void load(Path file) {
        boolean exists = Files.exists(file);
        CommentedConfig in = exists
                ? TomlFormat.instance().createParser().parse(file, FileNotFoundAction.THROW_ERROR)
                : TomlFormat.newConfig();
        boolean dirty = !exists;
        for (ConfigValue<?> v : values) dirty |= v.read(in);
        if (!dirty) return;
        // Rewritten in definition order, with the comments, as the spec describes it.
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            out.set(v.path, v.get());
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sections.forEach(out::setComment);
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
    }

    /**
     * Unlike NeoForge's ConfigValue, this stub has no set or save; a value changes only when load
     * reads the file.
     */
    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        /** Turns the raw TOML value into T, or null when it is unusable. */
        private final Function<Object, T> check;
        private T value;

        ConfigValue(List<String> path, T def, String comment, Function<Object, T> check) {
            this.path = path;
            this.def = def;
            this.comment = comment;
            this.check = check;
            this.value = def;
        }

        @Override
        public T get() { return value; }

        /** Takes the stored value, or the default when it is unusable; true if it had to be corrected. */
        boolean read(CommentedConfig cfg) {
            T v = check.apply(cfg.get(path));
            value = v != null ? v : def;
            return v == null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, String comment, Function<Object, Boolean> check) {
            super(path, def, comment, check);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, Integer def, String comment, Function<Object, Integer> check) {
            super(path, def, comment, check);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, Double def, String comment, Function<Object, Double> check) {
            super(path, def, comment, check);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sections = new LinkedHashMap<>();
        private final List<String> at = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder push(String name) {
            at.add(name);
            if (comment != null) sections.put(List.copyOf(at), take());
            return this;
        }

        public Builder pop() {
            at.remove(at.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(path(key), def, take(), o -> o instanceof Boolean b ? b : null));
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(path(key), def, range(min, max), o -> o instanceof Number n
                    && n.doubleValue() == n.longValue() && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(path(key), def, range(min, max), o -> o instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values), Map.copyOf(sections));
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(at);
            p.add(key);
            return List.copyOf(p);
        }

        private String range(Object min, Object max) {
            String c = take();
            return (c == null ? "" : c + "\n") + "Range: " + min + " ~ " + max;
        }

        private String take() {
            String c = comment;
            comment = null;
            return c;
        }
    }
}
