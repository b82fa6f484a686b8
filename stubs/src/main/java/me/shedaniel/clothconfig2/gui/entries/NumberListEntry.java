// Stand-in for Cloth Config's number fields: a value with optional min and max; out-of-range input is an error.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Optional;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public abstract class NumberListEntry<T extends Number & Comparable<T>> extends AbstractConfigListEntry<T> {
    @Nullable private final T min, max;

    protected NumberListEntry(Component name, T value, T defaultValue, @Nullable T min, @Nullable T max, Component[] tooltip, Consumer<T> save) {
        super(name, value, defaultValue, tooltip, save);
        this.min = min;
        this.max = max;
    }

    public Optional<T> getMin() { return Optional.ofNullable(min); }
    public Optional<T> getMax() { return Optional.ofNullable(max); }

    @Override
    public Optional<Component> getError() {
        T v = getValue();
        // The value is already typed, so null stands for unparsable input; Cloth's number entries
        // parse their text field's contents.
        if (v == null) return Optional.of(Component.literal("Not a number!"));
        if (min != null && v.compareTo(min) < 0) return Optional.of(Component.literal("Value too small! (min: " + min + ")"));
        if (max != null && v.compareTo(max) > 0) return Optional.of(Component.literal("Value too large! (max: " + max + ")"));
        return Optional.empty();
    }
}
