// Stand-in for Minecraft's Enchantment: an enchantment kind with its category, costs and rules.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public abstract class Enchantment {
    public enum Rarity { VERY_RARE }

    private final Rarity rarity;
    private final EnchantmentCategory category;

    /**
     * The slots argument is ignored here; the game keeps it.
     */
    protected Enchantment(Rarity rarity, EnchantmentCategory category, EquipmentSlot[] slots) {
        this.rarity = rarity;
        this.category = category;
    }

    /** Its registry id and level, e.g. "logicsense:silent_sprint 2". */
    public Component getFullname(int level) {
        ResourceLocation id = BuiltInRegistries.ENCHANTMENT.getKey(this);
        // The game shows a translated name and a Roman numeral instead.
        return Component.literal((id == null ? getClass().getSimpleName() : id.toString()) + (getMaxLevel() > 1 ? " " + level : ""));
    }

    public boolean canEnchant(ItemStack stack) { return category.canEnchant(stack.getItem()); }
    public boolean canApplyAtEnchantingTable(ItemStack stack) { return canEnchant(stack); }
    public int getMinCost(int level) { return 1 + level * 10; }
    public int getMaxCost(int level) { return getMinCost(level) + 5; }
    public int getMaxLevel() { return 1; }
    public boolean isTradeable() { return true; }
    public boolean isDiscoverable() { return true; }
    public boolean isTreasureOnly() { return false; }

    @Override public String toString() { return "Enchantment[" + rarity + " " + category + "]"; }
}
