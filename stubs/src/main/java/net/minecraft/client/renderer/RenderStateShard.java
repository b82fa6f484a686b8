// Stand-in for Minecraft's RenderStateShard: a named piece of render state (base of RenderType).
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    protected final String name;

    protected RenderStateShard(String name) { this.name = name; }

    public String toString() { return name; }
}
