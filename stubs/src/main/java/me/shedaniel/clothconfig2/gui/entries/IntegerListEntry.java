// Stand-in for Cloth Config's IntegerListEntry: an integer field with optional bounds.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import net.minecraft.network.chat.Component;

public class IntegerListEntry extends NumberListEntry<Integer> {
    public IntegerListEntry(Component name, int value, Integer defaultValue, Integer min, Integer max, Component[] tooltip, Consumer<Integer> save) {
        super(name, value, defaultValue, min, max, tooltip, save);
    }
}
