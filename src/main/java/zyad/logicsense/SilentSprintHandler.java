/*
 * Registers a one-level boots enchantment and lets other code ask whether an entity is sprinting
 * with it on, through isSprintingSilently. The registry object resolves only after register has
 * added the deferred register to the mod event bus. An anvil listener blocks any combination
 * carrying the enchantment unless the left item is boots, so it cannot reach other items that way.
 */
package zyad.logicsense;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "logicsense")
public class SilentSprintHandler {

    public static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "logicsense");

    public static final RegistryObject<Enchantment> SILENT_SPRINT = ENCHANTMENTS.register("silent_sprint", SilentSprintEnchantment::new);

    public static void register(IEventBus eventBus) {
        ENCHANTMENTS.register(eventBus);
    }

    public static boolean isSprintingSilently(LivingEntity entity) {
        // Walking entities never count, even when their boots carry the enchantment.
        if (!entity.isSprinting()) return false;
        ItemStack feetStack = entity.getItemBySlot(EquipmentSlot.FEET);
        return EnchantmentHelper.getItemEnchantmentLevel(SILENT_SPRINT.get(), feetStack) > 0;
    }

    @SubscribeEvent
    public static void onAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (left.isEmpty() || right.isEmpty()) return;

        // The enchantment on either input counts, so enchanted boots used as the right item are
        // blocked too.
        if (EnchantmentHelper.getItemEnchantmentLevel(SILENT_SPRINT.get(), right) > 0 || 
            EnchantmentHelper.getItemEnchantmentLevel(SILENT_SPRINT.get(), left) > 0) {
            boolean isBoots = left.getItem() instanceof ArmorItem armor && armor.getEquipmentSlot() == EquipmentSlot.FEET;
            if (!isBoots) {
                // Cancelling the event leaves the anvil with no result, so the combination cannot
                // be taken.
                event.setCanceled(true);
            }
        }
    }

    public static class SilentSprintEnchantment extends Enchantment {
        public SilentSprintEnchantment() {
            super(Rarity.VERY_RARE, EnchantmentCategory.ARMOR_FEET, new EquipmentSlot[]{EquipmentSlot.FEET});
        }

        @Override
        public Component getFullname(int level) {
            // The level is ignored; with a maximum of one the name never needs a numeral.
            MutableComponent name = Component.literal("Sneaky Sprint");
            return name.withStyle(ChatFormatting.GRAY);
        }

        @Override
        public boolean canEnchant(ItemStack stack) {
            // Only armor items worn in the feet slot qualify.
            return stack.getItem() instanceof ArmorItem armorItem && armorItem.getEquipmentSlot() == EquipmentSlot.FEET;
        }

        @Override
        public boolean canApplyAtEnchantingTable(ItemStack stack) {
            return canEnchant(stack);
        }

        @Override
        public int getMinCost(int level) { return 25; }

        @Override
        public int getMaxCost(int level) { return 50; }

        @Override
        public int getMaxLevel() { return 1; }

        @Override
        public boolean isTradeable() { return true; }

        @Override
        public boolean isDiscoverable() { return true; }

        /**
         * Treasure-only enchantments are not offered at the enchanting table, despite the table
         * override above; they come from trades and loot.
         */
        @Override
        public boolean isTreasureOnly() { return true; }
    }
}
