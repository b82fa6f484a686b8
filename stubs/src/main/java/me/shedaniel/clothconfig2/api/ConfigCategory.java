// Stand-in for Cloth Config's ConfigCategory: one tab of the screen, holding its entries in order.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import net.minecraft.network.chat.Component;

public interface ConfigCategory {
    ConfigCategory addEntry(AbstractConfigListEntry entry);
    Component getCategoryKey();
    List<AbstractConfigListEntry> getEntries();
}
