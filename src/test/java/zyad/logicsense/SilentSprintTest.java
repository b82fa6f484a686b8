package zyad.logicsense;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import standin.Host;

/** The Sneaky Sprint boots enchantment silences sprinting, and the anvil puts it on boots only. */
class SilentSprintTest {

    private static ItemStack with(ItemStack stack, Enchantment e) {
        stack.enchant(e, 1);
        return stack;
    }

    @Test
    void sneakySprintBootsSilenceSprintingAndTheAnvilPutsItOnBootsOnly(@TempDir Path dir) {
        ServerLevel level = TestWorld.server(dir);
        Enchantment sneaky = SilentSprintHandler.SILENT_SPRINT.get();

        // Sprinting 12 blocks from a zombie in enchanted boots: never heard.
        Zombie zombie = TestWorld.spawn(level, EntityType.ZOMBIE, 0, 1, 0, 0);
        ServerPlayer player = TestWorld.player(level, 12, 1, 0);
        player.setItemSlot(EquipmentSlot.FEET, with(new ItemStack(Items.LEATHER_BOOTS), sneaky));
        player.setSprinting(true);
        TestWorld.tick(level, 60);
        assertEquals("", TestWorld.state(zombie));
        // The same boots without the enchantment: heard.
        player.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.LEATHER_BOOTS));
        TestWorld.tick(level, 5);
        assertEquals("SOUND_INVESTIGATE", TestWorld.state(zombie));

        // The anvil: a chestplate carrying Sneaky Sprint cannot be repaired, boots carrying it can; its book goes onto boots only.
        ItemStack chestplate = with(new ItemStack(Items.IRON_CHESTPLATE), sneaky), boots = with(new ItemStack(Items.IRON_BOOTS), sneaky);
        chestplate.setDamageValue(100);
        boots.setDamageValue(100);
        assertTrue(Host.anvil(chestplate, new ItemStack(Items.IRON_CHESTPLATE), player).isEmpty());
        assertEquals(0, Host.anvil(boots, new ItemStack(Items.IRON_BOOTS), player).getDamageValue());
        ItemStack book = with(new ItemStack(Items.ENCHANTED_BOOK), sneaky);
        assertTrue(Host.anvil(new ItemStack(Items.IRON_CHESTPLATE), book, player).isEmpty());
        assertEquals(1, Host.anvil(new ItemStack(Items.IRON_BOOTS), book, player).getEnchantments().get(sneaky));
    }
}
