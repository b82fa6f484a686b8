// Stand-in for Minecraft's EnchantmentCategory: which items an enchantment kind fits.
package net.minecraft.world.item.enchantment;

import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;

/**
 * Only ARMOR_FEET exists here, unlike the game's many categories.
 */
public enum EnchantmentCategory {
    ARMOR_FEET(i -> i instanceof ArmorItem a && a.getEquipmentSlot() == EquipmentSlot.FEET);

    private final Predicate<Item> test;

    EnchantmentCategory(Predicate<Item> test) { this.test = test; }

    public boolean canEnchant(Item item) { return test.test(item); }
}
