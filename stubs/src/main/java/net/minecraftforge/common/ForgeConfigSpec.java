// Stand-in for Forge's ForgeConfigSpec: a built list of typed TOML options bound to a file (night-config), corrected on load.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.config.IConfigSpec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.*;
import java.util.function.Supplier;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig data;
    private Path file;
    private FileTime loadedTime;
    private long loadedSize;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
    }

    @Override
    public synchronized void load(Path file) {
        this.file = file;
        reload();
    }

    private void reload() {
        CommentedConfig read = null;
        if (Files.exists(file)) {
            try {
                read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
            } catch (RuntimeException e) {
                read = null; // unreadable: rewritten with defaults
            }
        }
        boolean rewrite = read == null || leaves(read) != values.size();
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : values) {
            Object raw = null;
            if (read != null) {
                try { raw = read.get(v.path); } catch (RuntimeException e) { raw = null; }
            }
            if (raw == null || !v.valid(raw)) { raw = v.correct(raw); rewrite = true; }
            out.set(v.path, v.normalize(raw));
            if (v.comment != null) out.setComment(v.path, v.comment);
        }
        sectionComments.forEach((path, c) -> { if (out.contains(path)) out.setComment(path, c); });
        data = out;
        if (rewrite) save();
        else remember();
    }

    private static int leaves(UnmodifiableConfig c) {
        int n = 0;
        for (Object o : c.valueMap().values()) n += o instanceof UnmodifiableConfig sub ? leaves(sub) : 1;
        return n;
    }

    private void save() {
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        remember();
    }

    private void remember() {
        try {
            loadedTime = Files.getLastModifiedTime(file);
            loadedSize = Files.size(file);
        } catch (IOException e) {
            loadedTime = null;
        }
    }

    /** The file's current value at path (reloading the file when it changed on disk since last read). */
    private synchronized Object read(List<String> path) {
        if (data == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
        try {
            // Checks the file's time and size on every read and reloads it when they change,
            // unlike Forge, which watches files on a background thread and caches each value until
            // a reload clears it.
            if (Files.exists(file) && (!Files.getLastModifiedTime(file).equals(loadedTime) || Files.size(file) != loadedSize)) reload();
        } catch (IOException ignored) { }
        return data.get(path);
    }

    private synchronized void write(List<String> path, Object value) {
        if (data == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
        data.set(path, value);
        save();
    }

    public static class Builder {
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private String comment;

        public Builder push(String path) {
            currentPath.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " times, but only " + currentPath.size() + " pushed");
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }


        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue, take(null)));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, min, max, take(range(min, max, min == Integer.MIN_VALUE, max == Integer.MAX_VALUE))));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, min, max, take(range(min, max, min == -Double.MAX_VALUE, max == Double.MAX_VALUE))));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(sectionComments));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }

        private List<String> path(String key) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(Arrays.asList(key.split("\\.")));
            for (ConfigValue<?> v : values)
                if (v.path.equals(p)) throw new IllegalArgumentException("Config value " + String.join(".", p) + " defined twice");
            return List.copyOf(p);
        }

        private static String range(Object min, Object max, boolean noMin, boolean noMax) {
            if (noMin && noMax) return null;
            return noMax ? "Range: > " + min : noMin ? "Range: < " + max : "Range: " + min + " ~ " + max;
        }

        private String take(String extra) {
            String c = comment;
            comment = null;
            if (extra == null) return c;
            return c == null ? extra : c + "\n" + extra;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        boolean valid(Object raw) { return defaultValue.getClass().isInstance(raw); }

        /** A missing or invalid value as corrected on load: the default, unless a range value can clamp it. */
        Object correct(Object raw) { return defaultValue; }

        Object normalize(Object raw) { return raw; }

        @SuppressWarnings("unchecked")
        T convert(Object raw) { return (T) raw; }

        @Override
        public T get() { return convert(spec.read(path)); }

        /**
         * Writes the file at once, unlike Forge, whose set only changes the value in memory until
         * save is called.
         */
        public void set(T value) { spec.write(path, normalize(value)); }

        public T getDefault() { return defaultValue; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, String comment) { super(path, def, comment); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(List<String> path, Integer def, int min, int max, String comment) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override boolean valid(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return false;
            long v = ((Number) raw).longValue();
            return v >= min && v <= max;
        }

        @Override Object correct(Object raw) {
            if (!(raw instanceof Integer || raw instanceof Long)) return defaultValue;
            return Math.max(min, Math.min(max, ((Number) raw).longValue()));
        }

        @Override Object normalize(Object raw) { return ((Number) raw).intValue(); }
        @Override Integer convert(Object raw) { return ((Number) raw).intValue(); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min, max;

        DoubleValue(List<String> path, Double def, double min, double max, String comment) {
            super(path, def, comment);
            this.min = min;
            this.max = max;
        }

        @Override boolean valid(Object raw) {
            if (!(raw instanceof Number n)) return false;
            double v = n.doubleValue();
            return !Double.isNaN(v) && v >= min && v <= max;
        }

        @Override Object correct(Object raw) {
            if (!(raw instanceof Number n) || Double.isNaN(n.doubleValue())) return defaultValue;
            return Math.max(min, Math.min(max, n.doubleValue()));
        }

        @Override Object normalize(Object raw) { return ((Number) raw).doubleValue(); }
        @Override Double convert(Object raw) { return ((Number) raw).doubleValue(); }
    }
}
