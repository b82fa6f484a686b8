// Stand-in for Minecraft's EnchantmentHelper: reads an enchantment's level on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    public static int getItemEnchantmentLevel(Enchantment e, ItemStack stack) {
        return stack.isEmpty() ? 0 : stack.getEnchantments().getOrDefault(e, 0);
    }

    private EnchantmentHelper() {}
}
