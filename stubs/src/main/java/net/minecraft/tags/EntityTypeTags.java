// Stand-in for Minecraft's EntityTypeTags: the entity type tags the mod tests (members are set by the entity types).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class EntityTypeTags {
    public static final TagKey<EntityType<?>> f_13121_ = TagKey.create(new ResourceLocation("entity_type"), new ResourceLocation("raiders"));

    private EntityTypeTags() {}
}
