// Stand-in for Cloth Config's builder implementation: keeps categories in creation order and builds a ClothConfigScreen.
package me.shedaniel.clothconfig2.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;
import me.shedaniel.clothconfig2.api.ConfigBuilder;
import me.shedaniel.clothconfig2.api.ConfigCategory;
import me.shedaniel.clothconfig2.api.ConfigEntryBuilder;
import me.shedaniel.clothconfig2.gui.ClothConfigScreen;
import me.shedaniel.clothconfig2.impl.builders.BooleanToggleBuilder;
import me.shedaniel.clothconfig2.impl.builders.DoubleFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.IntFieldBuilder;
import me.shedaniel.clothconfig2.impl.builders.SubCategoryBuilder;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class ConfigBuilderImpl implements ConfigBuilder {
    private Screen parent;
    private Component title = Component.literal("Config");
    private boolean transparent;
    private final List<ConfigCategory> categories = new ArrayList<>();

    public ConfigBuilder setParentScreen(Screen parent) { this.parent = parent; return this; }
    public ConfigBuilder setTitle(Component title) { this.title = title; return this; }
    public ConfigBuilder setTransparentBackground(boolean transparent) { this.transparent = transparent; return this; }
    public ConfigEntryBuilder entryBuilder() { return ENTRY_BUILDER; }

    public ConfigCategory getOrCreateCategory(Component name) {
        for (ConfigCategory c : categories) if (sameText(c.getCategoryKey(), name)) return c;
        Category c = new Category(name);
        categories.add(c);
        return c;
    }

    /**
     * Only stores the settings given. The screen built here lays out and draws nothing, unlike the
     * screen Cloth Config builds.
     */
    public Screen build() { return new ClothConfigScreen(parent, title, transparent, categories); }

    static boolean sameText(Component a, Component b) {
        // Two mutable components with the same text map to one category even when their styles
        // differ. Cloth Config keys categories by component equality, which also compares style.
        if (a instanceof MutableComponent ma && b instanceof MutableComponent mb) return ma.getString().equals(mb.getString());
        return Objects.equals(a, b);
    }

    static final class Category implements ConfigCategory {
        private final Component key;
        private final List<AbstractConfigListEntry> entries = new ArrayList<>();
        Category(Component key) { this.key = key; }
        public ConfigCategory addEntry(AbstractConfigListEntry entry) { entries.add(entry); return this; }
        public Component getCategoryKey() { return key; }
        public List<AbstractConfigListEntry> getEntries() { return entries; }
        public String toString() { return "Category[" + key + "]"; }
    }

    private static final ConfigEntryBuilder ENTRY_BUILDER = new ConfigEntryBuilder() {
        public BooleanToggleBuilder startBooleanToggle(Component name, boolean current) { return new BooleanToggleBuilder(name, current); }
        public DoubleFieldBuilder startDoubleField(Component name, double current) { return new DoubleFieldBuilder(name, current); }
        public IntFieldBuilder startIntField(Component name, int current) { return new IntFieldBuilder(name, current); }
        public SubCategoryBuilder startSubCategory(Component name) { return new SubCategoryBuilder(name); }
    };
}
