// Stand-in for Minecraft's Item: an item kind with its durability, attack damage and use-on-block action.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;

public class Item {
    private final int maxDamage;

    /** maxDamage 0 means the item does not wear. */
    public Item(int maxDamage) { this.maxDamage = maxDamage; }
    public Item() { this(0); }

    public int getMaxDamage() { return maxDamage; }
    public float getAttackDamage() { return 0; }

    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }
}
