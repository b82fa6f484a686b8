// Stand-in for Minecraft's Items: the vanilla items the mod and its tests use, each registered under its game id.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Only these nine of the game's items are registered here, under their game ids.
 */
public final class Items {
    public static final Item AIR = reg("air", new Item());
    public static final Item IRON_SWORD = reg("iron_sword", new SwordItem(5, 250));
    public static final Item IRON_AXE = reg("iron_axe", new AxeItem(8, 250));
    public static final Item TRIDENT = reg("trident", new TridentItem(8, 250));
    public static final Item BRUSH = reg("brush", new BrushItem(64));
    public static final Item IRON_BOOTS = reg("iron_boots", new ArmorItem(EquipmentSlot.FEET, 195));
    public static final Item LEATHER_BOOTS = reg("leather_boots", new ArmorItem(EquipmentSlot.FEET, 65));
    public static final Item IRON_CHESTPLATE = reg("iron_chestplate", new ArmorItem(EquipmentSlot.CHEST, 240));
    public static final Item ENCHANTED_BOOK = reg("enchanted_book", new EnchantedBookItem());

    private static Item reg(String id, Item item) {
        BuiltInRegistries.ITEM.register(new ResourceLocation("minecraft", id), item);
        return item;
    }

    private Items() {}
}
