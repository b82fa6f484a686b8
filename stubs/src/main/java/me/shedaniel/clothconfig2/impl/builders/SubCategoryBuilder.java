// Stand-in for Cloth Config's SubCategoryBuilder: a list of entries that builds one collapsible group entry.
package me.shedaniel.clothconfig2.impl.builders;

import java.util.ArrayList;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.gui.entries.SubCategoryListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryBuilder extends ArrayList<AbstractConfigListEntry> {
    private final Component name;

    public SubCategoryBuilder(Component name) { this.name = name; }

    public SubCategoryListEntry build() { return new SubCategoryListEntry(name, new ArrayList<>(this)); }
}
