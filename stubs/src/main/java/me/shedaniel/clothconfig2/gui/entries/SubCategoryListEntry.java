// Stand-in for Cloth Config's SubCategoryListEntry: a named group holding its own entries (its value is that list).
package me.shedaniel.clothconfig2.gui.entries;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import net.minecraft.network.chat.Component;

public class SubCategoryListEntry extends AbstractConfigListEntry<List<AbstractConfigListEntry>> {
    public SubCategoryListEntry(Component name, List<AbstractConfigListEntry> entries) {
        // No expanded flag; Cloth's sub-category also takes whether it starts expanded.
        super(name, Collections.unmodifiableList(entries), null, null, null);
    }

    public List<AbstractConfigListEntry> getEntries() { return getValue(); }

    @Override
    public Optional<Component> getError() {
        for (AbstractConfigListEntry e : getEntries()) {
            Optional<Component> err = e.getError();
            if (err.isPresent()) return err;
        }
        return Optional.empty();
    }

    @Override
    public void save() { for (AbstractConfigListEntry e : getEntries()) e.save(); }
}
