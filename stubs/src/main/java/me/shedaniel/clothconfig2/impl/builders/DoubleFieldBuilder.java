// Stand-in for Cloth Config's DoubleFieldBuilder: builds a decimal number entry with optional bounds.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry;
import net.minecraft.network.chat.Component;

public class DoubleFieldBuilder {
    private final Component name;
    private final double value;
    private Double defaultValue, min, max;
    private Component[] tooltip;
    private Consumer<Double> saveConsumer;

    public DoubleFieldBuilder(Component name, double value) { this.name = name; this.value = value; }

    public DoubleFieldBuilder setDefaultValue(double v) { defaultValue = v; return this; }
    public DoubleFieldBuilder setMin(double v) { min = v; return this; }
    public DoubleFieldBuilder setMax(double v) { max = v; return this; }
    public DoubleFieldBuilder setTooltip(Component... lines) { tooltip = lines; return this; }
    public DoubleFieldBuilder setSaveConsumer(Consumer<Double> c) { saveConsumer = c; return this; }
    public DoubleListEntry build() { return new DoubleListEntry(name, value, defaultValue, min, max, tooltip, saveConsumer); }
}
