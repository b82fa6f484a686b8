// Stand-in for Cloth Config's built config screen: its categories in creation order and the Save action.
package me.shedaniel.clothconfig2.gui;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ClothConfigScreen extends Screen {
    @Nullable private final Screen parent;
    private final boolean transparentBackground;
    private final List<ConfigCategory> categories;

    public ClothConfigScreen(@Nullable Screen parent, Component title, boolean transparentBackground, List<ConfigCategory> categories) {
        super(title);
        this.parent = parent;
        this.transparentBackground = transparentBackground;
        this.categories = List.copyOf(categories);
    }

    @Nullable public Screen getParent() { return parent; }
    public boolean isTransparentBackground() { return transparentBackground; }
    public List<ConfigCategory> getCategories() { return categories; }

    /** The errors every entry currently shows (Save is disabled while there is any). */
    public List<Component> getErrors() {
        List<Component> errors = new ArrayList<>();
        for (ConfigCategory c : categories)
            for (AbstractConfigListEntry e : c.getEntries()) e.getError().ifPresent(err -> errors.add((Component) err));
        return errors;
    }

    /** Presses Save: runs every entry's save consumer in order, or nothing (false) while an entry shows an error. */
    public boolean save() {
        if (!getErrors().isEmpty()) return false;
        for (ConfigCategory c : categories)
            for (AbstractConfigListEntry e : c.getEntries()) e.save();
        return true;
    }
}
