// Stand-in for Minecraft's EnchantedBookItem: a book that carries enchantments for the anvil.
package net.minecraft.world.item;

public class EnchantedBookItem extends Item {
}
