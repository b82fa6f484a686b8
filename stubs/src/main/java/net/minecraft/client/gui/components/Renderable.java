// Stand-in for Minecraft's Renderable: marker for things a screen draws (nothing is drawn in the stand-in).
package net.minecraft.client.gui.components;

public interface Renderable {}
