// Stand-in for Minecraft's AbstractContainerEventHandler: base of Screen (no input handling in the stand-in).
package net.minecraft.client.gui.components.events;

public abstract class AbstractContainerEventHandler {}
