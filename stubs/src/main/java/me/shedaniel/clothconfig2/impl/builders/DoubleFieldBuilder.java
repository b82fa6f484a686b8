// Stand-in for Cloth Config's DoubleFieldBuilder: builds a decimal number entry with optional bounds.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.gui.entries.DoubleListEntry;
import net.minecraft.network.chat.Component;

public class DoubleFieldBuilder {
    private final Component name;
    private final double value;
    private Double min, max;
    private Consumer<Double> saveConsumer;

    public DoubleFieldBuilder(Component name, double value) { this.name = name; this.value = value; }

    // The stand-in's screen shows no reset button and no tooltip: nothing keeps the default or the tooltip.
    public DoubleFieldBuilder setDefaultValue(double v) { return this; }
    public DoubleFieldBuilder setMin(double v) { min = v; return this; }
    public DoubleFieldBuilder setMax(double v) { max = v; return this; }
    public DoubleFieldBuilder setTooltip(Component... lines) { return this; }
    public DoubleFieldBuilder setSaveConsumer(Consumer<Double> c) { saveConsumer = c; return this; }
    public DoubleListEntry build() { return new DoubleListEntry(name, value, min, max, saveConsumer); }
}
