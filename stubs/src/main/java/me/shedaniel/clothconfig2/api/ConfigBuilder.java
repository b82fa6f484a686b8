// Stand-in for Cloth Config's ConfigBuilder: collects categories and entries and builds the config screen.
package me.shedaniel.clothconfig2.api;

import me.shedaniel.clothconfig2.impl.ConfigBuilderImpl;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public interface ConfigBuilder {
    static ConfigBuilder create() { return new ConfigBuilderImpl(); }

    ConfigBuilder setParentScreen(Screen parent);
    ConfigBuilder setTitle(Component title);
    ConfigBuilder setTransparentBackground(boolean transparent);
    ConfigEntryBuilder entryBuilder();
    ConfigCategory getOrCreateCategory(Component name);
    Screen build();
}
