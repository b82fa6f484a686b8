// Stand-in for Minecraft's RenderType: one entity-translucent render type per texture (same texture, same instance).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only name and texture; the game's also holds vertex format, render state.
 */
public abstract class RenderType extends RenderStateShard {
    private static final Map<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = new ConcurrentHashMap<>();
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        super(name);
        this.texture = texture;
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return ENTITY_TRANSLUCENT.computeIfAbsent(texture, t -> new RenderType("entity_translucent", t) {});
    }


    public String toString() { return name + "[" + texture + "]"; }
}
