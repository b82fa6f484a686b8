// Stand-in for Cloth Config's AbstractConfigListEntry: one field of a config screen (label, value, default, tooltip, save consumer).
package me.shedaniel.clothconfig2.api;

import java.util.Optional;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private T value;
    @Nullable private final T defaultValue;
    private final Component[] tooltip;
    @Nullable private final Consumer<T> saveConsumer;

    protected AbstractConfigListEntry(Component fieldName, T value, @Nullable T defaultValue,
                                      @Nullable Component[] tooltip, @Nullable Consumer<T> saveConsumer) {
        this.fieldName = fieldName;
        this.value = value;
        this.defaultValue = defaultValue;
        this.tooltip = tooltip == null ? new Component[0] : tooltip.clone();
        this.saveConsumer = saveConsumer;
    }

    public Component getFieldName() { return fieldName; }
    public T getValue() { return value; }
    /** What a user typing into the field does. */
    public void setValue(T value) { this.value = value; }
    public Optional<T> getDefaultValue() { return Optional.ofNullable(defaultValue); }
    public Optional<Component[]> getTooltip() { return tooltip.length == 0 ? Optional.empty() : Optional.of(tooltip.clone()); }
    /** The error Cloth shows next to the field; empty when the value is acceptable. */
    public Optional<Component> getError() { return Optional.empty(); }
    /** Hands the current value to the save consumer. */
    public void save() { if (saveConsumer != null) saveConsumer.accept(value); }
}
