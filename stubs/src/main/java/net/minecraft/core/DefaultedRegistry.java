// Stand-in for Minecraft's DefaultedRegistry: a Registry (the stand-in keeps no default entry).
package net.minecraft.core;

public interface DefaultedRegistry<T> extends Registry<T> {
}
