// Stand-in for Cloth Config's DoubleListEntry: a decimal number field with optional bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class DoubleListEntry extends NumberListEntry<Double> {
    public DoubleListEntry(Component name, double value, Double defaultValue, Double min, Double max, Component[] tooltip, Consumer<Double> save) {
        super(name, value, defaultValue, min, max, tooltip, save);
    }
}
