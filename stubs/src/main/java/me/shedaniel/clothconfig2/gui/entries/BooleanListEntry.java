// Stand-in for Cloth Config's BooleanListEntry: an on/off field.
package me.shedaniel.clothconfig2.gui.entries;

import java.util.function.Consumer;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

/**
 * Holds the value only; Cloth's also draws a toggle.
 */
public class BooleanListEntry extends AbstractConfigListEntry<Boolean> {
    public BooleanListEntry(Component name, boolean value, Boolean defaultValue, Component[] tooltip, Consumer<Boolean> save) {
        super(name, value, defaultValue, tooltip, save);
    }
}
