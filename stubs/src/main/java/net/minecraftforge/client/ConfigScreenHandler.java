// Stand-in for Forge's ConfigScreenHandler: holds the config-screen extension point a mod registers.
package net.minecraftforge.client;

import java.util.function.BiFunction;
import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.IExtensionPoint;

/**
 * Unlike Forge, this has no lookup of a mod's factory.
 */
public class ConfigScreenHandler {
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) implements IExtensionPoint<ConfigScreenFactory> {
        public ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
            this((mc, parent) -> screenFunction.apply(parent));
        }
    }
}
