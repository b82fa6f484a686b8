// Stand-in for Cloth Config's BooleanToggleBuilder: builds an on/off entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.BooleanListEntry;
import net.minecraft.network.chat.Component;

public class BooleanToggleBuilder {
    private final Component name;
    private final boolean value;
    private Boolean defaultValue;
    private Component[] tooltip;
    private Consumer<Boolean> saveConsumer;

    public BooleanToggleBuilder(Component name, boolean value) { this.name = name; this.value = value; }

    public BooleanToggleBuilder setDefaultValue(boolean v) { defaultValue = v; return this; }
    public BooleanToggleBuilder setTooltip(Component... lines) { tooltip = lines; return this; }
    public BooleanToggleBuilder setSaveConsumer(Consumer<Boolean> c) { saveConsumer = c; return this; }
    public BooleanListEntry build() { return new BooleanListEntry(name, value, defaultValue, tooltip, saveConsumer); }
}
