// Stand-in for Cloth Config's IntFieldBuilder: builds an integer entry with an optional minimum.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.IntegerListEntry;
import net.minecraft.network.chat.Component;

public class IntFieldBuilder {
    private final Component name;
    private final int value;
    private Integer defaultValue, min;
    private Component[] tooltip;
    private Consumer<Integer> saveConsumer;

    public IntFieldBuilder(Component name, int value) { this.name = name; this.value = value; }

    public IntFieldBuilder setDefaultValue(int v) { defaultValue = v; return this; }
    public IntFieldBuilder setMin(int v) { min = v; return this; }
    public IntFieldBuilder setTooltip(Component... lines) { tooltip = lines; return this; }
    public IntFieldBuilder setSaveConsumer(Consumer<Integer> c) { saveConsumer = c; return this; }
    /**
     * No maximum is ever passed, as this stub has no setMax, unlike Cloth Config's
     * IntFieldBuilder, which offers one.
     */
    public IntegerListEntry build() { return new IntegerListEntry(name, value, defaultValue, min, null, tooltip, saveConsumer); }
}
